package app.util.common

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status bar helpers: a top bar view is moved below the (transparent) status bar by adding the
 * status bar height to its height and top padding.
 */
object StatusBarUtils {

    @JvmStatic
    fun fitStatusBar(activity: Activity, view: View?) {
        // A null view is ignored, so screens without a top bar can call this.
        if (view != null) ImmersionBar.setTitleBar(activity, view)
    }

    /**
     * fitTitleBar, bindTop and applyTopBar are this same call under other names.
     */
    @JvmStatic
    fun fitTitleBar(activity: Activity, view: View?) = fitStatusBar(activity, view)

    @JvmStatic
    fun bindTop(activity: Activity, view: View?) = fitStatusBar(activity, view)

    @JvmStatic
    fun applyTopBar(activity: Activity, view: View?) = fitStatusBar(activity, view)

    /** Transparent status bar with dark icons. */
    @JvmStatic
    fun applyStatusBar(activity: Activity) {
        // The settings take effect only at init(); the builder calls before it change nothing
        // alone.
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true).init()
    }

    /** Dark status bar icons when [light] is true, light icons otherwise. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(light).init()
    }
}
