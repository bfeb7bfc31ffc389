/*
 * A sheet with a single acknowledge button that calls the optional listener and then dismisses
 * itself.
 */
package app.scan.ui.dialog

import android.app.Activity
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * “我知道了”确认弹窗
 */
class KnowConfirmDialog(val activity: Activity) : ScanSheetDialogBase(activity) {

    private var listener: OnKnowListener? = null

    private val layoutRes = R.layout.dialog_know_confirm

    override fun getLayoutId(): Int = layoutRes

    override fun setupViews() {
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener {
            // Without a listener, the button only dismisses.
            listener?.onKnow()
            dismiss()
        }
    }

    fun setOnKnowListener(onClickListen: OnKnowListener) {
        listener = onClickListen
    }

    override fun getEnterAnimator(): Nothing? = null
    override fun getExitAnimator(): Nothing? = null

    override fun getWidthRatio(): Float = 0.8f

    interface OnKnowListener {
        /**
         * onKnow defaults to onClick, which defaults to nothing, so implementers may override
         * either one or neither.
         */
        fun onKnow() = onClick()
        fun onClick() {}
    }
}
