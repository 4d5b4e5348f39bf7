package com.brivolix.galaxyAttack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms NotificationAlarmManager registers and hands them back to it.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationAlarmManager alarmManager = NotificationAlarmManager.getInstance();
        // The process may have been started for this alarm alone, before the launcher ran.
        if (alarmManager == null) {
            NotificationManager.createInstance((android.app.Application) context.getApplicationContext());
            NotificationManager.getInstance().ensureNotificationChannel();
            NotificationAlarmManager.create((android.app.Application) context.getApplicationContext(), NotificationManager.getInstance());
            alarmManager = NotificationAlarmManager.getInstance();
        }
        alarmManager.onAlarmFired(intent);
    }
}
