/*
 * The constructor picks the message once from mode, and any mode other than 1 gets the storage
 * text. PromptDialog runs onConfirmClick and then dismisses, so the listener is told while the
 * dialog is still open.
 */
package app.dialog.core

import android.content.Context
import com.jj.scan.starflash.R

/**
 * 权限被拒提示弹窗：mode 1 相机、2 存储，确定后由调用方前往系统设置。
 */
class ModeDialog(context: Context, mode: Int) : PromptDialog(context) {

    private var listener: OnModeSelectedListener? = null

    init {
        if (mode == 1) {
            setTexts(R.string.u_perm_denied_title, R.string.u_perm_denied_camera,
                R.string.u_go_settings, R.string.u_cancel)
        } else {
            setTexts(R.string.u_perm_denied_title, R.string.u_perm_denied_storage,
                R.string.u_go_settings, R.string.u_cancel)
        }
    }

    /**
     * With no listener set, confirm only closes the dialog.
     */
    override fun onConfirmClick() {
        listener?.onModeSelected()
    }

    fun setOnModeSelected(listener: OnModeSelectedListener) {
        this.listener = listener
    }

    interface OnModeSelectedListener {
        fun onModeSelected()
    }
}
