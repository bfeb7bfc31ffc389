/*
 * Handles the confirm button of a dialog by opening LLASSTH for another shot, passing the
 * activity's content and card types.
 */
package com.evrerio.wwqqq.mmeerra

import com.obmeren.app.camera.PhotoEditActivity
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import app.ui.dialog.ConfirmDialog as DialogHelper
import com.jj.scan.starflash.R

/**
 * [DialogHelper.OnConfirmListener] confirm：打开 [LLASSTH]。
 */
internal class OpenCameraCallback(private val activity: PhotoEditActivity) : DialogHelper.OnConfirmListener {
    override fun onConfirm() {
        // The current pager page is saved as replaceIndex only when photos already exist, so a new
        // capture has a slot to replace.
        if (activity.photos != null) {
            activity.replaceIndex = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        }
        val intent = Intent(activity, LLASSTH::class.java)
        intent.putExtra("contentType", activity.contentType).putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1).putExtra("cardType", activity.cardType)
        // The result returns to the activity under request code 600.
        activity.startActivityForResult(intent, 600)
    }
}
