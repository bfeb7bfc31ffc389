package app.util.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.util.core.currentTheme
import com.gyf.immersionbar.ImmersionBar

/**
 * Theme and screen set-up helper: the theme stored for the app, the status bar of a screen and
 * the storage permission checks the screens make before they open the album.
 */
object ThemeHelper {

    private const val STORAGE_REQUEST_CODE = 1

    /**
     * Both storage permissions are asked for together in one request.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /** The theme resource of the app (stored under "theme", AppTheme by default). */
    @JvmStatic
    fun themeRes(): Int = currentTheme()

    /** Places [view] below the status bar of [activity]. */
    @JvmStatic
    fun setup(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    /** Transparent status bar with dark icons. */
    @JvmStatic
    fun init(activity: Activity) = StatusBarUtils.applyStatusBar(activity)

    /** True when every permission of [permissions] is granted. */
    @JvmStatic
    fun hasPermissions(permissions: Array<String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * This is the same check as hasPermissions.
     */
    @JvmStatic
    fun checkPermissions(permissions: Array<String>, context: Context): Boolean = hasPermissions(permissions, context)

    /** Asks the system for the storage permissions. */
    @JvmStatic
    fun requestStorage(activity: Activity) {
        // The answer arrives later in the activity's onRequestPermissionsResult with request code
        // 1, not here.
        ActivityCompat.requestPermissions(activity, storagePermissions, STORAGE_REQUEST_CODE)
    }

    /**
     * Opens the app's page in the system settings, where the user grants the storage permission
     * that the album needs after it was denied.
     */
    @JvmStatic
    fun openPhotoPicker(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme with this app's name picks the details page of this app.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
