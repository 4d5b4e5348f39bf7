package com.brivolix;

import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SoundManager;

import java.io.File;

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
    /** Folder for downloaded content (asset packages, stages). */
    File getLocalContentPath();
    /** Whether downloads may use plain http. */
    boolean useClearText();
    /** Height in pixels taken at the top of the screen by a cut-out or status bar. */
    float getTopInset();
    /** Bonus time, in ms, handed to WebTime at start. */
    long getInitBonusTime();
    void recordDoodleBIInAppPurchase(int price, float money, String currency, String signatureData);
    boolean isNetworkAvailable();
    /** The advertising id reported with analytics events. */
    String getADID();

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
