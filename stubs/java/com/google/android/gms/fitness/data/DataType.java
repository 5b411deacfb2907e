/*
 * Stand-in for Google Play services' Fitness DataType: not the real library.
 */
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment");

    private final String mName;

    private DataType(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
