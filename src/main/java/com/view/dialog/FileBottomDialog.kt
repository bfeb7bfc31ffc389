/*
 * Walks the user at most two folder levels deep in one list and reports where to save. The list
 * shows the home folders until one is tapped, then that folder's sub-folders; tapping a sub-folder
 * only marks it and goes no deeper. level, currentIndex, childIndex and children carry the
 * navigation state between taps, and confirm reads all of them.
 */
package com.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.dao.FileEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel

/**
 * Bottom sheet that chooses where a scan is saved: the document home (level 0), a folder of the
 * home (level 1) or a sub-folder of that folder (level 2). The folders come from the view model's
 * file list; a folder's sub-folders are the folder entries of its child JSON.
 *
 * On confirm, [SaveCallback.onSaveConfirmed] gets the chosen folder's id, the home folders, the
 * level, the folder's index, the sub-folder's index among the chosen children (0), the folder's
 * children (the chosen one marked selected, also written back into the folder's child JSON) and the
 * sub-folder's children.
 */
class FileBottomDialog(
    private val activity: FragmentActivity,
    private val viewModel: SimpleCameraViewModel
) : DialogFragment() {

    interface SaveCallback {
        fun onSaveConfirmed(
            saveId: Int,
            mdatas: MutableList<FileEntity>,
            saveIndexAlbum: Int,
            currentIndex: Int,
            saveIndex: Int,
            mchildDatasAll: MutableList<FileEntity>,
            mchildTwoDatasAll: MutableList<FileEntity>
        )
    }

    private var listener: SaveCallback? = null
    private var folders: MutableList<FileEntity> = mutableListOf()
    /**
     * Every parsed child of the folder at currentIndex, documents as well as folders; the list
     * shows only the folder entries.
     */
    private var children: MutableList<FileEntity> = mutableListOf()
    private var level = 0
    private var currentIndex = 0
    /**
     * Position in the filtered list the adapter shows, not in children; -1 while no sub-folder is
     * marked.
     */
    private var childIndex = -1
    private val gson = Gson()
    /**
     * The anonymous TypeToken subclass keeps the List<FileEntity> element type for Gson at run
     * time.
     */
    private val listType = object : TypeToken<List<FileEntity>>() {}.type

    private val adapter = object : BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.c_item_file_folder) {
        override fun convert(holder: BaseViewHolder, item: FileEntity) {
            holder.setText(R.id.tv_folder_name, item.name.ifEmpty { item.title })
            // Only a marked sub-folder at level 2 draws as selected; for example, childIndex 2
            // highlights the third row.
            holder.itemView.isSelected = level == 2 && holder.adapterPosition == childIndex
        }
    }

    fun setListener(listener: SaveCallback) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.c_dialog_file_bottom, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_folders)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> onFolderClick(position) }
        view.findViewById<TextView>(R.id.tv_save_home).setOnClickListener { showHome() }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener { confirm() }
        // Each emission replaces the home folders and returns to level 0, so a reload while inside
        // a folder drops that navigation.
        viewModel.getLoadResult().observe(viewLifecycleOwner) { files ->
            folders = (files ?: emptyList()).filter { it.isFolder }.toMutableList()
            showHome()
        }
        // Queried after the observer is registered, so the answer reaches it.
        viewModel.queryFileList()
    }

    private fun showHome() {
        level = 0
        childIndex = -1
        view?.findViewById<TextView>(R.id.tv_save_path)?.text = "文档首页"
        adapter.setList(folders)
    }

    private fun onFolderClick(position: Int) {
        if (level == 0) {
            level = 1
            currentIndex = position
            val folder = folders[position]
            // Empty child JSON means no children and is not handed to Gson.
            children = if (folder.childs.isEmpty()) mutableListOf()
            else gson.fromJson<List<FileEntity>>(folder.childs, listType).toMutableList()
            view?.findViewById<TextView>(R.id.tv_save_path)?.text = folder.name
            adapter.setList(children.filter { it.isFolder })
        } else {
            // At level 1 or 2 the adapter holds sub-folders, so any tap, even at level 2, only
            // moves the mark.
            val sub = adapter.data[position]
            childIndex = position
            level = 2
            view?.findViewById<TextView>(R.id.tv_save_path)?.text = folders[currentIndex].name + "/" + sub.name
            adapter.notifyDataSetChanged()
        }
    }

    private fun confirm() {
        var subChildren = mutableListOf<FileEntity>()
        if (level == 2) {
            val sub = adapter.data[childIndex]
            // The identity match works because the filtered list shown holds the same instances as
            // children. For example, marking the second sub-folder sets isSelected on that entry
            // and clears it on every other child, documents included.
            children.forEach { it.isSelected = it === sub }
            // The marks are written back into the folder's child JSON, so the folders passed to
            // the caller carry them.
            folders[currentIndex].childs = gson.toJson(children)
            if (sub.childs.isNotEmpty()) {
                subChildren = gson.fromJson<List<FileEntity>>(sub.childs, listType).toMutableList()
            }
        }
        // Level 0 is reported as id 0. Levels 1 and 2 both report the home folder's id; the
        // sub-folder shows only through the marked children.
        val saveId = if (level == 0) 0 else folders[currentIndex].id
        listener?.onSaveConfirmed(saveId, folders, level, currentIndex, 0, children, subChildren)
        dismiss()
    }
}
