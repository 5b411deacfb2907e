/*
 * Wraps android.util.Log behind one static on/off flag that starts off, so nothing is logged until
 * setEnabled(true) is called. Each level (v, d, i, w, e) has three overloads: the plain and
 * format-with-arguments forms go through log_cut, which splits the text into pieces of at most
 * 4096 characters, while the Throwable form calls Log directly with the whole message. The flag is
 * shared by every caller in the process.
 */
package com.ixnenix.mymodule.app;

import android.util.Log;

public final class GYMLog {

    /**
     * Piece size in characters for log_cut: 4 * 1024 = 4096.
     */
    private static final int MAX_LENGHT = 4 * 1024;

    /**
     * Static and shared by all callers; while false, every public logging method returns without
     * doing any work.
     */
    private static boolean isEnabled = false;

    private GYMLog() {
        // Throwing here means even a reflective call to the private constructor fails.
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static void v(String tag, String msg) {
        if (isEnabled) {
            log_cut(tag, msg, Log.VERBOSE);
        }
    }

    /**
     * String.format runs only when logging is enabled, so a disabled logger pays no formatting
     * cost, and a bad format string throws only when enabled.
     */
    public static void v(String tag, String format, Object... args) {
        if (isEnabled) {
            log_cut(tag, String.format(format, args), Log.VERBOSE);
        }
    }

    /**
     * Throwable overloads skip log_cut, so their message is passed to Log in one piece whatever
     * its length.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (isEnabled) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (isEnabled) {
            log_cut(tag, msg, Log.DEBUG);
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (isEnabled) {
            log_cut(tag, String.format(format, args), Log.DEBUG);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isEnabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (isEnabled) {
            log_cut(tag, msg, Log.WARN);
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (isEnabled) {
            log_cut(tag, String.format(format, args), Log.WARN);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isEnabled) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isEnabled) {
            log_cut(tag, msg, Log.ERROR);
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (isEnabled) {
            log_cut(tag, String.format(format, args), Log.ERROR);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isEnabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isEnabled) {
            log_cut(tag, msg, Log.INFO);
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (isEnabled) {
            log_cut(tag, String.format(format, args), Log.INFO);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isEnabled) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Splits the message into pieces of at most 4096 characters and logs each one
     * at the level given by mode.
     *
     * @param tag  log tag
     * @param msg  message to log
     * @param mode {@link android.util.Log} priority level
     */
    private static void log_cut(String tag, String msg, int mode) {
        // A null message logs nothing; an empty one also logs nothing, since the loop test 0 < 0
        // fails at once.
        if (isEnabled && msg != null) {
            int index = 0;
            int msg_length = msg.length();
            int piece = 0;

            // Example with a 9000-character message: index 0 logs [0,4096), index 1 logs
            // [4096,8192), index 2 logs [8192,9000), and at index 3 the test 12288 < 9000 fails.
            while (index * MAX_LENGHT < msg_length) {
                piece = Math.min((index + 1) * MAX_LENGHT, msg_length);

                String part = msg.substring(index * MAX_LENGHT, piece);
                index++;

                // A mode other than these five priorities, such as Log.ASSERT, still cuts the
                // message, but no piece is logged.
                switch (mode) {
                    case Log.VERBOSE:
                        Log.v(tag, part);
                        break;
                    case Log.DEBUG:
                        Log.d(tag, part);
                        break;
                    case Log.INFO:
                        Log.i(tag, part);
                        break;
                    case Log.WARN:
                        Log.w(tag, part);
                        break;
                    case Log.ERROR:
                        Log.e(tag, part);
                        break;
                }
            }
        }
    }

}
