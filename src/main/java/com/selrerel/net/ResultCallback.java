package com.selrerel.net;

/**
 * Answer of NetRequestUtil.postRequest, delivered on the main thread.
 */
public interface ResultCallback {

    void onSuccess(String data);

    void onFailure(String message);
}
