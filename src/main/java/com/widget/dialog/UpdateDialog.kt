/*
 * Shows an update prompt: onCreate drops the title bar, makes the window transparent and 80% of
 * screen width, then fills in the version and notes. The force flag sets whether the dialog can be
 * cancelled, hides the cancel button, and keeps the dialog open after the update tap.
 */
package com.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * App-update prompt: shows the new version and its notes. "立即更新" opens the download link in
 * the browser. When the update is mandatory ([force]), there is no "以后再说" and the dialog
 * cannot be cancelled.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val force: Boolean
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because requesting a window feature after content
        // is added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide, and the
            // height follows the content.
            val width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
            it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCancelable(!force)
        setCanceledOnTouchOutside(!force)
        findViewById<TextView>(R.id.tv_update_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_update_content).text = versionBody
        val cancel = findViewById<TextView>(R.id.tv_update_cancel)
        cancel.visibility = if (force) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update_now).setOnClickListener {
            // Any exception from the launch, such as when no app handles the link, is swallowed,
            // and the tap goes on to the dismiss check.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            } catch (_: Exception) {
            }
            if (!force) dismiss()
        }
    }
}
