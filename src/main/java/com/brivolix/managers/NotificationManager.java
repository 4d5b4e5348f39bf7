/*
 * Wraps the platform's notification service and decides which reminders to schedule. Launch and
 * resume clear pending notifications and alarms. Pausing or showing the exit dialog schedules a
 * recall notification, plus jackpot and energy alarms when they apply, and closing the exit dialog
 * removes those alarms again. create must be called before getInstance returns anything.
 */
package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.brivolix.LauncherListener;

public class NotificationManager {
    private static NotificationManager instance;
    public static NotificationManager getInstance() {
        return instance;
    }
    public static void create(LauncherListener.NotificationManager mManager){
        instance = new NotificationManager(mManager);
    }

    private final LauncherListener.NotificationManager mManager;

    private NotificationManager(LauncherListener.NotificationManager mManager){
        this.mManager = mManager;
    }

    public void onResume(){
        // clear notification because user is playing the game
        mManager.deleteOldAlarms();
        mManager.cancelAllNotifications();
    }

    public void onPause(){
        registerAlarms();
    }

    private void registerAlarms(){
        // recall notification
        mManager.addRecallNotification();

        // register jackpot alarm
        SpinManager spinManager = SpinManager.getInstance();
        if (spinManager.isFreeSpinAvailable(spinManager.getBigSpinType())){
            Gdx.app.log("NotificationManager", "registerJackpotAlarms");
            // The jackpot reminder fires one hour (3,600,000 ms) from now, and only when the big
            // spin's free turn is already available.
            mManager.startJackpotAlarm(System.currentTimeMillis() + 3600000L);
        }

        // register energy notification
        if (ABTestManager.getInstance().isEnergyDetermined() && ABTestManager.getInstance().isEnergyEnabled()){
            EnergyManager energyManager = EnergyManager.getInstance();
            if (energyManager != null){
                long fullRemainTime = energyManager.getNextFullRemainingTime();
                if (fullRemainTime > 0) {
                    mManager.startEnergyAlarm(System.currentTimeMillis() + fullRemainTime);
                }
            }
        }
    }

    public void onCreate(){
        // clear notification at app launch
        mManager.cancelAllNotifications();
        mManager.deleteOldAlarms();
    }

    public void onExitDialogShow() {
        registerAlarms();
    }

    public void onExitDialogClosed() {
        mManager.deleteOldAlarms();
    }
}
