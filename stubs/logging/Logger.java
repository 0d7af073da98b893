// Stand-in for Lottie's internal logger (com.airbnb.lottie.utils.Logger as R8 left it), over android.util.Log.
package logging;

import android.util.Log;

public final class Logger {
    private static final String TAG = "LOTTIE";

    // Lottie writes debug lines only in its own debug build; R8 dropped their text here.
    public static void debug() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
