/*
 * Callback that hands back one int result to the caller.
 */
package com.lanberio.paassdk.callback;

public interface ResultCallback {
    void callResult(int result);
}
