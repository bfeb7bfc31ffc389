package app.util2

import android.app.Activity
import android.view.View
import app.ui.util.ext.WebActivity
import app.util.common.StatusBarUtils

/**
 * Screen helpers: top bars placed below the status bar, status bar icon colour and the agreement
 * pages.
 */
object Navigator {

    /** The same object, for callers that ask for an instance. */
    @JvmStatic
    val instance: Navigator get() = this

    /**
     * This and every fit method down to bindLayout make the same status bar fit under other names.
     * A null view does nothing.
     */
    @JvmStatic
    fun applyStatusBarPadding(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun bindHomeTop(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun setupTopBar(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun setup(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun bindBack(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun fitTitleBar(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun applyTo(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun adjustTitleBar(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun applyTopInset(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun setTopBar(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    @JvmStatic
    fun bindLayout(activity: Activity, view: View?) = StatusBarUtils.fitStatusBar(activity, view)

    /** Dark status bar icons when [light] is true, light icons otherwise. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, light: Boolean) = StatusBarUtils.setLightStatusBar(activity, light)

    /**
     * This is the same call as setLightStatusBar.
     */
    @JvmStatic
    fun setLightMode(activity: Activity, light: Boolean) = StatusBarUtils.setLightStatusBar(activity, light)

    /** Opens the agreement page whose link is stored under [key]. */
    @JvmStatic
    fun openWebAgreement(activity: Activity, key: String, title: String, type: Int = 0) =
        WebActivity.start(activity, key, title, type)
}
