package com.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.jj.scan.starflash.R

/**
 * Progress dialog of the album copy: a bar and "current/total".
 */
class ProgressDialog(activity: Activity) : Dialog(activity) {

    private val bar: ProgressBar
    private val text: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.c_dialog_progress)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        bar = findViewById(R.id.pb_progress)
        text = findViewById(R.id.tv_progress)
    }

    /** The dialog itself, for callers that check `dialog.isShowing`. */
    val dialog: Dialog?
        get() = this

    /**
     * The manager is not used; this is the same as show().
     */
    fun show(manager: FragmentManager) {
        show()
    }

    /** Shows [progress] of [total], e.g. 2/5. */
    fun setProgress(progress: Int, total: Int) {
        // max is set first because ProgressBar clamps progress to the current max; the other order
        // would cap it at the old max.
        bar.max = total
        bar.progress = progress
        text.text = "$progress/$total"
    }
}
