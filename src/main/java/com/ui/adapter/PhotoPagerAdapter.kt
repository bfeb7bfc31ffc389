package com.ui.adapter

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.starflash.R

/**
 * Pages of the photo edit pager: one picture per page, loaded from its path.
 */
class PhotoPagerAdapter(private val activity: Activity) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.c_item_photo_pager) {

    /**
     * Shows [list] itself (not a copy), so that pages written into it in place show after a
     * notify call.
     */
    fun setList(list: MutableList<String>?) {
        setNewInstance(list)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // Glide is tied to the activity's lifecycle, so loads for these pages stop when the
        // activity is destroyed.
        Glide.with(activity).load(item).into(holder.getView<ImageView>(R.id.iv_page))
    }
}
