package com.brivolix.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.JsonReader;
import com.brivolix.assets.Configuration;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The game clock. init asks the time server once; until it answers, or when it cannot be reached,
 * the local clock is used and isOnline stays false. The server is set by the system property
 * galaxy.server (default http://127.0.0.1:8080) and answers POST /time with {"serverTime": s}.
 */
public class WebTime {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    /** Server time minus local time, in ms. */
    private static volatile long serverOffset;
    private static volatile boolean online;
    private static long initBonusTime;

    public static void init() {
        Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                .method(Net.HttpMethods.POST)
                .url(System.getProperty("galaxy.server", "http://127.0.0.1:8080") + "/time")
                .header("Content-Type", "application/json")
                .content("{\"requestName\": \"serverTime\"}")
                .timeout(10000)
                .build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (httpResponse.getStatus().getStatusCode() != 200) {
                    failed(null);
                    return;
                }
                // The server answers in seconds.
                setServerTime(new JsonReader().parse(httpResponse.getResultAsString()).getLong("serverTime") * 1000);
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("WebTime", "no server time, the local clock is used");
            }

            @Override
            public void cancelled() {
            }
        });
    }

    /** Takes a server time in ms, from the time request above or from the launcher's own fetch. */
    public static void setServerTime(long serverTime) {
        serverOffset = serverTime - System.currentTimeMillis();
        online = true;
    }

    /** Extra ms the launcher adds to the clock. */
    public static void setInitBonusTime(long bonusTime) {
        initBonusTime = bonusTime;
    }

    /** Current time in ms. */
    public static long getNowTime() {
        return System.currentTimeMillis() + serverOffset + initBonusTime;
    }

    /** Whether the time came from the server rather than the device clock. */
    public static boolean isOnline() {
        return online;
    }

    /** Ms until the next local midnight, when daily rewards and missions reset. */
    public static long getTimeUntilNextDailyReward() {
        return DAY_MS - getLocalDayTime() % DAY_MS;
    }

    /**
     * Starts a new day when the local date is past the last one seen (a clock set back starts
     * none); the first check on a new install starts day one. The last day is kept in the
     * "webtime" preferences.
     */
    public static void checkTimeEvent() {
        long today = getLocalDayTime() / DAY_MS;
        Preferences preferences = Gdx.app.getPreferences("webtime");
        if (today > preferences.getLong("lastDay", -1)) {
            preferences.putLong("lastDay", today).flush();
            Configuration.settingData.beginNewDay();
            Configuration.saveData();
        }
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String secondToString(float seconds) {
        int total = (int) seconds;
        if (total >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
        }
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }

    /** Now in ms, shifted by the local time zone, so that dividing by a day gives the local date. */
    private static long getLocalDayTime() {
        long now = getNowTime();
        return now + TimeZone.getDefault().getOffset(now);
    }
}
