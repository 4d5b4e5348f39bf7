package com.brivolix.utils;

/**
 * An int number paired with an object.
 */
public class IntObjPair<T> {
    public final int num;
    public final T str;

    public IntObjPair(int num, T str) {
        this.num = num;
        this.str = str;
    }
}
