package app.util.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.permission.core.PermissionRequester

/**
 * 权限工具：检查权限是否已授予，打开本应用的系统设置页（用户在那里手动开启被拒绝的权限）。
 *
 * dispatchMode / open / requestStorage / openPhotoPicker are the names the permission-denied
 * dialogs' callers use; they all open the settings page.
 */
object FeedbackRepository {

    /** True when every permission in [permissions] is granted. */
    fun hasPermissions(permissions: Array<String>, context: Context): Boolean =
        PermissionRequester.hasPermission(permissions, context)

    fun checkPermissions(permissions: Array<String>, context: Context): Boolean =
        hasPermissions(permissions, context)

    /** Opens this app's page in the system settings. */
    fun openSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    fun dispatchMode(activity: Activity) {
        openSettings(activity)
    }

    fun open(activity: Activity) {
        openSettings(activity)
    }

    fun requestStorage(activity: Activity) {
        openSettings(activity)
    }

    fun openPhotoPicker(activity: Activity) {
        openSettings(activity)
    }
}
