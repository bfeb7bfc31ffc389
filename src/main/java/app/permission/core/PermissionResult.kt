package app.permission.core

/**
 * 权限申请结果（一次申请的合并结果）。
 *
 * [name] lists the requested permissions; [granted] is true only when all of them are granted;
 * [shouldShowRationale] is true when a denied one may still be asked again (not "never ask").
 */
data class PermissionResult(
    val name: String,
    val granted: Boolean,
    val shouldShowRationale: Boolean
) {
    /** Same as [shouldShowRationale], under the RxPermissions field name. */
    val shouldShowRequestPermissionRationale: Boolean
        get() = shouldShowRationale
}
