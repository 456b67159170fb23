package com.ixdator.yellochat.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the HTTP headers of the API requests.
 */
public class Authentication {

    private static Authentication instance;

    private Authentication() {
    }

    public static synchronized Authentication sharedAuthentication(Context context) {
        if (instance == null) {
            instance = new Authentication();
        }
        return instance;
    }

    /**
     * "Authorization: Bearer token" (as StickerDetails sends it for the zip download); an empty
     * token sends no Authorization header.
     */
    public Map<String, String> getAuthenticationHeader(String token) {
        Map<String, String> headers = new HashMap<>();
        if (token != null && token.length() > 0) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
