/*
 * Converts an IntSet to and from a JSON array for libGDX Json; write lists the values in the set's
 * internal order, and read adds each element back, so duplicates in the array collapse into one.
 */
package com.brivolix.utils;

import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Writes an IntSet as a JSON array of its values.
 */
public class IntSetSerializer implements Json.Serializer<IntSet> {
    @Override
    public void write(Json json, IntSet set, Class knownType) {
        json.writeArrayStart();
        // A fresh iterator leaves the set's shared reusable one untouched.
        IntSet.IntSetIterator iterator = new IntSet.IntSetIterator(set);
        while (iterator.hasNext) {
            json.writeValue(iterator.next());
        }
        json.writeArrayEnd();
    }

    @Override
    public IntSet read(Json json, JsonValue jsonData, Class type) {
        IntSet set = new IntSet();
        for (JsonValue child = jsonData.child; child != null; child = child.next) {
            set.add(child.asInt());
        }
        return set;
    }
}
