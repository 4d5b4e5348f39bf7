/*
 * Converts an IntIntMap to and from a JSON object for libGDX Json: write emits each entry as a
 * member named by the key's decimal text, and read parses each member name back into the key.
 */
package com.brivolix.utils;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Writes an IntIntMap as a JSON object whose names are the keys: {"3":5,"7":1}.
 */
public class IntIntMapSerializer implements Json.Serializer<IntIntMap> {
    @Override
    public void write(Json json, IntIntMap map, Class knownType) {
        json.writeObjectStart();
        for (IntIntMap.Entry entry : map.entries()) {
            json.writeValue(Integer.toString(entry.key), entry.value);
        }
        json.writeObjectEnd();
    }

    @Override
    public IntIntMap read(Json json, JsonValue jsonData, Class type) {
        IntIntMap map = new IntIntMap();
        for (JsonValue child = jsonData.child; child != null; child = child.next) {
            // A repeated name keeps the last value; a name that is not a number makes parseInt
            // throw.
            map.put(Integer.parseInt(child.name), child.asInt());
        }
        return map;
    }
}
