/*
 * Android activity that builds the notification, alarm and analytics objects, starts the game with
 * itself as the LauncherListener and answers the game's platform calls. Calls are moved to the
 * thread they need: toasts and the time request go to the UI thread, and game callbacks go to the
 * render thread through Gdx.app.postRunnable. Ads and billing resolve at once: a video ad is
 * handled on the next frame, and a purchase is reported failed.
 */
package com.brivolix.galaxyAttack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.LauncherListener;
import com.brivolix.PendingAction;
import com.brivolix.UserEventTracker;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.WebTime;
import com.doodlemobile.helper.time.DDServerTimeCallBack;

import java.io.File;
import java.util.Map;

/**
 * The Android start. It joins the notification, alarm and analytics parts to the game. Ads and
 * billing are not rebuilt: a video ad counts as watched on the next frame, a purchase answers
 * unpaid, and rate, review, FAQ, banner and interstitial write to the log. The nested
 * LauncherListener.NotificationManager hides this package's NotificationManager here, so that one
 * is named in full.
 */
public class DoodleLauncher extends AndroidApplication implements LauncherListener {
    private static final String TAG = "DoodleLauncher";
    /**
     * Set in onCreate before initialize; the posted notification, video and purchase callbacks use
     * it.
     */
    private GalaxyAttackGame game;
    private AndroidDDNAManager ddnaManager;
    /**
     * The video action waiting for the next frame; none at other times.
     */
    private PendingAction pendingAction = PendingAction.none;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NotificationManager is created first because NotificationAlarmManager.create takes its
        // instance.
        com.brivolix.galaxyAttack.NotificationManager.createInstance(getApplication());
        com.brivolix.galaxyAttack.NotificationManager.getInstance().ensureNotificationChannel();
        NotificationAlarmManager.create(getApplication(), com.brivolix.galaxyAttack.NotificationManager.getInstance());
        // The analytics logger is built before initialize, so getDDNALogger and getADID return it
        // once the game runs.
        ddnaManager = new RealDDNAManager(getApplication(), isDebug());
        ddnaManager.onActivityCreate();
        game = new GalaxyAttackGame(this);
        initialize(game, new AndroidApplicationConfiguration());
        // -1 is the default when the activity was not opened from a notification; any type of 0 or
        // more is handed to the game on the render thread.
        int notificationType = getIntent().getIntExtra(com.brivolix.galaxyAttack.NotificationManager.INTENT_EXTRA_NOTIFICATION_TYPE, -1);
        if (notificationType >= 0) {
            Gdx.app.postRunnable(() -> game.onNotificationClicked(notificationType));
        }
    }

    @Override
    protected void onDestroy() {
        // The logger is stopped before the activity's own teardown.
        ddnaManager.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void rate() {
        Log.i(TAG, "rate");
    }

    @Override
    public void inAppReview() {
        Log.i(TAG, "inAppReview");
    }

    @Override
    public DDNAManager.Logger getDDNALogger() {
        return ddnaManager;
    }

    @Override
    public void showInterstitial(float interval) {
        Log.i(TAG, "showInterstitial " + interval);
    }

    @Override
    public void showVideoAds(PendingAction action) {
        // Kept until the posted runnable runs, so getPendingAction reports the action until the
        // next frame.
        pendingAction = action;
        Gdx.app.postRunnable(() -> {
            Screen screen = game.getScreen();
            // On a screen that is not a BaseScreen the action is dropped, but the pending action
            // is still reset.
            if (screen instanceof BaseScreen) {
                ((BaseScreen) screen).handleVideoPendingAction(action);
            }
            pendingAction = PendingAction.none;
        });
    }

    @Override
    public boolean isLowEndDevices() {
        return false;
    }

    @Override
    public boolean isDebug() {
        // Tests the debuggable bit of the application flags, which is set for debug builds.
        return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public UserEventTracker getUserEventTracker() {
        // A new tracker on each call; it only writes events to the log.
        return new UserEventTracker() {
            @Override
            public void logEvent(String eventName, Map<String, String> parameterMap) {
                Log.i(TAG, "event " + eventName + " " + parameterMap);
            }

            @Override
            public void logUserAction(String action, String value) {
                Log.i(TAG, "action " + action + " " + value);
            }

            @Override
            public void logError(String msg, String reason, String stackTrace) {
                Log.e(TAG, msg + " " + reason + " " + stackTrace);
            }
        };
    }

    @Override
    public void showBanner(boolean show) {
        Log.i(TAG, "showBanner " + show);
    }

    @Override
    public boolean isVideoAdReady() {
        // Always ready, since showVideoAds completes without showing anything.
        return true;
    }

    @Override
    public int getVersionCode() {
        try {
            // Returns 0 if the package manager cannot find this package.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public void showToastMessage(String msg) {
        // Toasts must be shown on the UI thread, while this may be called from the game's render
        // thread.
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Schedules through NotificationAlarmManager and clears shown notifications through
     * NotificationManager. The game passes absolute end times.
     */
    @Override
    public LauncherListener.NotificationManager getNotificationManager() {
        // A new object per call, forwarding to the singletons created in onCreate.
        return new LauncherListener.NotificationManager() {
            @Override
            public void cancelAllNotifications() {
                com.brivolix.galaxyAttack.NotificationManager.getInstance().cancelAllNotifications();
            }

            @Override
            public void deleteOldAlarms() {
                NotificationAlarmManager.getInstance().deleteOldAlarms();
            }

            @Override
            public void addRecallNotification() {
                NotificationAlarmManager.getInstance().startRecallAlarm();
            }

            @Override
            public void startEnergyAlarm(long waitTime) {
                NotificationAlarmManager.getInstance().startEnergyAlarm(waitTime);
            }

            @Override
            public void startJackpotAlarm(long waitTime) {
                NotificationAlarmManager.getInstance().startJackpotAlarm(waitTime);
            }
        };
    }

    @Override
    public SoundManager.MassiveSoundPlayer getMassiveSoundPlayer() {
        // Plays each sound directly at the given volume.
        return (sound, volume) -> sound.play(volume);
    }

    /** Asks the time server through ServerTimeFetcher, which must start on the main thread. */
    @Override
    public void connectionNet() {
        runOnUiThread(() -> ServerTimeFetcher.fetch(new DDServerTimeCallBack() {
            @Override
            public void onTimeReceiveSuccess(long serverTime) {
                // Only a success reaches WebTime; a failure just logs.
                WebTime.setServerTime(serverTime);
            }

            @Override
            public void onTimeReceiveFailed() {
                Log.i(TAG, "no server time");
            }
        }));
    }

    @Override
    public void buy(int code) {
        // Every purchase is reported failed on the render thread, with the product code as text,
        // so 12 gives "12".
        Gdx.app.postRunnable(() -> game.onPurchaseFailed(Integer.toString(code)));
    }

    @Override
    public PendingAction getPendingAction() {
        return pendingAction;
    }

    @Override
    public boolean isFullScreenAdReady() {
        return false;
    }

    @Override
    public void startFAQ() {
        Log.i(TAG, "startFAQ");
    }

    @Override
    public long getElapsedRealTime() {
        // Milliseconds since boot, including sleep, so it does not jump when the wall clock
        // changes.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public boolean checkDailyBonus() {
        return false;
    }

    @Override
    public boolean isInAppReviewSupported() {
        return false;
    }

    @Override
    public File getLocalContentPath() {
        // The app's private internal files directory.
        return getFilesDir();
    }

    @Override
    public boolean useClearText() {
        return true;
    }

    @Override
    public float getTopInset() {
        return 0;
    }

    @Override
    public long getInitBonusTime() {
        return 0;
    }

    @Override
    public void recordDoodleBIInAppPurchase(int price, float money, String currency, String signatureData) {
        Log.i(TAG, "purchase " + price + " " + money + " " + currency);
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public String getADID() {
        // The analytics user id serves as the ad id.
        return ddnaManager.getUserId();
    }
}
