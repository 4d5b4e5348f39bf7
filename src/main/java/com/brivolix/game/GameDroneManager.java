package com.brivolix.game;

import com.badlogic.gdx.utils.Array;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.objects.playerObject.AniPlayerDrone;
import com.brivolix.objects.playerObject.PlayerDrone;

/**
 * The drones a plane picks up in battle: at most two, one on each side. A drone flies for
 * BASE_TIME seconds plus one second per evolve level gained by that drone and the VIP prop time
 * bonus, unless it was granted without time limit; a new drone replaces the older one.
 */
public class GameDroneManager {
    private static final float BASE_TIME = 10f;
    private static final int MAX_DRONES = 2;

    private final DroneEvolveManager droneEvolveManager;
    private final GamePanel panel;
    private final VIPManager vipManager;
    private final Array<PlayerDrone> drones = new Array<>();

    public GameDroneManager(DroneEvolveManager droneEvolveManager, GamePanel panel, VIPManager vipManager) {
        this.droneEvolveManager = droneEvolveManager;
        this.panel = panel;
        this.vipManager = vipManager;
    }

    private float getLifeTime(int droneType) {
        float vipBonus = Math.max(0, vipManager.getBenefitStatus(VIPManager.BENEFIT_PROP_MAX_EXTRA_TIME));
        return BASE_TIME + droneEvolveManager.getCurrentTotalLevel(droneType) + vipBonus;
    }

    /** A drone of this type joins; the same type only restarts its time. */
    public void onDroneObtained(int droneType) {
        for (PlayerDrone drone : drones) {
            if (drone.getType() == droneType) {
                drone.reStart();
                return;
            }
        }
        boolean left = true;
        if (drones.size >= MAX_DRONES) {
            PlayerDrone oldest = drones.removeIndex(0);
            left = oldest.isLeft();
            oldest.end();
        } else if (drones.size == 1) {
            left = !drones.first().isLeft();
        }
        PlayerDrone drone = new AniPlayerDrone(panel.getPlayerPlane(), droneType, left);
        drones.add(drone);
        panel.addPlayerPlane(drone);
    }

    /** The newest drone stays for the whole battle. */
    public void setDroneNoTimeLimit() {
        if (drones.size > 0) drones.peek().noTimeLimit();
    }

    public void act(float delta) {
        for (int i = drones.size - 1; i >= 0; i--) {
            PlayerDrone drone = drones.get(i);
            if (drone.getTime() >= getLifeTime(drone.getType())) {
                drones.removeIndex(i);
                drone.end();
            }
        }
    }

    public void onPlayerDead() {
        for (PlayerDrone drone : drones) {
            drone.end();
        }
        drones.clear();
    }
}
