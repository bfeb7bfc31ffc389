package com.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.jj.scan.starflash.R

/**
 * 加载弹窗：转圈 + 文字，可显示 “当前/总数” 进度（布局 u_dialog_loading）。
 *
 * type 1 shows it as a sheet at the bottom of the screen; any other type centres it. The
 * FragmentManager forms of show exist for callers that hold a fragment manager; they show the
 * same dialog.
 */
class LoadingDialog @JvmOverloads constructor(context: Context, type: Int = 0) : Dialog(context) {

    private val textView: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.u_dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (type == 1) window?.setGravity(Gravity.BOTTOM)
        // Outside taps do not close it; Back still cancels, since the dialog stays cancelable.
        setCanceledOnTouchOutside(false)
        textView = findViewById(R.id.u_tv_loading)
    }

    /** The dialog itself, for callers that check `dialog.isShowing`. */
    val dialog: Dialog?
        get() = this

    /**
     * The manager is not used; all three forms just call show().
     */
    fun show(manager: FragmentManager) {
        show()
    }

    fun showDialog(manager: FragmentManager) {
        show()
    }

    fun showFor(manager: FragmentManager) {
        show()
    }

    /** Shows "progress/total", e.g. 3/5. */
    fun setProgress(progress: Int, total: Int) {
        // The string's format takes progress first, then total.
        textView.text = context.getString(R.string.u_loading_progress, progress, total)
    }

    fun updateProgress(progress: Int, total: Int) {
        setProgress(progress, total)
    }

    /** Each new showing starts with the plain loading text. */
    override fun show() {
        // Only a hidden dialog is reset, so calling show() while it is visible keeps the progress
        // text.
        if (!isShowing) textView.setText(R.string.u_loading)
        super.show()
    }
}
