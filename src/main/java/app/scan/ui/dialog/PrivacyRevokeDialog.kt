/*
 * A dialog that asks the user to confirm revoking privacy-policy consent. The sure button calls
 * the listener and then dismisses, and cancel only dismisses.
 */
package app.scan.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.util.core.bindClick
import com.jj.scan.starflash.R
import com.text.span.SpanBuilder

/**
 * 撤回同意隐私政策弹窗
 */
class PrivacyRevokeDialog(context: Context) : ScanDialogBase(context) {

    override fun getLayoutId(): Int = R.layout.dialog_privacy_revoke

    override fun getEnterAnimator(): AnimatorSet? = null
    override fun getExitAnimator(): AnimatorSet? = null

    override fun getWidthRatio(): Float = 0.8f

    override fun setupViews() {
        bindClick(findViewById<TextView>(R.id.tv_sure)) {
            // With no listener set, confirming only dismisses.
            listener?.onConfirm()
            dismiss()
        }
        bindClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }

        // The message is assembled into tv_content from fixed pieces, with the app_name string
        // inserted three times; create is called once, after the last append.
        val str = SpanBuilder.with(findViewById(R.id.tv_content))
        str.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        str.append(context.getString(R.string.app_name))
        str.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        str.append(context.getString(R.string.app_name))
        str.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        str.append(context.getString(R.string.app_name))
        str.append("的服务。确定撤销?")
        str.create()
    }

    /**
     * Only setOnRevokeListener can assign this.
     */
    var listener: OnRevokeListener? = null
        private set

    fun setOnRevokeListener(onClickListen: OnRevokeListener) {
        listener = onClickListen
    }

    interface OnRevokeListener {
        fun onConfirm()
    }
}
