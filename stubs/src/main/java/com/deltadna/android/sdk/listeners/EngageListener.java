// Stand-in for the deltaDNA Android SDK (not served by any registry): told the result of an engagement request.
package com.deltadna.android.sdk.listeners;

import com.deltadna.android.sdk.Engagement;

public interface EngageListener<E extends Engagement> {
    void onCompleted(E engagement);

    void onError(Throwable throwable);
}
