// Stand-in for the deltaDNA Android SDK (not served by any registry): an analytics event with its parameters.
package com.deltadna.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Event<E extends Event<E>> {
    final String name;
    final JSONObject params = new JSONObject();

    public Event(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public E putParam(String key, Object value) {
        try {
            params.put(key, value instanceof Product ? ((Product<?>) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return (E) this;
    }
}
