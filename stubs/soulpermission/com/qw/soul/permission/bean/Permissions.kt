// Stands in for SoulPermission's com.qw.soul.permission.bean.Permissions (library not served).
package com.qw.soul.permission.bean

/**
 * The permission names of one request.
 */
class Permissions private constructor(val names: Array<out String>) {
    companion object {
        @JvmStatic
        fun build(vararg permissions: String): Permissions = Permissions(permissions)
    }
}
