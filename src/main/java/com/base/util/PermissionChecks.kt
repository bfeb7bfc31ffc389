package com.base.util

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.Process

/**
 * Checks for the permission-repair rows of the settings screen.
 */
object PermissionChecks {

    /** True when this app has usage access (the GET_USAGE_STATS app-op is allowed). */
    fun isUsageGranted(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // The string-op checkOpNoThrow is deprecated from Android 10; the suppression keeps this
        // call on every version.
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName
        )
        // MODE_DEFAULT and MODE_IGNORED both read as not granted, even where the user could still
        // grant access.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /** True when battery optimisation is ignored for this app (always true below Android M). */
    fun isBatteryIgnored(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }
}
