/*
 * Stand-in for Google Play services' CastMediaControlIntent: not the real library.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    /** @return the media route control category of Cast devices able to run this receiver app. */
    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
