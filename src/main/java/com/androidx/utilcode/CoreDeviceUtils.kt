package com.androidx.utilcode

import android.os.Build

/**
 * Facts about the device.
 */
object CoreDeviceUtils {

    /**
     * Never null: an absent manufacturer is reported as an empty string.
     */
    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""
}
