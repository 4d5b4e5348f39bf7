package com.brivolix.utils;

import java.util.Locale;

/**
 * Countdown texts from a number of seconds.
 */
public class TimeStringUtils {

    /** "hh:mm:ss", hours not wrapped at a day. */
    public static String getTimeString(long seconds) {
        return getTimeString(seconds, false);
    }

    /**
     * "hh:mm:ss"; with showDays, a countdown of a day or more starts with the days: "2d 03:04:05".
     */
    public static String getTimeString(long seconds, boolean showDays) {
        long days = showDays ? seconds / 86400 : 0;
        String time = String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600 - days * 24, seconds / 60 % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * The two largest units with letters: "1d 2h", "5h 3m", "3m 4s". Without showDays, days count
     * as hours; without showSeconds, the last form is only "3m".
     */
    public static String getTimeShortString(long seconds, boolean showDays, boolean showSeconds) {
        long days = showDays ? seconds / 86400 : 0;
        long hours = seconds / 3600 - days * 24;
        long minutes = seconds / 60 % 60;
        if (days > 0) {
            return days + "d " + hours + "h";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return showSeconds ? minutes + "m " + seconds % 60 + "s" : minutes + "m";
    }
}
