/*
 * Stand-in for Google Play services' GoogleAuthUtil: not the real library. The device holds one
 * Google account, STAND_IN_ACCOUNT; its OAuth token is a random UUID made on first request and
 * kept on the device (SharedPreferences), so every later request for the account gets the same.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    /** The only Google account on the stand-in device. */
    public static final String STAND_IN_ACCOUNT = "user@localhost";

    private static final String PREFS_NAME = "gms-standin-auth";

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        if (!STAND_IN_ACCOUNT.equals(accountName)) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(accountName, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(accountName, token).commit();
        }
        return token;
    }
}
