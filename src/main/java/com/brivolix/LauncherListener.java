package com.brivolix;

import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SoundManager;

/**
 * Platform services the launcher supplies to the shared game code: ads, purchases, analytics,
 * notifications and device info.
 */
public interface LauncherListener {
    void rate();
    void inAppReview();
    DDNAManager.Logger getDDNALogger();
    void showInterstitial(float interval);
    void showVideoAds(PendingAction pendingAction);
    boolean isLowEndDevices();
    boolean isDebug();
    UserEventTracker getUserEventTracker();
    void showBanner(boolean show);
    boolean isVideoAdReady();
    int getVersionCode();
    void showToastMessage(String msg);
    NotificationManager getNotificationManager();
    SoundManager.MassiveSoundPlayer getMassiveSoundPlayer();
    void connectionNet();
    void buy(int code);
    PendingAction getPendingAction();
    boolean isFullScreenAdReady();
    void startFAQ();
    long getElapsedRealTime();
    boolean checkDailyBonus();
    boolean isInAppReviewSupported();

    /**
     * Schedules and clears local notifications.
     */
    interface NotificationManager{
        void cancelAllNotifications();
        void deleteOldAlarms();
        void addRecallNotification();
        void startEnergyAlarm(long waitTime);
        void startJackpotAlarm(long waitTime);
    }
}
