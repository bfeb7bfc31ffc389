/*
 * The constructor sets mode 0, so the storage text is shown even if setMode is never called.
 * Confirm tells the listener before PromptDialog closes the dialog.
 */
package app.dialog.core

import android.content.Context
import com.jj.scan.starflash.R

/**
 * 权限使用说明弹窗：mode 1 相机（拍照翻译），0 存储（从相册选图）；确定后由调用方申请权限。
 */
class TransferDialog(context: Context) : PromptDialog(context) {

    private var listener: OnConfirmListener? = null

    init {
        setMode(0)
    }

    /**
     * Any mode other than 1 gets the storage text.
     */
    fun setMode(mode: Int) {
        if (mode == 1) {
            setTexts(R.string.u_perm_camera_title, R.string.u_perm_camera_message,
                R.string.u_agree, R.string.u_cancel)
        } else {
            setTexts(R.string.u_perm_storage_title, R.string.u_perm_storage_message,
                R.string.u_agree, R.string.u_cancel)
        }
    }

    override fun onConfirmClick() {
        listener?.onConfirm()
    }

    fun setOnConfirm(listener: OnConfirmListener) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
