package com.brivolix.utils;

import com.badlogic.gdx.Gdx;

/** Debug log through the libGDX application, or standard output where none runs (Android services). */
public class Log {
    public static void log(String tag, String message) {
        if (Gdx.app != null) Gdx.app.log(tag, message);
        else System.out.println(tag + ": " + message);
    }
}
