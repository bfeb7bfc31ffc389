/*
 * Binds album photos into a list: Glide loads each image into iv_flag and iv_selector shows a
 * selected or unselected icon. toggleSelected flips one item's flag and redraws just that row.
 */
package com.evrerio.wwqqq.rasstttt

import android.content.Context
import android.widget.ImageView
import app.album.core.model.AlbumPhoto
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.starflash.R

class AlbumPhotoAdapter(var mcontext: Context) : BaseQuickAdapter<AlbumPhoto, BaseViewHolder>(R.layout.item_album_photo) {

    /**
     * Registers iv_selector for child clicks so the adapter's item-child-click listener receives
     * taps on the selector icon.
     */
    init {
        addChildClickViewIds(R.id.iv_selector)
    }

    // 切换选中状态
    fun toggleSelected(position: Int) {
        // notifyItemChanged reruns convert for this position, which swaps the icon.
        data[position].setSelected(!data[position].isSelected)
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: AlbumPhoto) {
        val ivFlag = holder.getView<ImageView>(R.id.iv_flag)
        Glide.with(mcontext).load(item.getImageUrl()).into(ivFlag)

        // The icon on view iv_selector follows the item's selected flag.
        if(item.isSelected)
            holder.setImageResource(R.id.iv_selector, R.mipmap.at_photo_selected)
        else
            holder.setImageResource(R.id.iv_selector, R.mipmap.at_photo_unselected)
    }
}
