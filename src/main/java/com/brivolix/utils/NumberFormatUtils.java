package com.brivolix.utils;

import java.util.Locale;

/**
 * Shortens large counts with K, M and B: 1500 is "1.5K", 2340000 is "2.34M". Decimals are cut,
 * not rounded, so a shown count never exceeds the real one.
 */
public class NumberFormatUtils {
    private static final String[] UNITS = {"K", "M", "B"};

    /** Counts from 1000 on are shortened to at most five characters. */
    public static String formatKMBNumber(int count) {
        return count < 1000 ? Integer.toString(count) : shorten(count, 5);
    }

    /** Counts below 10000 are written out in full. */
    public static String formatKMBNumberLessThan(int count) {
        return count < 10000 ? Integer.toString(count) : shorten(count, 5);
    }

    /** Counts up to 99999 are written out in full. */
    public static String formatKMBNumberAboutLessThan99999(int count) {
        return count <= 99999 ? Integer.toString(count) : shorten(count, 5);
    }

    /** The text stays below six characters: full up to five digits, shortened above. */
    public static String formatKMBNumberAboutLessThanSixLen(int count) {
        return formatKMBNumberAboutLessThan99999(count);
    }

    /** Shortened from 1000 on to at most four characters, keeping a decimal where it fits. */
    public static String formatKMBNumberShorterWithFloatPoint(int count) {
        return count < 1000 ? Integer.toString(count) : shorten(count, 4);
    }

    /**
     * Picks the unit that leaves an integer part below 1000, then keeps as many decimals (up to
     * two) as fit in maxLength with the unit letter; trailing zeros are dropped.
     */
    private static String shorten(long count, int maxLength) {
        int unit = 0;
        long divisor = 1000;
        while (unit < UNITS.length - 1 && count >= divisor * 1000) {
            divisor *= 1000;
            unit++;
        }
        String whole = Long.toString(count / divisor);
        String fraction = String.format(Locale.US, "%03d", count % divisor * 1000 / divisor);
        int decimals = Math.min(2, maxLength - whole.length() - 2);
        String text = decimals > 0 ? whole + "." + fraction.substring(0, decimals) : whole;
        if (text.indexOf('.') >= 0) {
            text = text.replaceAll("\\.?0+$", "");
        }
        return text + UNITS[unit];
    }
}
