/*
 * Writes error messages to the Android log under the fixed tag DebugLog.
 */
package lib.util.common;

import android.util.Log;

/**
 * Debug log output.
 */
public class DebugLog {

    public static void error(String _message) {
        Log.e("DebugLog", _message);
    }
}
