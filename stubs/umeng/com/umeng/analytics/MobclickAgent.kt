// Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent: events are only logged.
package com.umeng.analytics

import android.content.Context
import android.util.Log

/**
 * Analytics entry; no data leaves the device.
 */
object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String?) {
        Log.d("MobclickAgent", "event $eventId")
    }
}
