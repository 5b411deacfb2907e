package com.ixnenix.gym7.url;

import android.content.Context;

/**
 * Action for a link the app was opened with, kept until the user is signed in.
 */
public abstract class UrlRedirectHandler {

    protected Context mContext;

    public UrlRedirectHandler(Context context) {
        mContext = context;
    }

    /**
     * Called once the user is signed in.
     * @return true when this handler opened the next screen itself, false to let the caller open home
     */
    public abstract boolean handle();
}
