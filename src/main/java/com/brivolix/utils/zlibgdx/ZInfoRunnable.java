package com.brivolix.utils.zlibgdx;

/** A runnable that carries two values its scheduler can read before it runs. */
public abstract class ZInfoRunnable implements Runnable {
    private final float info1, info2;

    public ZInfoRunnable(float info1, float info2) {
        this.info1 = info1;
        this.info2 = info2;
    }

    public float getInfo1() {
        return info1;
    }

    public float getInfo2() {
        return info2;
    }
}
