package app.util.common

import android.util.Log

/**
 * Debug logging through android.util.Log.
 */
object LogUtil {

    @JvmStatic
    fun d(tag: String, msg: String) {
        // Messages go to logcat at debug priority under the given tag.
        Log.d(tag, msg)
    }
}
