package app.consent.view.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.ext.WebActivity
import com.jj.scan.starflash.R

/**
 * The privacy consent dialog of the first launch: it cannot be dismissed by the back key or an
 * outside tap; "agree" and "disagree" close it and tell the [Listener]. The two agreement names
 * in the text open their pages.
 */
object ConsentDialog {

    /**
     * The user's answer.
     */
    abstract class Listener {
        abstract fun onAgree()
        abstract fun onDisagree()
    }

    /** Shows the dialog over [activity] and returns it. */
    @JvmStatic
    fun show(activity: Activity, listener: Listener): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_consent)
        // Neither the back key nor an outside tap closes it, so the user has to press agree or
        // disagree.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // A transparent window lets the layout's own background shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is 85% of the screen, e.g. 1080 px gives 918 px.
        dialog.window?.setLayout(
            (activity.resources.displayMetrics.widthPixels * 0.85f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val content = dialog.findViewById<TextView>(R.id.tv_consent_content)
        content.text = buildContent(activity)
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        content.movementMethod = LinkMovementMethod.getInstance()

        dialog.findViewById<TextView>(R.id.tv_consent_agree).setOnClickListener {
            // The dialog is closed before the listener runs.
            dialog.dismiss()
            listener.onAgree()
        }
        dialog.findViewById<TextView>(R.id.tv_consent_disagree).setOnClickListener {
            dialog.dismiss()
            listener.onDisagree()
        }
        dialog.show()
        return dialog
    }

    /**
     * The consent text with the user agreement and the privacy policy as links.
     */
    private fun buildContent(activity: Activity): CharSequence {
        val userTitle = activity.getString(R.string.s_user_agreement)
        val privacyTitle = activity.getString(R.string.s_privacy_policy)
        val text = SpannableStringBuilder(activity.getString(R.string.s_consent_content_start))
        appendLink(activity, text, userTitle, "user_agreement")
        text.append(activity.getString(R.string.s_consent_content_and))
        appendLink(activity, text, privacyTitle, "privacy_agreement")
        text.append(activity.getString(R.string.s_consent_content_end))
        return text
    }

    private fun appendLink(activity: Activity, text: SpannableStringBuilder, title: String, key: String) {
        // start is taken before appending, so the link covers the brackets as well as the title.
        val start = text.length
        text.append("《").append(title).append("》")
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(activity, key, title, 1)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Link colour is the accent colour, with no underline.
                ds.color = activity.resources.getColor(R.color.colorAccent)
                ds.isUnderlineText = false
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
