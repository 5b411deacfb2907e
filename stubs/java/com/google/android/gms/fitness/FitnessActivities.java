/*
 * Stand-in for Google Play services' FitnessActivities: not the real library.
 */
package com.google.android.gms.fitness;

public class FitnessActivities {
    public static final String CIRCUIT_TRAINING = "circuit_training";
}
