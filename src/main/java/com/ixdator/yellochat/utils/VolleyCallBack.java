/*
 * Receives a request's result string, its tag and any Volley error.
 */
package com.ixdator.yellochat.utils;

import com.android.volley.VolleyError;

public interface VolleyCallBack
{
    void onSuccess( String result, String tag, VolleyError error );
}
