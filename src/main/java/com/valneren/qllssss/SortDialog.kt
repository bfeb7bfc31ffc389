/*
 * Presents a bottom sheet of sort choices and passes the chosen RadioButton's view id to a
 * SortSelectListener before closing. onCreate applies the bottom dialog style, and initView wires
 * the buttons once the view exists. A click on a choice reports and dismisses only when a listener
 * is set, while cancel always dismisses. selectDefaultSort, also reached through setReset, works
 * on the view, so it has an effect only after the view has been created.
 */
package com.valneren.qllssss

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.evrerio.wwqqq.rasstttt.BaseDialogFragment

import com.jj.scan.starflash.R

class SortDialog(mContext: Context) : BaseDialogFragment() {

    interface SortSelectListener {
        fun onSortSelected(type: Int)
    }

    /**
     * When null, choice clicks neither report nor dismiss; only cancel still closes the dialog.
     */
    var listener: SortSelectListener? = null
    override fun getLayoutId(): Int  = R.layout.d_dialog_sort
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the no-title bottom style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.D_BottomDialog)
    }

    /**
     * Uses view?. so a call before the view exists, or with false, changes nothing; it never
     * unchecks a button.
     */
    fun selectDefaultSort(select:Boolean){
        if(select){
            view?.findViewById<RadioButton>(R.id.rv_sort_creat)?.isChecked = true
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        setupListeners()
    }



    fun setupListeners() {
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<RadioButton>(R.id.rv_sort_creat).setOnClickListener {
            listener?.let {
                // Passes the button's view id, not an index, so the listener must compare against
                // these R.id values; each choice below follows the same pattern.
                it.onSortSelected(view!!.findViewById<RadioButton>(R.id.rv_sort_creat).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_creat_u).setOnClickListener {
            listener?.let {
                it.onSortSelected(view!!.findViewById<RadioButton>(R.id.rv_sort_creat_u).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_update_u).setOnClickListener {
            listener?.let {
                it.onSortSelected(view!!.findViewById<RadioButton>(R.id.rv_sort_update_u).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_update).setOnClickListener {
            listener?.let {
                it.onSortSelected(view!!.findViewById<RadioButton>(R.id.rv_sort_update).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rb_sort_a).setOnClickListener {
            listener?.let {
                it.onSortSelected(view!!.findViewById<RadioButton>(R.id.rb_sort_a).id)
                dismiss()
            }
        }
        view!!.findViewById<RadioButton>(R.id.rb_sort_z).setOnClickListener {
            listener?.let {
                it.onSortSelected(view!!.findViewById<RadioButton>(R.id.rb_sort_z).id)
                dismiss()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener property already generates a JVM setListener with the same signature, so this
     * method is renamed to setSortListener for Java to avoid the clash.
     */
    @JvmName("setSortListener")
    fun setListener(listener: SortSelectListener?) {
        this.listener = listener
    }

    /** Checks the default order (created, newest first) when reset is true. */
    fun setReset(reset: Boolean) = selectDefaultSort(reset)

    /** Shows the dialog; the tag is not used. */
    fun showDialog(fragmentManager: FragmentManager, tag: String) = showDialog(fragmentManager)
}
