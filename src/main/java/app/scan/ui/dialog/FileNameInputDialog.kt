/*
 * A reusable input sheet for naming a new folder, renaming, or entering watermark text. The title
 * picks both the length limit and how an empty entry is handled. setupViews wires the cancel and
 * confirm buttons, then calls setData, which stores title, hint and content, applies the length
 * filter and fills the views. Confirming hands the trimmed text to the listener.
 */
package app.scan.ui.dialog

import android.app.Activity
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import app.util.core.ToastUtils
import app.util.core.ClickHelper as ViewClickHelper
import com.jj.scan.starflash.R

/**
 * 通用文本输入弹窗
 * 可复用于：重命名文件/文件夹、新建文件夹、添加水印
 */
class FileNameInputDialog(
    activity: Activity,
    title: String,
    private var hint: String? = null,
    private var content: String? = null
) : ScanSheetDialogBase(activity) {
    /**
     * Can be read from outside but only set through the setter methods below.
     */
    var listener: OnInputListener? = null
        private set

    private val layoutRes = R.layout.dialog_file_name_input

    /**
     * setData can replace this, so the limit and empty-input checks follow the latest title, not
     * only the constructor one.
     */
    private var title: String? = title

    override fun getLayoutId(): Int = layoutRes

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }

        val confirmBtn = findViewById<TextView>(R.id.tv_confirm)
        ViewClickHelper.bindClick(confirmBtn, object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                // With no listener set, confirming does nothing and the sheet stays open.
                val inputListener = listener ?: return
                // Trimmed, so input of only spaces counts as empty.
                val input = findViewById<android.widget.EditText>(R.id.tv_content).text.toString().trim()
                when {
                    input.isEmpty() -> {
                        when {
                            // New-folder and rename/file-name titles reject empty input with a
                            // toast and keep the sheet open; any other title except watermark
                            // ignores the tap.
                            title?.contains("新建文件夹") == true -> ToastUtils.show("文件夹名称不能为空")
                            title?.contains("重命名") == true || title?.contains("文件名") == true -> ToastUtils.show("文件名称不能为空")
                            // Watermark titles accept empty input and pass an empty string to the
                            // listener.
                            title?.contains("添加水印") == true -> {
                                dismiss()
                                inputListener.onInput(findViewById<android.widget.EditText>(R.id.tv_content).text.toString().trim())
                                findViewById<android.widget.EditText>(R.id.tv_content).setText("")
                            }
                        }
                    }

                    else -> {
                        // Dismisses first, then reads the field and calls the listener, then
                        // clears the field so a reused dialog opens empty.
                        dismiss()
                        inputListener.onInput(findViewById<android.widget.EditText>(R.id.tv_content).text.toString().trim())
                        findViewById<android.widget.EditText>(R.id.tv_content).setText("")
                    }
                }
            }
        })

        // Runs last so the constructor's title, hint and content reach the views and the filter.
        setData(title, hint, content)
    }

    override fun getEnterAnimator(): Nothing? = null
    override fun getExitAnimator(): Nothing? = null

    override fun getWidthRatio(): Float = 0.8f

    fun setOnInputListener(onClickListen: OnInputListener) {
        listener = onClickListen
    }

    /** The setter under the name some callers use. */
    @JvmName("setInputListener")
    fun setListener(onClickListen: OnInputListener) = setOnInputListener(onClickListen)

    /** The setter for callers that implement OnConfirmListener. */
    fun setOnConfirmListener(onClickListen: OnConfirmListener) = setOnInputListener(onClickListen)

    /**
     * Every argument defaults to null; a null still overwrites the stored field but leaves its
     * view unchanged.
     */
    fun setData(title: String? = null, hint: String? = null, content: String? = null) {
        this.title = title
        this.hint = hint
        this.content = content
        // Called after this.title is stored because the limit is chosen from it.
        applyInputFilter()
        if (title != null) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        if (hint != null) {
            findViewById<EditText>(R.id.tv_content).hint = hint
        }
        if (content != null) {
            findViewById<EditText>(R.id.tv_content).setText(content)
            // Puts the cursor after the prefilled text.
            findViewById<EditText>(R.id.tv_content).setSelection(content.length)
        }
    }

    /**
     * Replaces any existing filters: watermark titles allow 30 characters, new-folder titles 8,
     * and all others 25. Watermark is checked first, so a title containing both phrases gets 30.
     */
    fun applyInputFilter() {
        when {
            title?.contains("添加水印") == true -> {
                findViewById<android.widget.EditText>(R.id.tv_content).filters =
                    arrayOf(InputFilter.LengthFilter(30))
            }
            title?.contains("新建文件夹") == true -> {
                findViewById<android.widget.EditText>(R.id.tv_content).filters =
                    arrayOf(InputFilter.LengthFilter(8))
            }
            else -> {
                findViewById<android.widget.EditText>(R.id.tv_content).filters =
                    arrayOf(InputFilter.LengthFilter(25))
            }
        }
    }

    interface OnInputListener {
        fun onInput(text: String)
    }

    /** An OnInputListener whose callback is named onConfirm. */
    interface OnConfirmListener : OnInputListener {
        fun onConfirm(text: String)
        /**
         * Implementers write only onConfirm; onInput forwards to it.
         */
        override fun onInput(text: String) = onConfirm(text)
    }
}
