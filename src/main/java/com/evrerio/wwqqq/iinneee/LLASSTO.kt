/*
 * Shows the first image of a Photo passed in the intent under "photos", loaded by Glide into the
 * result view, and closes on back tap. Each time initData runs it also stores true under the
 * "isFirst" and "isFirst2" keys through CoreMmkvUtils. The Koin view model is created, but no
 * observer or listener here uses it.
 */
package com.evrerio.wwqqq.iinneee

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util2.Navigator
import com.androidx.utilcode.CoreMmkvUtils
import com.evrerio.wwqqq.base.BaseMvvmActivity
import com.data.bean.Photo
import com.bumptech.glide.Glide
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LLASSTO : BaseMvvmActivity<SimpleCameraViewModel>() {
    /**
     * Stays null when the intent has no "photos" extra, and then the image view keeps its layout
     * default.
     */
    private var photo: Photo? = null


    override fun getLayoutId(): Int = R.layout.activity_translation_result


    override fun initListeners() {}

    override fun initData(bundle: Bundle?) {
        // Both flags are written first, whether or not a photo arrived.
        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("isFirst2", true)
        //适配状态栏
        Navigator.instance.applyStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        photo = intent?.getParcelableExtra("photos")
        if (photo != null) {
            // Only the first URL from imageUrls() is loaded.
            Glide.with(this)
                .load(photo!!.imageUrls()[0])
                .into(findViewById<ImageView>(R.id.iv_translation_content))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClicked)
    }

    override fun initObserver() {}

    override fun createViewModel(): SimpleCameraViewModel {
        // Koin's getViewModel resolves the view model scoped to this activity.
        return getViewModel(SimpleCameraViewModel::class)
    }

    private fun onBackClicked(v: View) {
        finish()
    }
}
