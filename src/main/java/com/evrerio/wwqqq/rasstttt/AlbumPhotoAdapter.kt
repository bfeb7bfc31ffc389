package com.evrerio.wwqqq.rasstttt

import android.content.Context
import android.widget.ImageView
import app.album.core.model.AlbumPhoto
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.starflash.R

class AlbumPhotoAdapter(var mcontext: Context) : BaseQuickAdapter<AlbumPhoto, BaseViewHolder>(2131427453) {

    init {
        // Child clicks on this view id are passed to the adapter's child click listener.
        addChildClickViewIds(2131230988)
    }

    // 切换选中状态
    fun toggleSelected(position: Int) {
        // Flips the item in place and redraws only that row; the position must be within the data
        // list.
        data[position].setSelected(!data[position].isSelected)
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: AlbumPhoto) {
        val ivFlag = holder.getView<ImageView>(R.id.iv_flag)
        Glide.with(mcontext).load(item.getImageUrl()).into(ivFlag)

        // The icon on view 2131230988 follows the item's selected flag.
        if(item.isSelected)
            holder.setImageResource(2131230988, 2131492867)
        else
            holder.setImageResource(2131230988, 2131493073)
    }
}
