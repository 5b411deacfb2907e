/*
 * Stand-in for the support library's MediaRouter (mediarouter-v7): not the real library. It
 * knows the default route (this device, no extras) and, once a callback is added (a scan), the
 * route of the one stand-in Cast device (StandInCastDevice), whose extras carry that CastDevice
 * and which offers the Cast control category for any receiver app id. As in the real router, a
 * callback hears only of routes matching its selector, on the main thread. There is one router per
 * application (process), as in the real library.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.StandInCastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static final int ROUTE_ADDED = 1;
    private static final int ROUTE_SELECTED = 2;
    private static final int ROUTE_UNSELECTED = 3;

    private static MediaRouter mInstance;
    private static Context mApplication;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<RouteInfo> mRoutes = new CopyOnWriteArrayList<>();
    private final List<CallbackRecord> mCallbacks = new CopyOnWriteArrayList<>();
    private final RouteInfo mDefaultRoute;
    private RouteInfo mCastRoute;
    private volatile RouteInfo mSelectedRoute;

    private MediaRouter() {
        mDefaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", null, null);
        mRoutes.add(mDefaultRoute);
        mSelectedRoute = mDefaultRoute;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (mInstance == null || mApplication != context.getApplicationContext()) {
            mInstance = new MediaRouter();
            mApplication = context.getApplicationContext();
        }
        return mInstance;
    }

    /** Adding a callback scans: the stand-in Cast device's route is found on the first scan. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        removeCallback(callback);
        mCallbacks.add(new CallbackRecord(selector, callback));
        if (mCastRoute == null) {
            CastDevice device = StandInCastDevice.DEVICE;
            Bundle extras = new Bundle();
            device.putInBundle(extras);
            mCastRoute = new RouteInfo(this, "standin-cast:" + device.getDeviceId(), device.getFriendlyName(),
                    extras, CastMediaControlIntent.CATEGORY_CAST);
            mRoutes.add(mCastRoute);
            dispatch(ROUTE_ADDED, mCastRoute);
        }
    }

    public void removeCallback(Callback callback) {
        for (CallbackRecord record : mCallbacks) {
            if (record.mCallback == callback) {
                mCallbacks.remove(record);
            }
        }
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<>(mRoutes);
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public void selectRoute(RouteInfo route) {
        RouteInfo unselected;
        synchronized (this) {
            if (route == mSelectedRoute) {
                return;
            }
            unselected = mSelectedRoute;
            mSelectedRoute = route;
        }
        dispatch(ROUTE_UNSELECTED, unselected);
        dispatch(ROUTE_SELECTED, route);
    }

    /** Tells the callbacks registered when it runs, each only of a route matching its selector. */
    private void dispatch(final int event, final RouteInfo route) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CallbackRecord record : mCallbacks) {
                    if (!route.matchesSelector(record.mSelector)) {
                        continue;
                    }
                    if (event == ROUTE_ADDED) {
                        record.mCallback.onRouteAdded(MediaRouter.this, route);
                    } else if (event == ROUTE_SELECTED) {
                        record.mCallback.onRouteSelected(MediaRouter.this, route);
                    } else {
                        record.mCallback.onRouteUnselected(MediaRouter.this, route);
                    }
                }
            }
        });
    }

    private static final class CallbackRecord {
        final MediaRouteSelector mSelector;
        final Callback mCallback;

        CallbackRecord(MediaRouteSelector selector, Callback callback) {
            mSelector = selector;
            mCallback = callback;
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {

        private final MediaRouter mRouter;
        private final String mId;
        private final String mName;
        private final Bundle mExtras;
        /** Null for the default route, which offers no remote playback category. */
        private final String mControlCategory;

        RouteInfo(MediaRouter router, String id, String name, Bundle extras, String controlCategory) {
            mRouter = router;
            mId = id;
            mName = name;
            mExtras = extras;
            mControlCategory = controlCategory;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        public boolean isSelected() {
            return mRouter.mSelectedRoute == this;
        }

        public void select() {
            mRouter.selectRoute(this);
        }

        /** The route offers its category for every sub-category, e.g. CATEGORY_CAST/<app id>. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            if (mControlCategory == null) {
                return false;
            }
            for (String category : selector.getControlCategories()) {
                if (category.equals(mControlCategory) || category.startsWith(mControlCategory + "/")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "RouteInfo{id=" + mId + ", name=" + mName + ", selected=" + isSelected() + "}";
        }
    }
}
