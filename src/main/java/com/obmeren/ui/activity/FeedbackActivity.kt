/*
 * Collects a feedback message, an 11-character phone number and a category, then sends them to
 * SimpleFeedbackViewModelSup as a FeedbackRequest. The radio-group listener writes the category
 * code into feedbackType, and the submit handler reads it when it builds the request. The view
 * model answers through feedbackLiveData, and initObserver routes each string it emits to
 * onSubmitResult, which shows it and closes the screen. A separate contact dialog is created on
 * first use, kept in the dialog field, reused on later opens, and copies a fixed text to the
 * clipboard.
 */
package com.obmeren.ui.activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Toast
import com.evrerio.wwqqq.base.BaseMvvmActivity
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleFeedbackViewModelSup
import com.obmeren.ocr.FeedbackRequest
import app.tools.util.PhoneUtils
import app.core.util.DeviceInfo
import app.util2.Navigator
import app.util.core.ToastUtils
import app.util2.getAppVersion as appVersion
import app.core.util.isEmptyText
import kotlinx.android.synthetic.main.activity_feedback.*
import org.jetbrains.anko.backgroundColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseMvvmActivity<SimpleFeedbackViewModelSup>() {

    /**
     * Created lazily by showContactDialog and reused afterwards, so one Dialog instance serves
     * every open.
     */
    private var dialog: Dialog? = null
    /**
     * Category code sent with the request; it starts at 1, the same code the rb_jy button sets, so
     * submitting without touching the group reports that category.
     */
    private var feedbackType: Int = 1

    override fun getLayoutId() = R.layout.activity_feedback

    override fun createViewModel(): SimpleFeedbackViewModelSup {
        // Resolves the view model through Koin with no qualifier and no parameters.
        return getViewModel(SimpleFeedbackViewModelSup::class, null, null)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        Navigator.applyTopInset(this, rl_top)
        Navigator.setLightStatusBar(this, false)
        iv_back.setOnClickListener { onBackClick(it) }
        tv_title.text = "意见反馈"
        tv_title.text = if (intent?.getStringExtra("feedbackTitle").isNullOrEmpty()) {
            "意见反馈"
        } else {
            intent?.getStringExtra("feedbackTitle")
        }

        et_idea.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Uses the untrimmed length, so the toast fires on every change while the raw text
                // is at or above 200, including deletions that leave it there.
                if (et_idea.text.length >= 200) {
                    ToastUtils.showToast("已达到最大输入限制")
                }
                // When the trimmed text is empty, e.g. the field is cleared, the counter shows 0.
                if (!et_idea.text.toString().trim().isNullOrEmpty()) {
                    // The counter counts trimmed characters, so "ab  " shows 2/200 while the limit
                    // check above sees 4.
                    tv_number.text =
                        et_idea.text.toString().trim().length.toString() + "/200"
                } else {
                    tv_number.text = "0/200"
                }
            }

            override fun afterTextChanged(editable: Editable) {}

        })
        et_phone.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable) {}

        })

        // Each branch stores the category code (rb_gz 3, rb_jy 1, rb_ts 2, rb_qt 99) and paints
        // the chosen button with the selected colour and the other three with the normal colour.
        rg_feedback.setOnCheckedChangeListener { radioGroup, position ->
            when (position) {
                R.id.rb_gz -> {
                    feedbackType = 3
                    rb_gz.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_selected)
                    rb_ts.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_jy.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_qt.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                }

                R.id.rb_jy -> {
                    feedbackType = 1
                    rb_jy.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_selected)
                    rb_ts.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_gz.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_qt.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                }

                R.id.rb_ts -> {
                    feedbackType = 2
                    rb_ts.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_selected)
                    rb_jy.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_gz.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_qt.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                }

                R.id.rb_qt -> {
                    feedbackType = 99
                    rb_qt.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_selected)
                    rb_ts.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_jy.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                    rb_gz.backgroundColor =
                        resources.getColor(R.color.l_feedback_tag_normal)
                }
            }
        }

        iv_back.setOnClickListener {
            finish()
        }
        tv_commit.setOnClickListener {
            // The phone check runs first, so a form with both a bad phone and an empty message
            // only shows the invalid-number toast.
            if (et_phone.text.toString().length != 11 || !PhoneUtils.isPhoneNumber(
                    et_phone.text.toString()
                )
            ) {
                ToastUtils.showToast("请输入正确的手机号码")
                return@setOnClickListener
            }
            // Trimming with it <= ' ' strips spaces and control characters, so a message of only
            // whitespace counts as empty.
            if (isEmptyText(et_idea.text.toString().trim { it <= ' ' })
                || isEmptyText(et_phone.text.toString().trim { it <= ' ' })
                || et_phone.text.toString().length != 11
            ) {
                ToastUtils.showToast("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }

            // The message and contact are trimmed the same way as in the checks above, so the
            // stored values match what was validated.
            val request = FeedbackRequest().apply {
                appSource = "xssmC"
                appVersion = appVersion()
                this.deviceId = DeviceInfo.deviceId()
                content = et_idea.text.toString().trim { it <= ' ' }
                contactInformation = et_phone.text.toString().trim { it <= ' ' }
                // The label is needed because inside apply the bare name resolves to the request's
                // own property, and the assignment would copy that property onto itself.
                feedbackType = this@FeedbackActivity.feedbackType
            }
            // No result is handled here; the reply arrives later through feedbackLiveData.
            viewModel.getFeedback(request)
        }
        tv_lxkf.setOnClickListener {
            showContactDialog()
        }
    }

    override fun initListeners() {

    }

    override fun initObserver() {
        viewModel.feedbackLiveData.observe(this) {
            onSubmitResult(it)
        }
    }

    /**
     * Runs for every emitted string, whatever it says, so any reply from the view model ends the
     * screen after showing the toast.
     */
    private fun onSubmitResult(it: String) {
        ToastUtils.showToast(it)
        finish()
    }

    private fun showContactDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.L_ContactDialog)
        }
        // The content view and both click listeners are set again on every open, even when the
        // dialog object is reused.
        dialog!!.setContentView(R.layout.dialog_contact)
        dialog!!.findViewById<View>(R.id.tv_contact_cancel).setOnClickListener { onDialogCancelClick(it) }
        dialog!!.findViewById<View>(R.id.tv_copy_qq).setOnClickListener { onCopyQqClick(it) }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    /**
     * 点击取消
     */
    private fun onDialogCancelClick(v: View) {
        // The dialog field is non-null here because this listener is only attached inside
        // showContactDialog, after the field is assigned.
        dialog!!.dismiss()
    }

    /**
     * 返回
     */
    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * 复制号码
     */
    private fun onCopyQqClick(v: View) {
        // Places a fixed plain-text value on the system clipboard under the label "Label",
        // replacing any current clip. It then confirms with a short toast that uses the
        // application context.
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("Label", "123456789")
        cm.setPrimaryClip(mClipData)
        Toast.makeText(
            application,
            "复制成功",
            Toast.LENGTH_SHORT
        ).show()
    }

}
