package network;

/**
 * Logging of this package, to Android's log.
 */
final class Log {
    private static final String TAG = "Ads";

    static void info(String message) {
        android.util.Log.i(TAG, message);
    }
}
