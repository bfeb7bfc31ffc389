package com.ext.util

import android.view.View
import app.util.core.isLogin
import app.util.core.maskPhone as maskPhoneNumber

/**
 * Object form of the AppUtils.kt helpers the settings screen calls.
 */
object CommonUtils {

    /** Runs [block] on every tap of [view]. */
    @JvmStatic
    fun bindCheck(view: View?, block: () -> Unit) {
        // A null view is ignored. The block gets no argument, so it cannot tell which view was
        // tapped.
        view?.setOnClickListener { block() }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = isLogin()

    @JvmStatic
    fun maskPhone(phone: String): String = maskPhoneNumber(phone)
}
