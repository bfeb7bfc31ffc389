/*
 * Shows a bottom-style dialog for a file group with rename, move and delete actions. The
 * constructor's title and a JSON list of FileEntity records fill the header once the view is set
 * up, and refresh or setContent can re-bind them later. Clicks on the three actions report codes
 * to the registered OptionListener, while cancel just dismisses.
 */
package com.valneren.qllssss

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.db.dao.FileEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import com.evrerio.wwqqq.rasstttt.BaseDialogFragment

/**
 * 主要功能:  弹窗
 */
class MoreFoldDialog(mContext: Context, var title: String, var size: String) : BaseDialogFragment() {

    private var listener: OptionListener? = null

    interface OptionListener {
        fun onOptionSelected(option: Int)
    }

    override fun getLayoutId() = R.layout.d_dialog_more_fold

    /**
     * Uses the bottom dialog style, with no title bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.D_BottomDialog)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        setupViews()
    }

    fun refresh(title: String, size: String) {
        bindContent(title, size)
    }

    /**
     * Parses size as a JSON list of FileEntity and shows its count, so two entries display as 2项;
     * before the view exists nothing happens, and a JSON null leaves the size text unchanged.
     */
    fun bindContent(title: String, size: String) {
        view?.findViewById<TextView>(R.id.tv_title)?.run {
            text = title
            val gson = Gson()
            val type = object : TypeToken<List<FileEntity>>() {}.type
            val files: List<FileEntity>? = gson.fromJson(size, type)
            files?.let {
                requireView().findViewById<TextView>(R.id.tv_size).text = "${it.size}项"
            }
        }

    }

    fun setupViews() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        bindContent(title, size)
        // Option codes are 0 rename, 1 move and 2 delete; with no listener set these clicks do
        // nothing.
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener { listener?.onOptionSelected(0) }
        requireView().findViewById<TextView>(R.id.tv_move).setOnClickListener { listener?.onOptionSelected(1) }
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener { listener?.onOptionSelected(2) }

    }

    fun setListener(listener: OptionListener?) {
        this.listener = listener
    }

    fun setOptionListener(listener: OptionListener?) = setListener(listener)

    fun setContent(title: String, size: String) = refresh(title, size)

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
