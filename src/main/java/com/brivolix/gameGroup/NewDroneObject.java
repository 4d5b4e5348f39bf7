package com.brivolix.gameGroup;

import com.brivolix.objects.playerObject.PlayerDrone;
import com.brivolix.objects.playerObject.PlayerPlane;

/**
 * A drone of the drone evolve version, as GamePanel.addPlayerDrone takes it: a PlayerDrone that
 * follows the plane and fires. The battle's drones are made by GameDroneManager (AniPlayerDrone).
 */
public abstract class NewDroneObject extends PlayerDrone {

    protected NewDroneObject(PlayerPlane playerPlane, int type, boolean left) {
        super(playerPlane, type, left);
    }
}
