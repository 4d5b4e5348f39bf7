package com.brivolix.utils;

import com.badlogic.gdx.utils.IntMap;

/**
 * Map from int keys to long values, saved through IntLongMapSerializer.
 */
public class IntLongMap extends IntMap<Long> {

    public long get(int key, long defaultValue) {
        Long value = get(key);
        return value == null ? defaultValue : value;
    }
}
