/*
 * Shows two wheel pickers of language pairs and reports the chosen source and target through a
 * listener when confirm is pressed. setupPickers runs from initView once the view exists; it fills
 * both lists from buildLanguages and drops the auto entry from the target list. It also records
 * each wheel's selected index into formIndex and toIndex. Cancel and the down arrow only dismiss;
 * confirm reads both lists at the recorded indexes, calls the listener if one is set, then
 * dismisses.
 */
package com.evrerio.wwqqq.rasstttt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jj.scan.starflash.R
import com.obmeren.ocr.LLASSVI

/**
 * 语言选择弹框
 */
class LanguageDialog() : BaseDialogFragment() {

    /**
     * Ignores its argument and delegates to the no-argument constructor, which the fragment
     * framework needs to recreate the dialog.
     */
    constructor(mContext: FragmentActivity) : this()

    var listener: OnLanguagesSelectedListener? = null
    var formItems: MutableList<LLASSVI> = ArrayList()
    var toItems: MutableList<LLASSVI> = ArrayList()
    /**
     * If a wheel never fires its listener, index 1 is used: the auto entry in the source list and
     * the English entry in the target list.
     */
    var formIndex: Int = 1
    var toIndex: Int = 1

    /**
     * 语言选择回调
     */
    interface OnLanguagesSelectedListener {
        /**
         * 同意事件回调
         */
        fun onLanguagesSelected(fromCode: String, toCode: String, fromName:String,toName:String)
    }


    fun buildLanguages(): List<LLASSVI> {

        val languages = ArrayList<LLASSVI>()
        // Blank pairs sit at index 0 and at the end, so real entries occupy indexes 1 to 20 of the
        // 22.
        languages.add(LLASSVI("", ""))
        languages.add(LLASSVI("自动检测", "auto"))
        languages.add(LLASSVI("英语", "en"))
        languages.add(LLASSVI("中文", "zh"))
        languages.add(LLASSVI("日语", "jp"))
        languages.add(LLASSVI("韩语", "kor"))
        languages.add(LLASSVI("葡萄牙语", "pt"))
        languages.add(LLASSVI("法语", "fra"))
        languages.add(LLASSVI("德语", "de"))
        languages.add(LLASSVI("意大利语", "it"))
        languages.add(LLASSVI("西班牙", "spa"))
        languages.add(LLASSVI("俄语", "ru"))
        languages.add(LLASSVI("荷兰语", "nl"))
        languages.add(LLASSVI("马来语", "may"))
        languages.add(LLASSVI("瑞典语", "swe"))
        languages.add(LLASSVI("印尼语", "id"))
        languages.add(LLASSVI("波兰语", "pl"))
        languages.add(LLASSVI("罗马尼亚语", "rom"))
        languages.add(LLASSVI("土耳其语", "tr"))
        languages.add(LLASSVI("希腊语", "el"))
        languages.add(LLASSVI("匈牙利语", "hu"))
        languages.add(LLASSVI("", ""))
        return languages
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        setupPickers()
    }

    fun setupPickers() {
        // Fresh lists on each call keep repeated setup from appending duplicates.
        formItems = ArrayList<LLASSVI>()
        toItems = ArrayList<LLASSVI>()

        // 使用自定义的数据源
        val languages: List<LLASSVI> = buildLanguages()

        // 第一个选择器
        val picker1: LLASSTB = requireView().findViewById(R.id.ry_form)
        picker1.setSelectedTextColor(picker1.resources.getColor(R.color.colorAccent))
        formItems.addAll(languages)
        picker1.setItems(formItems)

        // 第二个选择器
        val picker2: LLASSTB = requireView().findViewById(R.id.ry_to)
        picker2.setSelectedTextColor(picker2.resources.getColor(R.color.colorAccent))

        toItems.addAll(languages)
        // Index 1 is the auto entry, so the target list runs blank, English, and onward, and the
        // two lists' indexes no longer line up.
        toItems.removeAt(1)

        picker2.setItems(toItems)



        // 监听选择事件
        requireView().findViewById<LLASSTB>(R.id.ry_form).setOnWheelViewListener { selectedIndex, _ ->
            // 处理第一个选择器的选择事件
            formIndex = selectedIndex
        }

        requireView().findViewById<LLASSTB>(R.id.ry_to).setOnWheelViewListener { selectedIndex, _ ->
            // 处理第二个选择器的选择事件
            toIndex = selectedIndex
        }


        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener{
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener{
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener{
            listener?.let {
                // The guard only checks that both lists are non-empty. The listener receives each
                // side's lable first and its content second.
                if(formItems.size > 0 && toItems.size > 0) {
                    it.onLanguagesSelected(
                        formItems[formIndex].lable,
                        toItems[toIndex].lable,
                        formItems[formIndex].content,
                        toItems[toIndex].content
                        )
                }
            }
            // Runs whether or not a listener is set.
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.dialog_language

}
