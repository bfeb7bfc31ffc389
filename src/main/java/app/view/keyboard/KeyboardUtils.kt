package app.view.keyboard

import android.view.View
import app.util.core.hideKeyboard as hideSoftKeyboard

/**
 * Object form of the AppUtils.kt keyboard helper.
 */
object KeyboardUtils {

    @JvmStatic
    fun hideKeyboard(view: View) = view.hideSoftKeyboard()
}
