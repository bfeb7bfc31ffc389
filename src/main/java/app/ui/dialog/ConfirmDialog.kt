package app.ui.dialog

import android.content.Context
import app.dialog.core.PromptDialog
import com.jj.scan.starflash.R

/**
 * 通用确认弹窗：标题、内容、取消/确定。
 *
 * [showCancel] false leaves only the confirm button. The (context, type) form is the account
 * cancellation dialog: type 0 warns before deleting the account, type 1 is the final confirm.
 */
class ConfirmDialog @JvmOverloads constructor(
    context: Context,
    title: String?,
    content: String?,
    showCancel: Boolean = true
) : PromptDialog(context) {

    private var onConfirmListener: OnConfirmListener? = null
    private var confirmListener: ConfirmListener? = null

    init {
        setTitle(title)
        setMessage(content)
        setCancelShown(showCancel)
    }

    /**
     * This starts from the null title and message of the main constructor, then replaces all four
     * texts. Any type other than 0 gives the final-confirm texts.
     */
    constructor(context: Context, type: Int) : this(context, null, null) {
        if (type == 0) {
            setTexts(R.string.u_delete_account_title, R.string.u_delete_account_message,
                R.string.u_confirm, R.string.u_cancel)
        } else {
            setTexts(R.string.u_cancel_account_title, R.string.u_cancel_account_message,
                R.string.u_confirm, R.string.u_cancel)
        }
    }

    /**
     * Both methods of one OnConfirmListener run, onConfirm before onClick, then the delete
     * listener runs. Each unset listener is skipped.
     */
    override fun onConfirmClick() {
        onConfirmListener?.onConfirm()
        onConfirmListener?.onClick()
        confirmListener?.confirmDelete()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    /**
     * This fills the same slot as setOnConfirmListener, so the later of the two calls wins.
     */
    fun setListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    fun setConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    fun setTitleText(title: String) {
        setTitle(title)
    }

    fun setContentText(content: String) {
        setMessage(content)
    }

    fun setContent(content: String) {
        setMessage(content)
    }

    /** Confirm callback; callers override whichever of the two they use. */
    interface OnConfirmListener {
        fun onConfirm() {}
        fun onClick() {}
    }

    /** Confirm callback of the delete dialogs. */
    interface ConfirmListener {
        fun confirmDelete()
    }

    /** Action run after a confirm. */
    interface Runner {
        fun run()
    }

    /** Action run after a confirm (no-op form). */
    interface Action {
        fun run()
    }
}
