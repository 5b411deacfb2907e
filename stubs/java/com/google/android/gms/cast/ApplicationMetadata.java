/*
 * Stand-in for Google Play services' Cast ApplicationMetadata: not the real library.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {

    private final String mApplicationId;

    ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{applicationId=" + mApplicationId + "}";
    }
}
