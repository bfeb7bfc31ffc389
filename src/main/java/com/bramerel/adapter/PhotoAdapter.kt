package com.bramerel.adapter

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.starflash.R
import com.media.entity.PhotoItem

/**
 * Grid of the in-app album: each picture with a choose mark; taps on the mark (ly_choose) go to
 * the item child click listener.
 */
class PhotoAdapter(private val activity: Activity) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.c_item_photo_album) {

    init {
        // Registering ly_choose sends taps on the mark to the item child click listener instead of
        // the item click listener.
        addChildClickViewIds(R.id.ly_choose)
    }

    /** Chooses only the picture at [position]. */
    fun setSingleChoose(position: Int) {
        // Every row's choice can change, so all rows are rebound. An out-of-range position leaves
        // nothing chosen.
        data.forEachIndexed { index, item -> item.isChoose = index == position }
        notifyDataSetChanged()
    }

    /** Chooses or unchooses the picture at [position]. */
    fun toggleSelect(position: Int) {
        // The position must index the current data, or this throws.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_album_photo))
        // Views are recycled, so the mark's state must be set on every bind.
        holder.getView<ImageView>(R.id.iv_choose).isSelected = item.isChoose
    }
}
