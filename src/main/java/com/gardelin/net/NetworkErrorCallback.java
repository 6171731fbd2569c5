/*
 * Response handler contract that adds a way to toast a missing connection.
 */
package com.gardelin.net;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

public interface NetworkErrorCallback extends ResponseHandlerInterface {
    void showNoConnectionToast(Context context);
}
