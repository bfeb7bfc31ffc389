/*
 * Binds PhotoItem records to a multi-type list: type 1 rows load the item's image path into a
 * preview with Glide and show a radio or radio_select icon, type 2 rows collapse their ad
 * container, and other types bind nothing. Selection lives in two position-keyed maps that the
 * host writes through setChecked, setSelected and clearSelections. None of these methods notifies
 * the adapter, so an icon only changes once its row is bound again.
 */
package com.evrerio.wwqqq.kkkssa.caamm

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.starflash.R

import com.media.entity.PhotoItem

/**
 * Item types 1, 2 and 4 map to effect, ad and empty layouts; any other type value has no
 * registered layout. The mode argument becomes the display mode and decides which selection map
 * drives the checkbox.
 */
class DisplayStyleAdapter(context: Context, list: MutableList<PhotoItem>?, mode: Int) :
    BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder>(
        list
    ) {
    /**
     * Stays 3 until init copies the constructor mode into it; only the value 17 changes what
     * convert does.
     */
    private var displayMode: Int = 3
    /**
     * Keyed by adapter position and read only in mode 17; a position with no entry is shown the
     * same as one mapped to false.
     */
    private val checkedPositions: MutableMap<Int, Boolean>
    private val selectedPositions: MutableMap<Int, Boolean>

    init {
        checkedPositions = LinkedHashMap()
        selectedPositions = LinkedHashMap()
        addItemType(1, R.layout.item_display_effect)
        addItemType(2, R.layout.item_display_ad)
        addItemType(4, R.layout.item_empty)
        // Registers these view ids with the child-click listener that the host sets, so taps on
        // them can be handled per position.
        addChildClickViewIds(R.id.display_iv_preview)
        addChildClickViewIds(R.id.display_fl_check)
        addChildClickViewIds(R.id.item_camera, R.id.item_select)
        displayMode = mode
    }

    /**
     * 清除选择状态
     */
    fun clearSelections() {
        // Empties both maps, so every row reads as unselected the next time it binds, whichever
        // mode is active.
        selectedPositions.clear()
        checkedPositions.clear()
    }

    /**
     * 设置选中状态
     *
     * @param position 位置
     * @param selected 是否选中
     */
    fun setChecked(position: Int, selected: Boolean) {
        checkedPositions[position] = selected
    }

    /**
     * 设置选中状态
     *
     * @param position 位置
     * @param selected 是否选中
     */
    fun setSelected(position: Int, selected: Boolean) {
        selectedPositions[position] = selected
    }


    override fun convert(viewHolder: BaseViewHolder, item: PhotoItem) {
        when (viewHolder.itemViewType) {
            1 -> {
                val requestOptions: RequestOptions = RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)
                // The same drawable serves as placeholder and error image, so a missing or
                // unreadable path still shows a picture instead of an empty view.
                Glide.with(context).load(item.getImagePath()).apply(requestOptions).into(
                    viewHolder.getView<ImageView>(
                        R.id.display_iv_preview
                    )
                )
                val imageView = viewHolder.getView<ImageView>(R.id.iv_checkbox)
                // 模式 17 使用 checkedPositions，其余模式使用 selectedPositions
                if (displayMode != 17) {
                    // With no entries at all, the row gets the plain radio icon without entering
                    // the loop.
                    if (selectedPositions.size == 0) {
                        Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio))
                            .into(imageView)
                    } else {
                        // Every pass repeats the same lookup for this holder's position, so only
                        // that entry decides the icon: for {3=true}, the row at position 3 gets
                        // radio_select and the row at position 5 gets radio.
                        for ((_, value) in selectedPositions) {
                            if (!selectedPositions.containsKey(viewHolder.adapterPosition)) {
                                Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio))
                                    .into(imageView)
                            } else if (selectedPositions[viewHolder.adapterPosition]!!) {
                                Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio_select))
                                    .into(imageView)
                            } else {
                                Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio))
                                    .into(imageView)
                            }
                        }
                        return
                    }
                } else if (checkedPositions.size == 0) {
                    Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio))
                        .into(imageView)
                } else {
                    for ((key, value) in checkedPositions) {
                        if (!checkedPositions.containsKey(viewHolder.adapterPosition)) {
                            Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio))
                                .into(imageView)
                        } else if (checkedPositions[viewHolder.adapterPosition]!!) {
                            Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio_select))
                                .into(imageView)
                        } else {
                            Glide.with(context).load(context.getResources().getDrawable(R.mipmap.radio))
                                .into(imageView)
                        }
                    }
                }
            }

            2 -> {
                val frameLayout = viewHolder.getView<FrameLayout>(R.id.display_adSpace)
                val layoutParams = frameLayout.layoutParams
                // Height 0 hides the ad slot; the params are set back on the view because changing
                // the object alone does not request a new layout.
                layoutParams.height = 0
                frameLayout.layoutParams = layoutParams
            }

            else -> {}
        }
    }
}
