/*
 * Prepares notifications at startup: initNotificationChannel stores the system NotificationManager
 * and, on Android 8 and above, registers a low-importance channel titled with the app name.
 * notificationManager is lateinit, so reading it before that call throws.
 */
package app.util.core

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.jj.scan.starflash.R

object NotificationHelper {
    lateinit var notificationManager: NotificationManager

    @JvmStatic
    fun initNotificationChannel(app: Application) {
        notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications must use this same id to post to the channel.
            val channelNew = "zy"
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelNew,
                    app.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
            NotificationCompat.Builder(app, channelNew)
        } else {
            NotificationCompat.Builder(app)
        }
    }
}
