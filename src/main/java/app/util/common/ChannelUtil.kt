package app.util.common

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel of this build: the manifest meta-data "UMENG_CHANNEL" of the
 * application, or null when the build names none.
 */
object ChannelUtil {

    @JvmStatic
    fun getChannel(context: Context): String? = try {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        info.metaData?.get("UMENG_CHANNEL")?.toString()
    } catch (e: Exception) {
        null
    }

    /** Same as [getChannel]. */
    @JvmStatic
    fun get(context: Context): String? = getChannel(context)
}
