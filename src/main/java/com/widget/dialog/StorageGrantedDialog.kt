/*
 * Shows a title-less notice at 80% of the screen width over a transparent window; its one button
 * dismisses it.
 */
package com.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * Notice shown on the settings screen once the file-storage permission has been granted; "确定"
 * closes it.
 */
class StorageGrantedDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_scan)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // On a 1080-pixel-wide screen, this width is 864 pixels.
            val width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
            it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<TextView>(R.id.tv_scan_ok).setOnClickListener { dismiss() }
    }
}
