// Stands in for SoulPermission's com.qw.soul.permission.callbcak.CheckRequestPermissionsListener.
package com.qw.soul.permission.callbcak

import com.qw.soul.permission.bean.Permission

/**
 * Result of SoulPermission.checkAndRequestPermissions.
 */
interface CheckRequestPermissionsListener {
    fun onAllPermissionOk(allPermissions: Array<Permission>)
    fun onPermissionDenied(refusedPermissions: Array<Permission>)
}
