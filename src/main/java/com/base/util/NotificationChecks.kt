package com.base.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Whether the app's notifications, and one of its channels, are switched on.
 */
object NotificationChecks {

    /**
     * Checks the app-level switch only; use isChannelOn for a single channel.
     */
    @JvmStatic
    fun isNotificationOn(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** True when channel [channelId] exists and is not blocked; true below Android 8 (no channels). */
    @JvmStatic
    fun isChannelOn(context: Context, channelId: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel that has not been created yet reads as off, so create the channel before
        // checking it.
        val channel = nm.getNotificationChannel(channelId) ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
