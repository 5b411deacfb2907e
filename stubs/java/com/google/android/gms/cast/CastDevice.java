/*
 * Stand-in for Google Play services' CastDevice: not the real library. A device travels in a
 * media route's extras as its id and friendly name.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";
    private static final String EXTRA_FRIENDLY_NAME = "com.google.android.gms.cast.EXTRA_CAST_FRIENDLY_NAME";

    private final String mDeviceId;
    private final String mFriendlyName;

    CastDevice(String deviceId, String friendlyName) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
    }

    /** @return the device put in these extras by putInBundle, or null (also for null extras). */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(EXTRA_DEVICE_ID) == null) {
            return null;
        }
        return new CastDevice(extras.getString(EXTRA_DEVICE_ID), extras.getString(EXTRA_FRIENDLY_NAME));
    }

    public void putInBundle(Bundle bundle) {
        bundle.putString(EXTRA_DEVICE_ID, mDeviceId);
        bundle.putString(EXTRA_FRIENDLY_NAME, mFriendlyName);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    @Override
    public String toString() {
        return "\"" + mFriendlyName + "\" (" + mDeviceId + ")";
    }
}
