package com.base.util

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Checks of the device permissions the settings screen lists (overlay window, lock-screen and
 * background pop-up on Xiaomi/vivo, notifications, battery whitelist) and the pages that change
 * them. A check that the device cannot answer counts as "not enabled".
 */
object AppChecks {

    /** MIUI app-ops codes: show on lock screen, start activities from the background. */
    private const val MIUI_OP_SHOW_WHEN_LOCKED = 10020
    private const val MIUI_OP_BACKGROUND_START = 10021

    /**
     * A table name is appended to this base to form the query URI, e.g. VIVO_PROVIDER +
     * "control_locked_screen_action".
     */
    private const val VIVO_PROVIDER = "content://com.vivo.permissionmanager.provider.permission/"

    /** True when the app may draw over other apps. */
    @JvmStatic
    fun xfcFixed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Xiaomi: true when the app may show on the lock screen. */
    @JvmStatic
    fun isSpEnabled(context: Context): Boolean = miuiOpAllowed(context, MIUI_OP_SHOW_WHEN_LOCKED)

    /** Xiaomi: true when the app may open screens from the background. */
    @JvmStatic
    fun isInterceptEnabled(context: Context): Boolean = miuiOpAllowed(context, MIUI_OP_BACKGROUND_START)

    /** vivo lock-screen permission: 0 allowed, 1 not allowed (also when unreadable). */
    @JvmStatic
    fun spStatus(context: Context): Int = vivoStatus(context, "control_locked_screen_action")

    /** vivo overlay permission: 0 allowed, 1 not allowed. */
    @JvmStatic
    fun xfcStatus(context: Context): Int = if (xfcFixed(context)) 0 else 1

    /**
     * This is the app-wide switch only; a blocked channel still reads as enabled here.
     */
    @JvmStatic
    fun isNotifyEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Notifications: 0 enabled, 1 disabled. */
    @JvmStatic
    fun notifyStatus(context: Context): Int = if (isNotifyEnabled(context)) 0 else 1

    @JvmStatic
    fun isBatteryWhitelisted(context: Context): Boolean {
        // Battery optimisation exemptions exist only from Android 6, so older versions count as
        // whitelisted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        // A missing power service counts as not whitelisted.
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return false
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Opens the overlay permission page of the app. */
    @JvmStatic
    fun fixSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        startOrAppDetails(activity, intent)
    }

    /** Opens MIUI's permission editor of the app. */
    @JvmStatic
    fun xiaomiSpSettings(activity: Activity) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.putExtra("extra_pkgname", activity.packageName)
        startOrAppDetails(activity, intent)
    }

    /** Opens vivo's permission page of the app. */
    @JvmStatic
    fun vivoSpSettings(activity: Activity) {
        val intent = Intent()
        intent.component = ComponentName(
            "com.vivo.permissionmanager",
            "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
        )
        intent.putExtra("packagename", activity.packageName)
        startOrAppDetails(activity, intent)
    }

    /**
     * Falls back to the app's system details page when the given screen cannot be started; if that
     * also fails, the tap does nothing.
     */
    private fun startOrAppDetails(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            details.data = Uri.fromParts("package", activity.packageName, null)
            try {
                activity.startActivity(details)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The int-code checkOpNoThrow is not public API, so it is called by reflection. Any failure
     * (missing method, denied access, bad cast) reads as not allowed.
     */
    private fun miuiOpAllowed(context: Context, op: Int): Boolean = try {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val method = AppOpsManager::class.java.getMethod(
            "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
        )
        // Only MODE_ALLOWED counts, so ignored, errored or default modes read as denied.
        method.invoke(ops, op, context.applicationInfo.uid, context.packageName) == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        false
    }

    /**
     * Reads currentstate from this package's row. No cursor, no row, or any exception gives 1 (not
     * allowed).
     */
    private fun vivoStatus(context: Context, table: String): Int = try {
        context.contentResolver.query(
            Uri.parse(VIVO_PROVIDER + table), null, "pkgname = ?", arrayOf(context.packageName), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndexOrThrow("currentstate")) else 1
        } ?: 1
    } catch (e: Exception) {
        1
    }
}
