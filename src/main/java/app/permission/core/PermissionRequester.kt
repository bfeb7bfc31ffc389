package app.permission.core

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * 运行时权限申请（RxPermissions 式）。
 *
 * `PermissionRequester(activity).request(*perms)` emits one [PermissionResult] for the whole set
 * and completes. When everything is already granted it emits at once; otherwise the system
 * request runs through a headless [PermissionFragment] added to the activity.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<PermissionResult> {
        val names = arrayOf(*permissions)
        // defer checks the permissions at subscribe time, not when request is called, and again on
        // each new subscription.
        return Observable.defer {
            if (hasPermission(names, activity)) {
                Observable.just(PermissionResult(names.joinToString(), true, false))
            } else {
                fragment().request(names)
            }
        }
    }

    private fun fragment(): PermissionFragment {
        val manager = activity.supportFragmentManager
        // Reusing the tagged fragment keeps one headless fragment per activity across requests.
        val found = manager.findFragmentByTag(TAG) as PermissionFragment?
        if (found != null) return found
        val created = PermissionFragment()
        // The commit is synchronous so the fragment is attached before requestPermissions runs on
        // it. Allowing state loss lets the commit go through after onSaveInstanceState.
        manager.beginTransaction().add(created, TAG).commitNowAllowingStateLoss()
        return created
    }

    companion object {
        private const val TAG = "app.permission.core.PermissionRequester"

        /** True when every permission in [permissions] is granted. */
        fun hasPermission(permissions: Array<String>, context: Context): Boolean =
            permissions.all {
                // An empty permission list counts as granted.
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
    }
}
