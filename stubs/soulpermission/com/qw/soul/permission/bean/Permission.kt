// Stands in for SoulPermission's com.qw.soul.permission.bean.Permission (library not served).
package com.qw.soul.permission.bean

import android.content.pm.PackageManager

/**
 * One runtime permission and its result.
 */
class Permission(
    @JvmField val permissionName: String,
    @JvmField val grantResult: Int,
    @JvmField val shouldRationale: Boolean
) {
    fun isGranted(): Boolean = grantResult == PackageManager.PERMISSION_GRANTED
}
