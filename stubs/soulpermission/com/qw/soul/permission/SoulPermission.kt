// Stands in for SoulPermission's com.qw.soul.permission.SoulPermission (library not served):
// the members the app calls, checking and requesting runtime permissions on the top activity.
package com.qw.soul.permission

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener

/**
 * Checks the given permissions and, for those not granted, asks the user on the activity in
 * front; the listener gets all permissions when every one is granted, else the refused ones.
 */
class SoulPermission private constructor() {

    private var topActivity: Activity? = null

    fun checkAndRequestPermissions(permissions: Permissions, listener: CheckRequestPermissionsListener) {
        val activity = frontActivity()
        val missing = permissions.names.filter {
            activity == null || ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (activity != null && missing.isEmpty()) {
            listener.onAllPermissionOk(permissions.names.map {
                Permission(it, PackageManager.PERMISSION_GRANTED, false)
            }.toTypedArray())
            return
        }
        // In this stub an activity that is not a FragmentActivity gets every missing permission
        // reported as refused, and the user is never asked. SoulPermission itself asks on a plain
        // Activity too, through a platform fragment.
        if (activity !is FragmentActivity) {
            listener.onPermissionDenied(missing.map {
                Permission(it, PackageManager.PERMISSION_DENIED, false)
            }.toTypedArray())
            return
        }
        val fragment = RequestFragment()
        fragment.names = permissions.names.toList().toTypedArray()
        fragment.listener = listener
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
    }

    /**
     * The tracked front activity; when tracking started after it came to the front (no
     * InitProvider run), the resumed one among the process's activities.
     */
    private fun frontActivity(): Activity? {
        topActivity?.let { if (!it.isFinishing) return it }
        return try {
            val threadClass = Class.forName("android.app.ActivityThread")
            val thread = threadClass.getMethod("currentActivityThread").invoke(null)
            val field = threadClass.getDeclaredField("mActivities")
            field.isAccessible = true
            (field.get(thread) as Map<*, *>).values.firstNotNullOfOrNull { record ->
                val recordClass = record!!.javaClass
                val paused = recordClass.getDeclaredField("paused").apply { isAccessible = true }
                val activity = recordClass.getDeclaredField("activity").apply { isAccessible = true }
                if (paused.getBoolean(record)) null else activity.get(record) as? Activity
            }
        } catch (_: Throwable) {
            null
        }
    }

    /** Headless fragment that asks for the permissions and reports the result. */
    class RequestFragment : Fragment() {
        var names: Array<String> = emptyArray()
        var listener: CheckRequestPermissionsListener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (listener == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(names, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Fragment")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val result = permissions.mapIndexed { i, name ->
                val granted = grantResults.getOrNull(i) ?: PackageManager.PERMISSION_DENIED
                @Suppress("DEPRECATION")
                Permission(name, granted, granted != PackageManager.PERMISSION_GRANTED &&
                    shouldShowRequestPermissionRationale(name))
            }
            val refused = result.filter { !it.isGranted() }
            val l = listener
            listener = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (refused.isEmpty() && result.isNotEmpty()) {
                l?.onAllPermissionOk(result.toTypedArray())
            } else {
                l?.onPermissionDenied(refused.toTypedArray())
            }
        }
    }

    companion object {
        private const val TAG = "soul_permission_request"
        private const val REQUEST_CODE = 0x50

        private val instance = SoulPermission()
        private var initialized = false

        /** The single instance; starts the activity tracking if InitProvider has not. */
        @JvmStatic
        fun getInstance(): SoulPermission {
            if (!initialized) {
                try {
                    val app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null) as? Application
                    app?.let { init(it) }
                } catch (_: Throwable) {
                }
            }
            return instance
        }

        /** Tracks the activity in front; called once at process start by InitProvider. */
        @JvmStatic
        fun init(application: Application) {
            if (initialized) return
            initialized = true
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    instance.topActivity = activity
                }
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {
                    instance.topActivity = activity
                }
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {
                    if (instance.topActivity === activity) instance.topActivity = null
                }
            })
        }
    }
}
