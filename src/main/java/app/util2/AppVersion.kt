package app.util2

import com.core.application.App

/**
 * The versionName of this package, "" when it cannot be read.
 */
fun getAppVersion(): String = try {
    val context = App.getAppContext()
    // A null versionName and a failed lookup both give "".
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
} catch (e: Exception) {
    ""
}
