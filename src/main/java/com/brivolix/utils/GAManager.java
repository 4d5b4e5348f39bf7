package com.brivolix.utils;

import com.badlogic.gdx.Gdx;

/**
 * Game analytics events. They are written to the application log.
 */
public class GAManager {
    private static final String TAG = "GAManager";

    public static void init() {
        Gdx.app.log(TAG, "analytics started");
    }

    /** A normal level passed for the first time. */
    public static void log_normal_first_pass(int level) {
        Gdx.app.log(TAG, "normal_first_pass level=" + level);
    }

    /** After a purchase, with the player's total purchase amount so far. */
    public static void log_transaction(float totalAmount) {
        Gdx.app.log(TAG, "transaction total=" + totalAmount);
    }
}
