package app.dialog.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * 通用提示弹窗基类：标题、内容、取消/确定两个按钮（布局 u_dialog_prompt）。
 *
 * Cancel only closes the dialog; confirm runs [onConfirmClick] first and then closes it.
 */
abstract class PromptDialog(context: Context) : Dialog(context) {

    private val titleView: TextView
    private val messageView: TextView
    private val cancelView: TextView
    private val confirmView: TextView

    /**
     * This runs before any subclass init. That is why subclass init blocks can call setTexts with
     * the views already bound.
     */
    init {
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.u_dialog_prompt)
        // A transparent window lets the layout's own background shape show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        titleView = findViewById(R.id.u_tv_title)
        messageView = findViewById(R.id.u_tv_message)
        cancelView = findViewById(R.id.u_tv_cancel)
        confirmView = findViewById(R.id.u_tv_confirm)
        cancelView.setOnClickListener { dismiss() }
        confirmView.setOnClickListener {
            // The hook runs first. If it throws, dismiss is not reached and the dialog stays open.
            onConfirmClick()
            dismiss()
        }
    }

    /** Called when the confirm button is pressed, before the dialog closes. */
    protected abstract fun onConfirmClick()

    /** An empty title hides the title line. */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        // Null or empty text hides the title line.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Sets the body text. */
    fun setMessage(message: CharSequence?) {
        messageView.text = message
    }

    /** Sets title, message and button words from string resources; cancelRes 0 hides cancel. */
    protected fun setTexts(titleRes: Int, messageRes: Int, confirmRes: Int, cancelRes: Int) {
        setTitle(context.getString(titleRes))
        setMessage(context.getString(messageRes))
        confirmView.setText(confirmRes)
        // 0 is not a resource id. It hides cancel and skips setText, which would fail on 0.
        setCancelShown(cancelRes != 0)
        if (cancelRes != 0) cancelView.setText(cancelRes)
    }

    /** Shows or hides the cancel button (a one-button dialog when hidden). */
    protected fun setCancelShown(shown: Boolean) {
        cancelView.visibility = if (shown) View.VISIBLE else View.GONE
        // The divider between the buttons follows the cancel button, so a one-button dialog has
        // none.
        findViewById<View>(R.id.u_v_button_divider).visibility = cancelView.visibility
    }
}
