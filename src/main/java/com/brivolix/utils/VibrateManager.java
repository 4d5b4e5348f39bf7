package com.brivolix.utils;

import com.badlogic.gdx.Gdx;
import com.brivolix.assets.Configuration;

/**
 * Short vibrations on game events, only while the vibrate setting is on.
 */
public class VibrateManager {
    private static VibrateManager instance;

    private boolean shouldVibrateMobDead;
    private boolean powerDroneVibrate;

    public static VibrateManager getInstance() {
        if (instance == null) {
            instance = new VibrateManager();
        }
        return instance;
    }

    /** Remote switch (AB test) for vibrating on each mob death. */
    public void setShouldVibrateMobDead(boolean shouldVibrateMobDead) {
        this.shouldVibrateMobDead = shouldVibrateMobDead;
    }

    /** Remote switch (AB test) for a stronger vibration when a drone is picked up. */
    public void setVibrateRemoteValues(boolean powerDroneVibrate) {
        this.powerDroneVibrate = powerDroneVibrate;
    }

    public void onClickButton() {
        vibrate(20);
    }

    public void onMobDead() {
        if (shouldVibrateMobDead) {
            vibrate(15);
        }
    }

    public void onEatLevelUp() {
        vibrate(40);
    }

    public void onPlayerObtainMax() {
        vibrate(80);
    }

    public void onPlayerObtainPlane() {
        vibrate(80);
    }

    public void onEatDrone() {
        vibrate(powerDroneVibrate ? 120 : 40);
    }

    public void onPlayerDead() {
        vibrate(300);
    }

    private void vibrate(int milliseconds) {
        if (Configuration.settingData.isVibrate()) {
            Gdx.input.vibrate(milliseconds);
        }
    }
}
