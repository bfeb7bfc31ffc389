package com.evrerio.wwqqq.iinneee

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.db.dao.FileEntity
import app.util.common.StatusBarUtils
import com.data.bean.Photo
import com.evrerio.wwqqq.base.BaseActivity
import com.evrerio.wwqqq.hhooommm.DocumentDetailActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import com.stiaks.saappdlt.DocumentAdapter
import com.storage.cache.CacheModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the saved documents whose name contains the keyword under extra "keyword", at every folder
 * level, and opens the one tapped as the document list does.
 */
class SearchActivity : BaseActivity() {

    /**
     * Lazy, because the adapter needs the activity as its context.
     */
    private val adapter by lazy { DocumentAdapter(this) }

    /** The stored row each match lives in: itself at the root, else its root folder. */
    private val rootIds = mutableListOf<Int>()

    /** The folder level of each match. */
    private val levels = mutableListOf<Int>()

    override fun getLayoutId(): Int = R.layout.d_activity_search

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        val keyword = intent.getStringExtra("keyword") ?: ""
        findViewById<TextView>(R.id.tv_keyword).text = keyword
        findViewById<RecyclerView>(R.id.rv_search).adapter = adapter
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.duod_layout_empty, null))
        lifecycleScope.launch {
            val rows = withContext(Dispatchers.IO) { CacheModule.getInstance().fileDao().getAllFiles() }
            val matches = mutableListOf<FileEntity>()
            // Newest rows come first. A row without a created time sorts as 0, i.e. last.
            rows.sortedByDescending { it.created ?: 0L }.forEach { row ->
                collect(row, row.id, 0, keyword, matches)
            }
            adapter.setList(matches)
        }
    }

    /** Adds the entry if it is a matching document, or searches a folder's children. */
    private fun collect(entry: FileEntity, rootId: Int, level: Int, keyword: String, matches: MutableList<FileEntity>) {
        if (entry.isFolder) {
            // A folder's path holds its children as a JSON list of FileEntity. An empty path means
            // an empty folder.
            if (entry.path.isNotEmpty()) {
                val type = object : TypeToken<List<FileEntity>>() {}.type
                Gson().fromJson<List<FileEntity>>(entry.path, type).forEach {
                    // Children keep the top row's id, so a match at any depth opens through its
                    // root row.
                    collect(it, rootId, level + 1, keyword, matches)
                }
            }
        } else if (entry.name.contains(keyword, ignoreCase = true)) {
            matches.add(entry)
            // These lists are filled in the same order as matches, which becomes the adapter data.
            rootIds.add(rootId)
            levels.add(level)
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        adapter.setOnItemClickListener { _, _, position -> open(position) }
    }

    /** Result entries (types 3 to 8) open the result viewer; other documents open their pages. */
    private fun open(position: Int) {
        val entry = adapter.data[position]
        // A document without stored pages does nothing when tapped.
        if (entry.images.isEmpty()) {
            return
        }
        val type = object : TypeToken<List<String>>() {}.type
        val pages = ArrayList(Gson().fromJson<List<String>>(entry.images, type))
        // The title comes from the name, the name from the result, the level goes in pushId, and
        // the time defaults to 0.
        val photo = Photo(pages, null, entry.name, entry.result, levels[position], entry.created ?: 0L)
        if (entry.type in 3..8) {
            startActivity(Intent(this, LLASSTO::class.java).putExtra("photos", photo))
        } else {
            startActivity(
                Intent(this, DocumentDetailActivity::class.java)
                    .putExtra("id", rootIds[position])
                    .putExtra("photos", photo)
            )
        }
    }
}
