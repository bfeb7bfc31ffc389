package com.stiaks.saappdlt

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.db.dao.FileEntity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows of the document list: folders (item count and a "more" button) and documents (first page,
 * page count); every row has a selection box. The context is the list's screen.
 */
class DocumentAdapter(context: Context) :
    BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.d_item_document) {

    init {
        // Taps on these two views reach the child click listener rather than the row click.
        addChildClickViewIds(R.id.iv_more, R.id.iv_selecet)
    }

    /** Turning it on selects every row of the list shown; turning it off clears every selection. */
    var selectMode = false
        set(value) {
            field = value
            // This overwrites every row's own selection and then redraws the whole list.
            data.forEach { it.isSelected = value }
            notifyDataSetChanged()
        }

    /** Setting a position toggles that row's selection. */
    var selectItem = -1
        set(value) {
            field = value
            // A position outside the list, including the default -1, is stored but changes no row.
            if (value in data.indices) {
                data[value].isSelected = !data[value].isSelected
                notifyItemChanged(value)
            }
        }

    /** A list shown afresh starts with no row selected. */
    override fun setNewData(data: MutableList<FileEntity>?) {
        data?.forEach { it.isSelected = false }
        super.setNewData(data)
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun convert(holder: BaseViewHolder, item: FileEntity) {
        holder.setText(R.id.tv_name, item.name)
        // A null creation time is formatted as time 0, the epoch, in the device's time zone.
        holder.setText(R.id.tv_time, dateFormat.format(Date(item.created ?: 0L)))
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        if (item.isFolder) {
            // A folder's path holds a JSON list of its child entries. An empty path counts as 0,
            // and three children show "3项".
            val children: List<FileEntity>? = if (item.path.isEmpty()) null
            else Gson().fromJson(item.path, object : TypeToken<List<FileEntity>>() {}.type)
            holder.setText(R.id.tv_count, "${children?.size ?: 0}项")
            icon.setImageResource(R.mipmap.d_ic_folder)
            holder.getView<View>(R.id.iv_more).visibility = View.VISIBLE
        } else {
            // A document's images holds a JSON list of page paths, and its first page becomes the
            // thumbnail.
            val pages: List<String>? = if (item.images.isEmpty()) null
            else Gson().fromJson(item.images, object : TypeToken<List<String>>() {}.type)
            holder.setText(R.id.tv_count, "${pages?.size ?: 0}页")
            if (pages.isNullOrEmpty()) {
                icon.setImageResource(R.mipmap.d_ic_file)
            } else {
                Glide.with(context).load(pages[0]).placeholder(R.mipmap.d_ic_file).into(icon)
            }
            // Both branches set this view's visibility, because a reused row may still show the
            // previous item's state.
            holder.getView<View>(R.id.iv_more).visibility = View.GONE
        }
        holder.setImageResource(
            R.id.iv_selecet,
            if (item.isSelected) R.mipmap.d_ic_select else R.mipmap.d_ic_unselect
        )
    }
}
