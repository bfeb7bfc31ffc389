/*
 * The texts come from setType, which the constructor calls and which can be called again later. On
 * confirm, every listener that was set is told in turn, and then PromptDialog closes the dialog.
 */
package app.dialog.core

import android.content.Context
import com.jj.scan.starflash.R

/**
 * 权限弹窗：type 0 为存储权限说明（同意后再申请），1 / 2 为相机 / 存储权限被拒、提示前往设置。
 *
 * The type can be changed after show() through setType/setStep; every listener form is told on
 * confirm.
 */
class PermissionDialog @JvmOverloads constructor(context: Context, type: Int = 0) :
    PromptDialog(context) {

    private var onConfirmListener: OnConfirmListener? = null
    private var confirmCallback: ConfirmCallback? = null
    private var listener: Listener? = null
    private var callback: Callback? = null

    init {
        setType(type)
    }

    fun setType(type: Int) {
        // Type 0 and any number other than 1 or 2 get the storage explanation with an agree
        // button.
        when (type) {
            1 -> setTexts(R.string.u_perm_denied_title, R.string.u_perm_denied_camera,
                R.string.u_go_settings, R.string.u_cancel)
            2 -> setTexts(R.string.u_perm_denied_title, R.string.u_perm_denied_storage,
                R.string.u_go_settings, R.string.u_cancel)
            else -> setTexts(R.string.u_perm_storage_title, R.string.u_perm_storage_message,
                R.string.u_agree, R.string.u_cancel)
        }
    }

    fun setStep(step: Int) {
        setType(step)
    }

    /**
     * All four are called in this order, and a Callback gets both onConfirm and onAction, so it
     * may answer twice if it overrides both.
     */
    override fun onConfirmClick() {
        onConfirmListener?.onConfirm()
        confirmCallback?.onConfirm()
        listener?.onAgree()
        callback?.onConfirm()
        callback?.onAction()
    }

    /**
     * The two overloads share a name and differ only by interface type; each setter replaces its
     * earlier listener.
     */
    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    fun setOnConfirmListener(listener: ConfirmCallback) {
        confirmCallback = listener
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

    interface ConfirmCallback {
        fun onConfirm()
    }

    interface Listener {
        fun onAgree()
    }

    /** Callers override whichever of the two they use. */
    interface Callback {
        fun onConfirm() {}
        fun onAction() {}
    }
}
