package com.ixnenix.gym7.utils;

import com.ixnenix.cast.Utils;

/**
 * The app's name for the preference helpers of {@link Utils} (same file, same rules);
 * getBooleanFromPreference and saveBooleanToPreference are used through it.
 */
public class PersitenceManager extends Utils {
}
