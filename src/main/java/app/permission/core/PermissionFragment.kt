package app.permission.core

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

/**
 * 无界面的权限申请 Fragment，供 [PermissionRequester] 使用。
 *
 * Each request gets its own request code; the answer is kept in an AsyncSubject so a subscriber
 * that arrives after the answer still gets it.
 */
class PermissionFragment : Fragment() {

    /**
     * Keyed by request code so that overlapping requests each get their own answer.
     */
    private val pending = mutableMapOf<Int, AsyncSubject<PermissionResult>>()
    private var nextCode = 1

    @Suppress("DEPRECATION")
    fun request(permissions: Array<String>): Observable<PermissionResult> {
        val subject = AsyncSubject.create<PermissionResult>()
        val code = nextCode++
        pending[code] = subject
        requestPermissions(permissions, code)
        return subject
    }

    @Deprecated("Deprecated in Fragment")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An unknown or already answered code is ignored.
        val subject = pending.remove(requestCode) ?: return
        // An empty grant array, as when the request is cancelled, counts as denied.
        val granted = grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // Like RxPermissions: a denied permission that may still be asked again means "rationale".
        val rationale = !granted && permissions.indices.any {
            grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED &&
                shouldShowRequestPermissionRationale(permissions[it])
        }
        // AsyncSubject emits its last value only on completion, so onComplete must follow onNext.
        subject.onNext(PermissionResult(permissions.joinToString(), granted, rationale))
        subject.onComplete()
    }
}
