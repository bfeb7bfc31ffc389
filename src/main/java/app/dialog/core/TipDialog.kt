/*
 * The message is chosen once in the constructor, and any type other than 1 gets the storage text.
 * Confirm tells the listeners before PromptDialog dismisses the dialog.
 */
package app.dialog.core

import android.content.Context
import com.jj.scan.starflash.R

/**
 * 权限被拒提示弹窗：type 1 相机、2 存储，确定后由调用方前往系统设置。
 */
class TipDialog(context: Context, type: Int) : PromptDialog(context) {

    private var listener: Listener? = null
    private var continueListener: OnContinueListener? = null

    init {
        if (type == 1) {
            setTexts(R.string.u_perm_denied_title, R.string.u_perm_denied_camera,
                R.string.u_go_settings, R.string.u_cancel)
        } else {
            setTexts(R.string.u_perm_denied_title, R.string.u_perm_denied_storage,
                R.string.u_go_settings, R.string.u_cancel)
        }
    }

    /**
     * Listener is told before continueListener; both may be set, and then both run.
     */
    override fun onConfirmClick() {
        listener?.onConfirm()
        continueListener?.onClick()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setOnContinueListener(listener: OnContinueListener) {
        continueListener = listener
    }

    interface Listener {
        fun onConfirm()
    }

    interface OnContinueListener {
        fun onClick()
    }
}
