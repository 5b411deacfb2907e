package com.ixnenix.gym7.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.service.PlayerService;

/**
 * Counts the resumed fragments of the app. When none is left the player service is told to show
 * its notification, when one comes back it is told to hide it. Main thread only.
 */
public class UIcounterHelper {

    private static final String TAG = UIcounterHelper.class.getCanonicalName();

    /**
     * A page switch pauses one fragment before resuming the next: the count only counts as 0 when
     * it stays there this long.
     */
    private static final int HIDDEN_DELAY = 1000;

    private static UIcounterHelper mInstance;

    private Context mContext;
    private Handler mHandler;
    private int mUiCounter = 0;
    private boolean mHiddenCheckPending = false;

    private final Runnable mHiddenCheck = new Runnable() {
        @Override
        public void run() {
            mHiddenCheckPending = false;
            if (mUiCounter == 0) {
                sendVisibility(true);
            }
        }
    };

    public static UIcounterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UIcounterHelper();
        }
        return mInstance;
    }

    private UIcounterHelper() {
    }

    public void init(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void incrementUiCounter() {
        mUiCounter++;
        GYMLog.d(TAG, "UIvis, incrementUiCounter : " + mUiCounter);
        if (mUiCounter == 1) {
            if (mHiddenCheckPending) {
                // the UI was only switching page: nothing was sent, nothing to undo
                mHandler.removeCallbacks(mHiddenCheck);
                mHiddenCheckPending = false;
            } else {
                sendVisibility(false);
            }
        }
    }

    public void decrementUiCounter() {
        mUiCounter--;
        GYMLog.d(TAG, "UIvis, decrementUiCounter : " + mUiCounter);
        if (mUiCounter == 0) {
            mHiddenCheckPending = true;
            mHandler.postDelayed(mHiddenCheck, HIDDEN_DELAY);
        }
    }

    /**
     * @param visible true when no UI is on screen, so the service shows its notification
     */
    private void sendVisibility(boolean visible) {
        // Starting the service here would create it (and take the audio focus) when nothing plays.
        if (isPlayerServiceRunning()) {
            GYMLog.d(TAG, "UIvis, send visibility : " + visible);
            mContext.startService(new Intent(mContext, PlayerService.class)
                    .setAction(PlayerService.ACTION_VISIBILITY)
                    .putExtra("visible", visible));
        }
    }

    /**
     * getRunningServices still lists the caller's own services.
     */
    private boolean isPlayerServiceRunning() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (PlayerService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
