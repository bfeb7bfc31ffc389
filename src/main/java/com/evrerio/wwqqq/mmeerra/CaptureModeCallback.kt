/*
 * Handles the confirm action of a dialog according to its mode. Mode 4 closes the activity. Any
 * other mode first restarts the camera and then either applies the given content type (mode 0),
 * switches to multi-shot controls (mode 3 when the current content type is 1), or shows a toast
 * naming single-shot or multi-shot capture.
 */
package com.evrerio.wwqqq.mmeerra

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import com.jj.scan.starflash.R

import app.util.core.ToastUtils

import app.ui.dialog.ConfirmDialog

class CaptureModeCallback(private val mode: Int, private val activity: LLASSTH, private val contentType: Int) : ConfirmDialog.Runner {
    override fun run() {
        // Mode 4 leaves the screen; the other modes switch the capture mode
        if (mode == 4) {
            activity.finish()
        } else {
            LLASSTH.restartCamera(activity)
            // This branch runs when mode is 0 or the current content type is 1, so mode 1 with
            // content type 1 does nothing more.
            if (mode == 0 || LLASSTH.getContentType(activity) == 1) {
                if (mode == 0) {
                    LLASSTH.setRecognizedCount(activity, contentType)
                    LLASSTH.setContentType(activity, contentType)
                    LLASSTH.updateCounter(activity, contentType)
                } else if (mode == 3) {
                    (activity.findViewById(R.id.rb_take_more) as RadioButton).setSelected(true)
                    (activity.findViewById(R.id.ly_camera) as LinearLayout).setVisibility(View.GONE)
                }
            } else {
                // Reached only when mode is not 0 and the content type is not 1: mode 1 shows the
                // single-shot toast, and modes 2 or 3 show the multi-shot toast.
                ToastUtils.show(if (mode == 1) "启用单张拍摄" else "启用多张拍摄")
            }
        }
    }
}
