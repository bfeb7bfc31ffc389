/*
 * Binds tap handlers to views: every overload ends in the lambda form of bindClick, which sets the
 * view's single click listener. A later bind therefore replaces an earlier one, and a null view
 * binds nothing. The single-click forms add a time gate through one shared timestamp.
 */
package app.util.core

import android.view.View

/**
 * Click binding for views. Plain clicks reach the listener on every tap; the single-click forms
 * drop a tap that comes within [SINGLE_CLICK_INTERVAL] ms of the last one they passed on.
 */
object ClickHelper {

    const val SINGLE_CLICK_INTERVAL = 500L

    /**
     * Shared by every view bound through setSingleClick, so a tap passed on one view also blocks
     * the others for the interval; starting at 0 lets the first tap pass.
     */
    private var lastSingleClick = 0L

    interface OnClickListener {
        fun onClick()
    }

    interface Listener : OnClickListener

    interface ClickCallback : OnClickListener

    interface OnSingleClickListener {
        fun onSingleClick()
    }

    interface TapListener {
        fun onTap()
    }

    interface OnEventClickListener {
        fun onEventClick()
    }

    @JvmStatic
    fun bindClick(view: View?, block: () -> Unit) {
        view?.setOnClickListener { block() }
    }

    @JvmStatic
    fun bindClick(view: View?, listener: OnClickListener) = bindClick(view) { listener.onClick() }

    @JvmStatic
    fun bind(view: View?, block: () -> Unit) = bindClick(view, block)

    @JvmStatic
    fun bind(view: View?, listener: OnClickListener) = bindClick(view) { listener.onClick() }

    @JvmStatic
    fun bind(view: View?, listener: OnEventClickListener) = bindClick(view) { listener.onEventClick() }

    @JvmStatic
    fun setOnClick(view: View?, listener: OnClickListener) = bindClick(view) { listener.onClick() }

    @JvmStatic
    fun setOnClickListener(view: View?, listener: OnClickListener) = bindClick(view) { listener.onClick() }

    @JvmStatic
    fun bindTap(view: View?, listener: TapListener) = bindClick(view) { listener.onTap() }

    @JvmStatic
    fun setSingleClick(view: View?, listener: OnSingleClickListener) {
        bindClick(view) {
            val now = System.currentTimeMillis()
            // Only passed taps move the mark: after a pass at 1000, a tap at 1400 is dropped and
            // one at 1500 passes.
            if (now - lastSingleClick >= SINGLE_CLICK_INTERVAL) {
                lastSingleClick = now
                listener.onSingleClick()
            }
        }
    }

    @JvmStatic
    fun setOnSingleClick(view: View?, listener: OnSingleClickListener) = setSingleClick(view, listener)
}

/**
 * Top-level form of [ClickHelper.bindClick].
 */
fun bindClick(view: View?, block: () -> Unit) = ClickHelper.bindClick(view, block)
