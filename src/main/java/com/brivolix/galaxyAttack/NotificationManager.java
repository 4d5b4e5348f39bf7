/*
 * Wraps the system notification service to show the game's notifications on one channel. On API 26
 * and later, showNotification binds every notification to CHANNEL_ID, so ensureNotificationChannel
 * should run before anything is shown. Each notification opens DoodleLauncher carrying its type.
 * The type also sets the notification id and PendingIntent request code, so at most one
 * notification per type is visible. createInstance must run before getInstance returns a non-null
 * object.
 */
package com.brivolix.galaxyAttack;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.brivolix.galaxy.attack.R;

public class NotificationManager {
    private static final int NOTIFICATION_PENDING_INTENT_REQUEST_CODE = 100;

    public static final String CHANNEL_ID = "GALAXY_SHOOTER_CHANNEL";
    public static final String INTENT_EXTRA_NOTIFICATION_TYPE = "NotificationType";
    private static NotificationManager instance;

    public static void createInstance(Application application){
        instance = new NotificationManager(application);
    }

    public static NotificationManager getInstance(){
        return instance;
    }

    private final Application mApplication;
    /**
     * Fully qualified because this class's own name shadows the framework NotificationManager.
     */
    private final android.app.NotificationManager mNotificationManager;

    public NotificationManager(Application application){
        mApplication = application;
        mNotificationManager = (android.app.NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns early when the channel already exists, so repeated calls create it only once; below
     * API 26 nothing happens because channels do not exist there.
     */
    public void ensureNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(mNotificationManager.getNotificationChannel(CHANNEL_ID) != null){
                return;
            }

            CharSequence name = mApplication.getString(R.string.channel_name);
            String description = mApplication.getString(R.string.channel_description);
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posting with id targetType replaces any notification already shown for that type; e.g. a
     * second energy notification (type 7) replaces the first instead of stacking.
     */
    public void showNotification(String message, int targetType){
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(mApplication, CHANNEL_ID);
        }
        else {
            notificationBuilder = new Notification.Builder(mApplication);
        }

        Intent notificationIntent = new Intent(mApplication, DoodleLauncher.class);
        notificationIntent.putExtra(INTENT_EXTRA_NOTIFICATION_TYPE, targetType);
        // NEW_TASK is required to start an activity from an Application context; CLEAR_TOP clears
        // activities above an existing launcher instance instead of stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 + type keeps each type's launch intent separate. FLAG_CANCEL_CURRENT
        // discards the previous one, so the extra always matches the current type.
        PendingIntent contentIntent = PendingIntent.getActivity(
                mApplication, NOTIFICATION_PENDING_INTENT_REQUEST_CODE + targetType, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentTitle(mApplication.getString(R.string.app_name));
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(contentIntent);

        // The notification is removed when the user taps it.
        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setSmallIcon(R.drawable.icon_notification);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.big_notification_icon));

        mNotificationManager.notify(targetType, notificationBuilder.build());
    }

    public void cancelAllNotifications(){
        mNotificationManager.cancelAll();
    }
}
