package com.brivolix.utils;

import com.badlogic.gdx.utils.IntArray;

/**
 * An IntArray that grows when an index past its end is set; the new slots hold 0.
 */
public class ResizableIntArray extends IntArray {
    @Override
    public void set(int index, int value) {
        while (size <= index) {
            add(0);
        }
        super.set(index, value);
    }
}
