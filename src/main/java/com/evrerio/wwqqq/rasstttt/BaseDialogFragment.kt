/*
 * Default hooks: layout id 0, so onCreateView throws unless a subclass overrides getLayoutId; full
 * screen width; no enter animation; title removed; not cancelable.
 */
package com.evrerio.wwqqq.rasstttt

import android.os.Bundle
import android.view.View

open class BaseDialogFragment : AbstractDialogFragment() {
    override fun getLayoutId(): Int {
        return 0
    }

    override fun getWidthRatio(): Float {
        return 1f
    }

    override fun getEnterAnimation(): Int {
        return 0
    }
    override fun isNoTitle(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
