/*
 * Plugs into libGDX Json: write emits each value in index order between array brackets, and read
 * rebuilds a new array by appending every child element as an int, so the size read back equals
 * the element count.
 */
package com.brivolix.utils;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Writes a ResizableIntArray as a JSON array of its values.
 */
public class ResizableIntArraySerializer implements Json.Serializer<ResizableIntArray> {
    @Override
    public void write(Json json, ResizableIntArray array, Class knownType) {
        json.writeArrayStart();
        for (int i = 0; i < array.size; i++) {
            json.writeValue(array.get(i));
        }
        json.writeArrayEnd();
    }

    @Override
    public ResizableIntArray read(Json json, JsonValue jsonData, Class type) {
        ResizableIntArray array = new ResizableIntArray();
        for (JsonValue child = jsonData.child; child != null; child = child.next) {
            array.add(child.asInt());
        }
        return array;
    }
}
