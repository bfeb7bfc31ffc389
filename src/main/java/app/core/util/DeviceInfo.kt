package app.core.util

import android.annotation.SuppressLint
import android.provider.Settings
import app.util2.PrefsUtil
import com.core.application.App
import java.util.UUID

/**
 * A stable id of this installation: the system's ANDROID_ID, or a random id stored on first use
 * when the system gives none.
 */
object DeviceInfo {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun deviceId(): String {
        // A lookup that throws is treated the same as no ANDROID_ID.
        val androidId = try {
            Settings.Secure.getString(App.getAppContext().contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }
        if (!androidId.isNullOrEmpty()) return androidId
        var stored = PrefsUtil.getString("device_id")
        // An empty stored value means none was saved yet. The new id is a UUID without dashes (32
        // hex chars), saved once and reused.
        if (stored.isEmpty()) {
            stored = UUID.randomUUID().toString().replace("-", "")
            PrefsUtil.put("device_id", stored)
        }
        return stored
    }

    /**
     * Returns the same value as deviceId().
     */
    @JvmStatic
    fun getUniqueDeviceId(): String = deviceId()
}
