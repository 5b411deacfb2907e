package com.ixnenix.gym7.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnenix.gym7.activity.ANavigationActivity;
import com.ixnenix.gym7.activity.HomeActivity;
import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.gym7.managers.CloudManager;
import com.ixnenix.mymodule.app.GYMLog;

import java.util.List;

/**
 * Turns the links the app handles into a {@link UrlRedirectHandler}. Known link:
 * http(s)://gym7.ixnenix.com/follow/&lt;user object id&gt;, the one the Challenge page shares.
 */
public class UrlHandler {

    private static final String TAG = UrlHandler.class.getCanonicalName();

    private static final String HOST = "gym7.ixnenix.com";
    private static final String FOLLOW_PATH = "follow";

    /**
     * Page of the home shell showing the Challenge.
     */
    private static final int CHALLENGE_PAGE = 4;

    /**
     * @return the handler for this url, null for a null or unknown url
     */
    public static UrlRedirectHandler getRedirectHandler(Context context, String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && HOST.equals(uri.getHost())
                && segments.size() == 2 && FOLLOW_PATH.equals(segments.get(0))) {
            GYMLog.d(TAG, "getRedirectHandler, follow : " + segments.get(1));
            return new FollowUserHandler(context, segments.get(1));
        }
        GYMLog.d(TAG, "getRedirectHandler, unknown url : " + url);
        return null;
    }

    /**
     * Makes the signed-in user follow the one who shared the link, then opens the Challenge page
     * whatever the outcome (FollowUserRequest refuses following yourself or someone already
     * followed; CloudManager refuses when signed out or offline).
     */
    private static class FollowUserHandler extends UrlRedirectHandler implements RequestTask.RequestListener<Void> {

        /**
         * The request keeps only a weak reference to its listener: this keeps the pending one.
         */
        private static FollowUserHandler mPending;

        private String mUserToFollowId;

        FollowUserHandler(Context context, String userToFollowId) {
            super(context);
            mUserToFollowId = userToFollowId;
        }

        @Override
        public boolean handle() {
            mPending = this;
            CloudManager.getInstance().followUser(mUserToFollowId, this);
            return true;
        }

        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess(Void result) {
            GYMLog.d(TAG, "follow done : " + mUserToFollowId);
            openChallenge();
        }

        @Override
        public void onRequestCancelled(Exception ex) {
            GYMLog.d(TAG, "follow cancelled : " + mUserToFollowId);
            openChallenge();
        }

        @Override
        public void onRequestFailed(Exception ex) {
            GYMLog.d(TAG, "follow failed : " + mUserToFollowId, ex.getCause());
            openChallenge();
        }

        private void openChallenge() {
            mPending = null;
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.putExtra(ANavigationActivity.EXTRA_PAGE, CHALLENGE_PAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    }
}
