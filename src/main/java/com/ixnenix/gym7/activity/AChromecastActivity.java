package com.ixnenix.gym7.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.cast.ChromeCastHelper;
import com.ixnenix.gym7.R;
import com.ixnenix.gym7.controller.PlayerHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that offer Cast. It keeps Cast route discovery running while it is in the
 * foreground, adds a "Cast" menu item that lists the media routes and selects the one picked, and
 * on first creation tries to rejoin an interrupted Cast session.
 */
public class AChromecastActivity extends AppCompatActivity {

    private static final String TAG = AChromecastActivity.class.getCanonicalName();

    private static final int CAST_MENU_ID = 8888;

    private static final int RECONNECTION_TIMEOUT_SEC = 10;

    /**
     * True from the rejoin attempt until the Cast session connects, a route is picked by the user,
     * or the Cast connection fails.
     */
    private boolean mRejoinRequested = false;

    private ChromeCastHelper.ChromeCastHelperEvent mCastListener = new ChromeCastHelper.ChromeCastHelperEvent() {
        @Override
        public void onChromecastConnected(CastDevice device) {
            // The rejoined session reports as connected. The player then moves its current
            // session to it; without a session in the player there is nothing to move.
            if (mRejoinRequested) {
                mRejoinRequested = false;
                if (PlayerHelper.getInstance().getCurrentSession() != null) {
                    GYMLog.d(TAG, "onChromecastConnected, previously interrupted session joined");
                    PlayerHelper.getInstance().onPreviouslyChromecastSessionInterruptedJoin();
                }
            }
        }

        @Override
        public void onCastDisconnected() {
            mRejoinRequested = false;
        }

        @Override
        public void onRouteSelected() {
            // Reported only for a route picked by the user, never for the rejoin itself.
            mRejoinRequested = false;
        }

        @Override
        public void onRouteAdded() {
        }

        @Override
        public void onVolumeChanged(double value) {
        }

        @Override
        public void onError(int errorCode) {
            mRejoinRequested = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Does nothing unless a session and route were saved and the client is not connected.
            mRejoinRequested = true;
            ChromeCastHelper.getInstance().reconnectSessionIfPossible(this, true, RECONNECTION_TIMEOUT_SEC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChromeCastHelper.getInstance().onResume();
        ChromeCastHelper.getInstance().addChromeCastHelperListener(mCastListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChromeCastHelper.getInstance().removeChromeCastHelperListener(mCastListener);
        ChromeCastHelper.getInstance().onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addCastMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (onCastItemSelected(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the "Cast" item (id CAST_MENU_ID) to an options menu.
     */
    private static void addCastMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, CAST_MENU_ID, Menu.NONE, R.string.cast_menu_title);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Returns false for any item but the "Cast" one. For that item it shows the phone's own route
     * and the Cast devices able to run the app's receiver (ChromeCastHelper's selector), the
     * selected one checked; picking a route selects it (the phone's route ends casting).
     */
    private static boolean onCastItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() != CAST_MENU_ID) {
            return false;
        }

        final MediaRouter router = MediaRouter.getInstance(activity);
        MediaRouteSelector selector = ChromeCastHelper.getInstance().getMediaRouteSelector();
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route == router.getDefaultRoute() || route.matchesSelector(selector)) {
                routes.add(route);
            }
        }
        String[] names = new String[routes.size()];
        int selected = -1;
        for (int i = 0; i < routes.size(); i++) {
            names[i] = routes.get(i).getName();
            if (routes.get(i).isSelected()) {
                selected = i;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.cast_menu_title)
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GYMLog.d(TAG, "route picked : " + routes.get(which).getName());
                        router.selectRoute(routes.get(which));
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }
}
