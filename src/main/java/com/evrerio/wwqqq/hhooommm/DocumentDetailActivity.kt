package com.evrerio.wwqqq.hhooommm

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.util.common.StatusBarUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.Photo
import com.evrerio.wwqqq.base.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import com.storage.cache.CacheModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the pages of a saved document: those of the Photo under extra "photos", or, without one,
 * those stored in the row under extra "id".
 */
class DocumentDetailActivity : BaseActivity() {

    private val pageAdapter = PageAdapter()

    override fun getLayoutId(): Int = R.layout.d_activity_document_detail

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<RecyclerView>(R.id.rv_pages).adapter = pageAdapter
        // A Photo extra wins even when an id is also passed, as SearchActivity does.
        val photo = intent.getParcelableExtra<Photo>("photos")
        if (photo != null) {
            showPages(photo.title, photo.imageUrls())
        } else {
            // Without an id extra, row 0 is looked up.
            val id = intent.getIntExtra("id", 0)
            lifecycleScope.launch {
                // The database read runs on IO. lifecycleScope drops the result if the screen is
                // destroyed first.
                val file = withContext(Dispatchers.IO) {
                    CacheModule.getInstance().fileDao().getFileById(id)
                }
                // A missing row or an empty images column leaves the title and the list unchanged.
                if (file != null && file.images.isNotEmpty()) {
                    val type = object : TypeToken<List<String>>() {}.type
                    // images holds a JSON array of page paths.
                    showPages(file.name, Gson().fromJson<List<String>>(file.images, type))
                }
            }
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun showPages(title: String?, pages: List<String>) {
        findViewById<TextView>(R.id.tv_title).text = title
        // For example, three pages show 共3页.
        findViewById<TextView>(R.id.tv_page_count).text = "共${pages.size}页"
        pageAdapter.setList(pages)
    }

    /** One page image per row. */
    private class PageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.d_item_document_page) {
        override fun convert(holder: BaseViewHolder, item: String) {
            Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_page))
        }
    }
}
