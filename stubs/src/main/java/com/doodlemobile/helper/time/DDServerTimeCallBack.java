// Stand-in for the maker's helper library (not served by any registry): the server time callback.
package com.doodlemobile.helper.time;

/** Told the server time in ms, or that it could not be had. */
public interface DDServerTimeCallBack {
    void onTimeReceiveSuccess(long serverTime);

    void onTimeReceiveFailed();
}
