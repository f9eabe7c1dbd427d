package co.midalor.util.logger;

import android.util.Log;

/**
 * The social SDK's logging, on top of android.util.Log.
 */
public class RaveLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
