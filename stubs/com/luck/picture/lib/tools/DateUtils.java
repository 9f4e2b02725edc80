package com.luck.picture.lib.tools;

/**
 * Stand-in for PictureSelector's DateUtils (the library is not served): a playing time as the
 * grid shows it.
 */
public class DateUtils {

    /** Milliseconds as "mm:ss", e.g. 65000 gives "01:05"; whole minutes go on past 59. */
    public static String timeParse(long duration) {
        long seconds = Math.round(duration / 1000.0);
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
