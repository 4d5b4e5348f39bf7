// Stand-in for the deltaDNA Android SDK (not served by any registry): a request to a decision point and its answer.
package com.deltadna.android.sdk;

import org.json.JSONObject;

public class Engagement<E extends Engagement<E>> extends Event<E> {
    int statusCode;
    JSONObject json;

    public Engagement(String decisionPoint) {
        super(decisionPoint);
    }

    /** True when the answer came with a 2xx status. */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** The answer's JSON, or null when there was none. */
    public JSONObject getJson() {
        return json;
    }
}
