/*
 * Schedules the game's reminder notifications through AlarmManager and turns a fired alarm into a
 * message for NotificationManager. Each alarm kind is an int type from 0 to 7. That type is both
 * the PendingIntent request-code offset and the intent extra, so registerAlarm, unregisterAlarm
 * and onAlarmFired agree by type alone. create must run before getInstance returns anything but
 * null. Recall alarms form a six-step ladder starting from the next 19:00 slot, while energy and
 * jackpot alarms fire at times the caller gives.
 */
package com.brivolix.galaxyAttack;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brivolix.galaxy.attack.R;

import java.util.Calendar;
import java.util.Random;

public class NotificationAlarmManager {
    private static NotificationAlarmManager instance;

    private static final int REQUEST_CODE_BASE = 1000;
    private static final String ALARM_TYPE = "type";

    /**
     * Offsets in milliseconds from the first recall alarm, filled by the static block below; index
     * i belongs to alarm type 1 + i.
     */
    private static final long[] RECALL_TIME_DELTA = new long[6];

    private static final int JACKPOT_TYPE = 0;
    private static final int ENERGY_TYPE = 7;
    private static final int RECALL_TYPES_START = 1;
    private static final int RECALL_TYPES_COUNT = 6;
    private static final int TOTAL_TYPES = 8;

    static {
        // Day offsets 0, 1, 2, 3, 6 and 13; e.g. index 4 gives 6 × 86,400,000 = 518,400,000 ms.
        long[] days = new long[]{0, 1, 2, 3, 6, 13};
        for (int i = 0; i < 6; ++i) {
            RECALL_TIME_DELTA[i] = days[i] * 24L * 60L * 60L * 1000L;
        }
    }

    public static void create(Application application, NotificationManager notificationManager) {
        instance = new NotificationAlarmManager(application, notificationManager);
    }

    /**
     * Returns null until create has been called.
     */
    public static NotificationAlarmManager getInstance() {
        return instance;
    }

    private final Application mApplication;
    private final AlarmManager mAlarmManager;
    private final NotificationManager mNotificationManager;
    private final Random mRandom;

    private NotificationAlarmManager(Application application, NotificationManager notificationManager) {
        mApplication = application;
        mAlarmManager = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = notificationManager;
        mRandom = new Random();
    }

    /**
     * Request code 1000 + type gives each type its own PendingIntent. Extras are not part of
     * PendingIntent matching and FLAG_UPDATE_CURRENT is set, so registering a type again reuses
     * that PendingIntent and set() replaces its earlier alarm. The stored type extra is what
     * onAlarmFired reads back.
     */
    private void registerAlarm(long startTime, int type) {
        Log.d("NotificationAlarm", "start Time " + startTime + " " + type);
        Intent intent = new Intent(mApplication, AlarmReceiver.class);
        intent.putExtra(ALARM_TYPE, type);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mApplication, REQUEST_CODE_BASE + type,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
    }

    /**
     * Anchors at 19:00 today, or tomorrow when the clock already reads 19:00 or later, then adds
     * one random jitter shared by all six alarms. Example: at 20:15 the base is tomorrow 19:00
     * plus up to an hour, and types 1 to 6 fire at that time and 1, 2, 3, 6 and 13 days later.
     * Seconds and milliseconds are kept from the current time.
     */
    public void startRecallAlarm() {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) >= 19) {
            now.add(Calendar.DAY_OF_YEAR, 1);
        }

        now.set(Calendar.HOUR_OF_DAY, 19);
        now.set(Calendar.MINUTE, 0);

        long startTime = now.getTimeInMillis() + getRandomTimeDelta();

        for (int i = 0; i < RECALL_TIME_DELTA.length; ++i) {
            registerAlarm(startTime + RECALL_TIME_DELTA[i], RECALL_TYPES_START + i);
        }
    }

    public void startEnergyAlarm(long endTime) {
        registerAlarm(endTime, ENERGY_TYPE);
    }

    public void startJackpotAlarm(long endTime) {
        registerAlarm(endTime, JACKPOT_TYPE);
    }

    /**
     * Uniform from 0 to 3,599,999 ms, so always under one hour; protected so a subclass can
     * replace the jitter.
     */
    protected long getRandomTimeDelta() {
        return mRandom.nextInt(60 * 60 * 1000);
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when none
     * exists for this request code, so types never registered are skipped.
     */
    private void unregisterAlarm(int type) {
        Log.d("NotificationAlarm", "unregister Alarm " + type);
        Intent intent = new Intent(mApplication, AlarmReceiver.class);
        PendingIntent existingIntent = PendingIntent.getBroadcast(mApplication,
                REQUEST_CODE_BASE + type, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (existingIntent != null) {
            mAlarmManager.cancel(existingIntent);
        }
    }

    /**
     * Covers types 0 to 7: jackpot, the six recall steps and energy.
     */
    public void deleteOldAlarms() {
        for (int i = 0; i < TOTAL_TYPES; ++i) {
            unregisterAlarm(i);
        }
    }

    public void onAlarmFired(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without the type extra yield -1 and are ignored.
        int type = bundle.getInt(ALARM_TYPE, -1);
        if (type == -1) {
            return;
        }

        String message = getMessage(type);
        mNotificationManager.showNotification(message, type);
    }

    /**
     * Recall types 1 to 6 pick one of four messages at random. Any other type outside the switch
     * falls back to the first recall message.
     */
    private String getMessage(int type) {
        switch (type) {
            case JACKPOT_TYPE:
                return mApplication.getString(R.string.jackpot_notification_message);
            case ENERGY_TYPE:
                return mApplication.getString(R.string.energy_notification_message);
        }
        if (type >= RECALL_TYPES_START && type < RECALL_TYPES_START + RECALL_TYPES_COUNT) {
            int r = mRandom.nextInt(4);
            if (r == 0) {
                return mApplication.getString(R.string.recall_message_1);
            } else if (r == 1) {
                return mApplication.getString(R.string.recall_message_2);
            } else if (r == 2) {
                return mApplication.getString(R.string.recall_message_3);
            } else if (r == 3) {
                return mApplication.getString(R.string.recall_message_4);
            }
        }

        return mApplication.getString(R.string.recall_message_1);
    }
}
