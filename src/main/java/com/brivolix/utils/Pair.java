package com.brivolix.utils;

/**
 * Two values kept together, e.g. parallel item id and count arrays.
 */
public class Pair<A, B> {
    public final A a;
    public final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
