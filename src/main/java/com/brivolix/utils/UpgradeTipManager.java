package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.brivolix.assets.Configuration;

/**
 * Shows the upgrade tip bubble of the plane upgrade page while it is active and the plane shown
 * there can be upgraded now. The state is checked again once a second, since props may change.
 */
public class UpgradeTipManager {
    private static final float CHECK_INTERVAL = 1f;
    private static final float FADE_TIME = 0.2f;

    private final Group tip;
    private int planeId = -1;
    private boolean active;
    private boolean shown;
    private float checkTime;

    public UpgradeTipManager(Group tip) {
        this.tip = tip;
        tip.setVisible(false);
    }

    /**
     * @param planeId the plane shown, or -1 for a plane not owned
     */
    public void setCurrentPlane(int planeId) {
        this.planeId = planeId;
        update();
    }

    public void activate() {
        active = true;
        update();
    }

    public void deactivate() {
        active = false;
        update();
    }

    public void act(float delta) {
        checkTime += delta;
        if (checkTime >= CHECK_INTERVAL) {
            checkTime = 0;
            update();
        }
    }

    private void update() {
        boolean show = active && planeId != -1 && Configuration.settingData.planeUpgradable(planeId);
        if (show == shown) {
            return;
        }
        shown = show;
        tip.clearActions();
        if (show) {
            tip.setVisible(true);
            tip.getColor().a = 0;
            tip.addAction(Actions.fadeIn(FADE_TIME));
        } else {
            tip.addAction(Actions.sequence(Actions.fadeOut(FADE_TIME), Actions.hide()));
        }
    }
}
