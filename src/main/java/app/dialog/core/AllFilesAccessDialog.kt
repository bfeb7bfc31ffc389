package app.dialog.core

import android.content.Context
import com.jj.scan.starflash.R

/**
 * “所有文件访问权限”说明弹窗（type 0），确定后由调用方打开系统的授权页。
 */
class AllFilesAccessDialog(context: Context) : PromptDialog(context) {

    private var listener: (() -> Unit)? = null

    init {
        // The texts are set at construction, so the dialog is ready to show.
        setType(0)
    }

    /** Only type 0 (all files access) is known; it is the only text. */
    fun setType(type: Int) {
        setTexts(R.string.u_all_files_title, R.string.u_all_files_message,
            R.string.u_go_open, R.string.u_cancel)
    }

    /**
     * Runs before PromptDialog closes the dialog. With no listener set, confirm only closes.
     */
    override fun onConfirmClick() {
        listener?.invoke()
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        this.listener = listener
    }
}
