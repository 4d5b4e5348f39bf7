/*
 * Converts an IntLongMap to and from a JSON object for libGDX Json, one member per entry named by
 * the key's decimal text; read builds a new map and fills it from the members in document order.
 */
package com.brivolix.utils;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Writes an IntLongMap as a JSON object whose names are the keys: {"3":1700000000}.
 */
public class IntLongMapSerializer implements Json.Serializer<IntLongMap> {
    @Override
    public void write(Json json, IntLongMap map, Class knownType) {
        json.writeObjectStart();
        for (IntMap.Entry<Long> entry : map.entries()) {
            json.writeValue(Integer.toString(entry.key), entry.value);
        }
        json.writeObjectEnd();
    }

    @Override
    public IntLongMap read(Json json, JsonValue jsonData, Class type) {
        IntLongMap map = new IntLongMap();
        for (JsonValue child = jsonData.child; child != null; child = child.next) {
            // asLong keeps values beyond the int range; a repeated name keeps the last value.
            map.put(Integer.parseInt(child.name), child.asLong());
        }
        return map;
    }
}
