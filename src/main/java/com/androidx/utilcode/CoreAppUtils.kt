package com.androidx.utilcode

import app.util2.getAppVersion

/**
 * Facts about the installed app.
 */
object CoreAppUtils {

    /** The versionName of this package, "" when unknown. */
    @JvmStatic
    fun getAppVersionName(): String = getAppVersion()
}
