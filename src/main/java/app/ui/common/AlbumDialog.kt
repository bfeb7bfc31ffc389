/*
 * Prompt dialog that explains storage-permission use before album access. At construction it fills
 * PromptDialog with the storage title, message and agree/cancel texts. On confirm it forwards the
 * click to whichever of its three listener slots were set.
 */
package app.ui.common

import android.content.Context
import app.dialog.core.PromptDialog
import com.jj.scan.starflash.R

/**
 * 相册访问说明弹窗：首次读取/保存相册图片前说明存储权限用途，确定后由调用方申请权限。
 *
 * setMode / setPosition / setSelectedTab pick the text variant; 0 (album) is the only one used.
 */
class AlbumDialog(context: Context) : PromptDialog(context) {

    private var callback: Callback? = null
    private var onItemClick: OnItemClick? = null
    private var onConfirmListener: OnConfirmListener? = null

    init {
        setMode(0)
    }

    fun setMode(mode: Int) {
        setTexts(R.string.u_perm_storage_title, R.string.u_perm_storage_message,
            R.string.u_agree, R.string.u_cancel)
    }

    fun setPosition(position: Int) {
        setMode(position)
    }

    fun setSelectedTab(tab: Int) {
        setMode(tab)
    }

    /**
     * The slots are called in this order: callback, item click, confirm listener. Unset slots are
     * skipped, and setting a slot again replaces its earlier listener.
     */
    override fun onConfirmClick() {
        callback?.onConfirm()
        onItemClick?.onItemClick()
        onConfirmListener?.onConfirm()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    interface Callback {
        fun onConfirm()
    }

    interface OnItemClick {
        fun onItemClick()
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
