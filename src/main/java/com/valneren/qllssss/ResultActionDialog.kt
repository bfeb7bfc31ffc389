/*
 * Shows recognized text results one at a time in an editable field, with copy, share, an
 * image-check toggle and photo navigation, and reports the user's choices to a
 * ResultActionListener through integer action codes. initView calls setupListeners once the view
 * exists. setupListeners fills the field from the first result and wires each control; when there
 * is more than one result it also shows the position label and calls updateNavButtons.
 * currentIndex is the shared state: the navigation handlers move it, updateNavButtons sets the
 * arrows from it, and the text watcher stores edits into the result it points at, so the results
 * list is changed in place.
 */
package com.valneren.qllssss

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jj.scan.starflash.R
import com.obmeren.ocr.WordsResultBean

import app.util.tools.ViewUtils
import app.util.core.ToastUtils
import lib.tools.core.file.FileUtil
import com.evrerio.wwqqq.rasstttt.BaseDialogFragment

/**
 * Takes the activity, which is used for the clipboard service and for sharing, and the results to
 * show; null results skip filling the field, navigation and the write-back of edits.
 */
class ResultActionDialog(val activity: Activity, val results: List<WordsResultBean>?) : BaseDialogFragment() {
    /**
     * One-based position of the shown result; the label and field read results[currentIndex - 1],
     * so it must stay within 1..results.size, e.g. the second of three shows "2/3".
     */
    private var currentIndex: Int = 1
    // Action codes: 0 back, 1 complete, 3 previous photo, 4 next photo
    interface ResultActionListener {
        fun onAction(type: Int)
    }
    /**
     * Null is allowed: back clicks then do nothing, navigation still moves locally, and complete
     * neither reports nor dismisses.
     */
    var listener: ResultActionListener? = null

    fun setResultActionListener(listener: ResultActionListener) {
        this.listener = listener
    }

    /**
     * The layout; it must hold every view id looked up below, or the
     * non-null assertions throw.
     */
    override fun getLayoutId(): Int =  R.layout.c_dialog_result_action

    /**
     * Calls setupListeners after the base setup, when view is available, since every lookup there
     * asserts that view is non-null.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        setupListeners()
    }

    @SuppressLint("SuspiciousIndentation")
    fun setupListeners() {
        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            listener?.onAction(0)
        }
        results?.let {
            // An empty, non-null results list leaves the text field empty.
            if (results.isNotEmpty()) view!!.findViewById<EditText>(R.id.et_content).setText(results[currentIndex - 1].words)
            // A single result gets no position label or arrow update; three results start at "1/3"
            // with the back arrow disabled.
            if (results.size > 1) {
                view!!.findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${results.size}"
                updateNavButtons()
            }
            view!!.findViewById<TextView>(R.id.tv_photo_number).isSelected = false
            // Each click flips the selected state; when selected, the label and end icon change
            // and ly_content is hidden, and the next click restores both.
            view!!.findViewById<TextView>(R.id.tv_check_photo).setOnClickListener {
                view!!.findViewById<TextView>(R.id.tv_check_photo).isSelected = !view!!.findViewById<TextView>(R.id.tv_check_photo).isSelected
                if (view!!.findViewById<TextView>(R.id.tv_check_photo).isSelected){
                    view!!.findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null,null,resources!!.getDrawable(R.mipmap.c_check_open),null)
                    view!!.findViewById<TextView>(R.id.tv_check_photo).text = "隐藏图片"
                    view!!.findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE
                    ViewUtils.updateView(view!!.findViewById<TextView>(R.id.tv_check_photo))

                }else{
                    view!!.findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null,null,resources!!.getDrawable(R.mipmap.c_check_close),null)
                    view!!.findViewById<TextView>(R.id.tv_check_photo).text = "校验图片"
                    view!!.findViewById<LinearLayout>(R.id.ly_content).visibility = View.VISIBLE
                }
            }
            view!!.findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
                // updateNavButtons disables this arrow at position 1, which keeps the index from
                // reaching 0; changing the index before setText makes the text watcher store the
                // loaded text into the entry now shown rather than the one just left.
                currentIndex--
                view!!.findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${results.size}"
                view!!.findViewById<EditText>(R.id.et_content).setText(results[currentIndex - 1].words)
                updateNavButtons()
                listener?.onAction(3)
            }
            view!!.findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
                // Disabled at the last position, so the index stays in range; going from 2 of 3
                // moves to "3/3" and turns the next arrow off.
                currentIndex++
                view!!.findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${results.size}"
                view!!.findViewById<EditText>(R.id.et_content).setText(results[currentIndex - 1].words)
                updateNavButtons()
                listener?.onAction(4)
            }
        }

        view!!.findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            // Copies the field's trimmed text, not the stored result, as a labeled plain-text clip
            // and confirms with a toast.
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("文字提取", view!!.findViewById<EditText>(R.id.et_content).text.toString().trim())
            clipboard.setPrimaryClip(clip)
            ToastUtils.show("复制成功")
        }

        view!!.findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // Shares the same trimmed field text through the activity.
            FileUtil.shareText(activity,view!!.findViewById<EditText>(R.id.et_content).text.toString().trim())
        }
        view!!.findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener {
            // Reports completion and closes only when a listener is set.
            listener?.let {
                it.onAction(1)
                dismiss()
            }
        }
        // Added after the initial setText, so filling the field from the first result does not
        // trigger a write-back.
        view!!.findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit, including the setText calls made during navigation, writes the trimmed
            // text back into the current result. With no results (null or empty) the text is kept
            // only in the field.
            override fun afterTextChanged(s: Editable?) {
               // getOrNull keeps an empty list or an out-of-range index from throwing.
               results?.getOrNull(currentIndex - 1)?.words = s.toString().trim()
            }
        }
        )
    }

    /**
     * Sets arrow states and icons from currentIndex: the first position disables back, the last
     * disables next, and anything between enables both. The 1 branch is tested first, so a single
     * result would disable only back. The results!! assertion holds on every shown call path,
     * since each one runs inside results?.let.
     */
    fun updateNavButtons() {
        when (currentIndex) {
            1 -> {
                view!!.findViewById<ImageView>(R.id.iv_back_photo).apply {
                    isEnabled = false
                    setImageResource(R.mipmap.c_arrow_back_off)
                }
                view!!.findViewById<ImageView>(R.id.iv_next_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.c_arrow_next_on)
                }
            }
            results!!.size -> {
                view!!.findViewById<ImageView>(R.id.iv_back_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.c_arrow_back_on)
                }
                view!!.findViewById<ImageView>(R.id.iv_next_photo).apply {
                    isEnabled = false
                    setImageResource(R.mipmap.c_arrow_next_off)
                }
            }
            else -> {
                view!!.findViewById<ImageView>(R.id.iv_back_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.c_arrow_back_on)
                }
                view!!.findViewById<ImageView>(R.id.iv_next_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.c_arrow_next_on)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
