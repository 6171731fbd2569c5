/*
 * Text response handler base supplying the no-connection toast; subclasses still implement the
 * success and failure callbacks.
 */
package com.gardelin.net;

import android.content.Context;
import android.widget.Toast;

import com.gardelin.R;
import com.loopj.android.http.TextHttpResponseHandler;

public abstract class NetworkErrorHandler extends TextHttpResponseHandler implements NetworkErrorCallback {

    @Override
    public void showNoConnectionToast(Context context) {
        Toast.makeText(context, context.getString(R.string.str_no_connection), Toast.LENGTH_SHORT).show();
    }
}
