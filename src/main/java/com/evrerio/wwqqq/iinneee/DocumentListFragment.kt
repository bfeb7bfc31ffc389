/*
 * Shows saved scan documents in a list the user can browse as folders up to two levels below the
 * root, and lets them select, share, delete, rename, sort, search and create folders. Root entries
 * are the rows loaded and saved through SimpleCameraViewModel. A folder's contents are a JSON list
 * of FileEntity kept in its path field, so a change one or two levels down is written into
 * childDatas, then into the root entry, which is saved with updateFile. currentLevel picks which
 * list getCurrentDatas returns, and firstLevelPosition and secondLevelPosition record which
 * folders are open. View-model results come back on LiveData, where each action adds a one-shot
 * observer that waits for its own tag string.
 */
package com.evrerio.wwqqq.iinneee

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import com.androidx.utilcode.CoreMmkvUtils
import com.evrerio.wwqqq.base.BaseMvvmFragment as BaseVmFragment
import com.evrerio.wwqqq.hhooommm.DocumentDetailActivity
import com.data.bean.Photo
import com.widget.dialog.LoadingDialog
import com.valneren.qllssss.SortDialog
import com.valneren.qllssss.MoreFoldDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import com.stiaks.saappdlt.DocumentAdapter
import app.adapter.base.core.event.AdapterEvents
import app.db.dao.FileEntity
import app.refresh.layout.core.api.RefreshView
import app.refresh.layout.core.listener.OnPullRefreshListener
import app.share.helper.file.ShareUtils
import app.ui.dialog.ConfirmDialog
import app.scan.ui.dialog.FileNameInputDialog
import app.util.common.SortMenuHelper
import app.util.common.StatusBarUtils
import app.util.core.ToastUtils
import app.view.keyboard.KeyboardUtils
import kotlinx.android.synthetic.main.fragment_document_list.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import app.util2.PrefsUtil
import com.evrerio.wwqqq.iinneee.LLASSTO as PhotoResultActivity
import com.telreren.ui.document.DocumentListFragmentOptionListener as MoreOptionListener
import com.telreren.ui.document.DocumentListFragmentSortListener as SortOptionListener

/**
 * Fragment backing the document list screen. It reacts to pull-to-refresh itself, and its list
 * state is exposed to the telreren option and sort listeners.
 */
class DocumentListFragment : BaseVmFragment<SimpleCameraViewModel>(), OnPullRefreshListener {
    /**
     * Created on first access. Because it calls requireActivity, it must not be touched before the
     * fragment is attached.
     */
    private val documentAdapter: DocumentAdapter by lazy { DocumentAdapter(requireActivity()) }

    fun getAdapter(): DocumentAdapter {
        return documentAdapter
    }

    /**
     * 0 is the root list, 1 is inside a root folder, and 2 is inside a folder of that folder.
     * Public so the option and sort listeners can read it.
     */
    var currentLevel = 0
    /**
     * Index in rootDatas of the opened root folder. It is also the row that is saved whenever a
     * level 1 or 2 list changes.
     */
    private var firstLevelPosition = 0
    /**
     * Index in childDatas of the opened level 1 folder. Its path receives childTwoDatas as JSON.
     */
    private var secondLevelPosition = 0
    /**
     * Sort code used by applySort, from 0 to 5. The sort listener sets it, and a refresh puts it
     * back to 0.
     */
    private var sortType = 0

    /**
     * Only read when a new folder is added: true puts it at the top of the list, false appends it
     * at the end.
     */
    private var sortAscending = true

    /**
     * Set by a refresh or a reset, and handed to the sort dialog the next time it opens.
     */
    private var loadFromStart = false

    @SuppressLint("MissingInflatedId")
    override fun initView() {
        // Stores these two flags in key-value storage. Nothing in this class reads them back.
        CoreMmkvUtils.set("isFirst2", true)
        sry_content.setEnableRefresh(true)
        sry_content.setOnRefreshListener(this)
        CoreMmkvUtils.set("isFirstDocument", true)
        StatusBarUtils.fitStatusBar(requireActivity(), ly_top)
        StatusBarUtils.fitStatusBar(requireActivity(), ly_top_file)
        StatusBarUtils.fitStatusBar(requireActivity(), ly_search)
        tv_cancel.setOnClickListener { onCancelSelection(it) }
        tv_all_selector.setOnClickListener { onSelectAllClick(it) }
        tv_back_level.setOnClickListener { onBackLevelClick(it) }
        iv_search.setOnClickListener { onSearchClick(it) }
        tv_cancle.setOnClickListener { onCancelSearch(it) }

        // Handles only the keyboard's search action. Returning true consumes it, and any other
        // action returns false so it keeps its default handling.
        et_search_content.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 处理搜索操作
                if (v.text.toString().trim().isNullOrEmpty()) {
                    ToastUtils.showToast("搜索内容不能为空")
                } else {
                    // Opens the search screen with the trimmed keyword under request code 300.
                    // resetState then takes the list back to the root and reloads it.
                    startActivityForResult(
                        Intent(
                            requireActivity(),
                            SearchActivity::class.java
                        ).putExtra("keyword", v.text.toString().trim()),
                        300
                    )
                    //清除
                    resetState()
                }
                true
            } else {
                false
            }
        }



        tv_share.setOnClickListener {
            onShareClick(it)
        }
        tv_delete.setOnClickListener { onDeleteClick(it) }
        tv_rename.setOnClickListener { onRenameClick(it) }

        rv_document.adapter = getAdapter()

        // Inflated with no parent, and shown by the adapter when the current list is empty.
        val emptyView = LayoutInflater.from(requireActivity()).inflate(R.layout.duod_layout_empty, null)
        getAdapter().setEmptyView(emptyView)

        getAdapter().setOnItemChildClickListener(object : AdapterEvents.OnChildViewClickListener {
            override fun onChildViewClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                // The dialog is built once, using the first row tapped. Later taps reuse it, so
                // setContent after showing loads this row's name and path. The listener is
                // replaced on each tap so that it carries the current position.
                if (view.id == R.id.iv_more) {
                    if (moreDialog == null) {
                        moreDialog = MoreFoldDialog(
                            requireActivity(),
                            getCurrentDatas()[position].name,
                            getCurrentDatas()[position].path
                        )
                    }
                    moreDialog!!.setOptionListener(MoreOptionListener(this@DocumentListFragment, position, adapter))
                    moreDialog!!.showNow(childFragmentManager, "moreFoldDialog")
                    moreDialog!!.setContent(
                        getCurrentDatas()[position].name,
                        getCurrentDatas()[position].path
                    )
                }
                // Selection toggle. Only selected files are counted, folders are not. For example,
                // two files selected hides rename; one file keeps rename with the selection bars;
                // none brings back the plain top bar.
                if (view.id == R.id.iv_selecet) {
                    getAdapter().selectItem = position
                    var count = 0
                    getCurrentDatas().forEach {
                        if (it.isSelected && !it.isFolder) {
                            count++
                        }
                    }
                    if (count >= 2) {
                        tv_rename.visibility = View.GONE
                    } else {
                        tv_rename.visibility = View.VISIBLE
                    }
                    if (count == 0) {
                        ly_buttom_action.visibility = View.GONE
                        ly_top.visibility = View.VISIBLE
                        ly_search.visibility = View.GONE
                        ly_top_file.visibility = View.GONE
                    } else {
                        ly_buttom_action.visibility = View.VISIBLE
                        ly_top.visibility = View.GONE
                        ly_search.visibility = View.GONE
                        ly_top_file.visibility = View.VISIBLE
                    }
                }
            }
        })

        getAdapter().setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }


        // The sort dialog is built once and gets a fresh listener on each opening. loadFromStart
        // tells it whether a refresh or reset happened since the last opening, and is then cleared
        // so that only this opening sees it.
        SortMenuHelper.showSortMenu(iv_sort, object : SortMenuHelper.OnSortClickListener {
            override fun onClick() {
                if (sortDialog == null) {
                    sortDialog = SortDialog(requireActivity())
                }
                sortDialog!!.setListener(SortOptionListener(this@DocumentListFragment))
                sortDialog!!.showDialog(childFragmentManager, "sortDialog")
                sortDialog!!.setReset(loadFromStart)
                loadFromStart = false
            }

        })
        iv_add_fold.setOnClickListener { onAddFoldClick(it) }
    }


    /**
     * Leaves selection mode and restores the plain top bar. Selection flags on the entries are
     * left to the adapter.
     */
    private fun onCancelSelection(view: View) {
        ly_top.visibility = View.VISIBLE
        ly_top_file.visibility = View.GONE
        ly_buttom_action.visibility = View.GONE
        getAdapter().selectMode = false
    }

    /**
     * Moves one level up; at the root the level stays 0. childDatas still holds the level 1 list
     * after leaving level 2, so getCurrentDatas can show it again without parsing JSON.
     */
    private fun onBackLevelClick(view: View) {
        when (currentLevel) {
            2 -> {
                currentLevel = 1
                iv_add_fold.visibility = View.VISIBLE
            }

            1 -> {
                currentLevel = 0
                iv_add_fold.visibility = View.VISIBLE
            }

        }
        if (currentLevel == 0) {
            tv_back_level.visibility = View.GONE
        }
        // Going back always ends on the plain top bar, whatever bar was showing before.
        if (ly_buttom_action.visibility == View.VISIBLE) {
            ly_buttom_action.visibility = View.GONE
        }
        if (ly_top_file.visibility == View.VISIBLE) {
            ly_top_file.visibility = View.GONE
        }
        if (ly_search.visibility == View.VISIBLE) {
            ly_search.visibility = View.GONE
        }
        if (ly_top.visibility == View.GONE) {
            ly_top.visibility = View.VISIBLE
        }

        // Sorts the list of the new level in place before handing it to the adapter.
        applySort()
        getAdapter().setNewData(getCurrentDatas())
    }

    /**
     * Creates a folder at the root or at level 1. At level 2, onInput does nothing, and the add
     * button is hidden there. The input dialog is shared with rename, so its listener and text are
     * set again on each opening.
     */
    private fun onAddFoldClick(view: View) {
        if (editDialog == null) {
            editDialog = FileNameInputDialog(requireActivity(), "新建文件夹", "新建文件夹")
        }
        editDialog!!.setListener(object : FileNameInputDialog.OnInputListener {
            @SuppressLint("SuspiciousIndentation")
            override fun onInput(content: String) {
                // A root folder is a new stored row with type 0. It only goes into rootDatas once
                // the database id is known.
                if (currentLevel == 0) {
                    val fileEntity = FileEntity()
                    fileEntity.isFolder = true
                    fileEntity.name = content
                    fileEntity.created = System.currentTimeMillis()
                    fileEntity.type = 0
                    // the live data still holds the previous insert's id, which a new observer
                    // is handed at once
                    val lastId = viewModel.getFileId().value
                    viewModel.insertFile(fileEntity, "complate_insert_flod")
                    val observer = viewModel.getFileId()
                    observer.observe(this@DocumentListFragment, object : Observer<Long> {
                        override fun onChanged(it: Long) {
                            // Skips the stale value handed over on subscribing. For example, if
                            // the last insert gave 7, a delivery of 7 is ignored and the next
                            // value, 8, becomes this folder's id.
                            if (it == lastId) return
                            observer.removeObserver(this)
                            // the inserted row id becomes the folder's id
                            fileEntity.fileId = it.toInt()
                            // When sortAscending is true the new folder goes to the top (index 0);
                            // when false it is appended to the end.
                            if (!sortAscending) {
                                rootDatas.add(fileEntity)
                            } else {
                                rootDatas.add(0, fileEntity)
                            }
                            getCurrentDatas()
                            getAdapter().notifyDataSetChanged()
                        }
                    })
                } else if (currentLevel == 1) {
                    // A level 1 folder has type 1 and no row of its own. It is stored only inside
                    // the root folder's JSON, so the whole child list is written again.
                    val fileBean = FileEntity()
                    fileBean.isFolder = true
                    fileBean.name = content
                    fileBean.created = System.currentTimeMillis()
                    fileBean.type = 1
                    if (!sortAscending) {
                        childDatas.add(fileBean)
                    } else {
                        childDatas.add(0, fileBean)
                    }
                    val gson = Gson()
                    rootDatas[firstLevelPosition].path = gson.toJson(childDatas)
                    viewModel.updateFile(
                        rootDatas[firstLevelPosition],
                        "complate_update_fold"
                    )
                    val observer = viewModel.getUpdateResult()
                    observer.observe(this@DocumentListFragment, object : Observer<String> {
                        override fun onChanged(it: String?) {
                            // Only reacts to its own tag. Results tagged for other actions leave
                            // this observer in place.
                            if (it == "complate_update_fold") {
                                observer.removeObserver(this)
                                getCurrentDatas()
                                getAdapter().notifyDataSetChanged()
                            }
                        }
                    })
                }
            }
        })
        editDialog!!.show()
        // Resets the shared dialog to the new-folder title and default name, in case rename used
        // it last.
        editDialog!!.setData("新建文件夹", "新建文件夹", "")
    }

    /**
     * Calls renameItem for each selected entry at this level. The rename button is hidden once two
     * or more files are selected.
     */
    private fun onRenameClick(view: View) {
        getCurrentDatas().forEachIndexed { index, it ->
            if (it.isSelected) {
                renameItem(index, "renmae_fifle")
            }
        }
    }

    /**
     * Closes the search bar. getCurrentDatas re-points currentDatas to the open level before the
     * list is redrawn.
     */
    private fun onCancelSearch(view: View) {
        ly_top.visibility = View.VISIBLE
        ly_search.visibility = View.GONE
        ly_top_file.visibility = View.GONE
        getCurrentDatas()
        getAdapter().notifyDataSetChanged()
    }

    /**
     * Result types 3 to 8 open the photo result screen directly. Other entries either open as a
     * folder or go to the document detail screen.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (getCurrentDatas()[position].type == 3 ||
            getCurrentDatas()[position].type == 4 ||
            getCurrentDatas()[position].type == 6 ||
            getCurrentDatas()[position].type == 5 ||
            getCurrentDatas()[position].type == 7 ||
            getCurrentDatas()[position].type == 8
        ) {
            // images holds a JSON array of image paths. An entry without images does nothing when
            // tapped.
            if (!getCurrentDatas()[position].images.isNullOrEmpty()) {
                val list = arrayListOf<String>()
                val type = object : TypeToken<List<String>>() {}.type
                val data =
                    Gson().fromJson<List<String>>(getCurrentDatas()[position].images, type)
                for (i in 0 until data.size) {
                    list.add(data[i])
                }
                // created must be set on the entry, because !! throws on null. pushId carries the
                // level the entry was opened from.
                val photos = Photo(
                    imgList = list,
                    type = getType(getCurrentDatas()[position].type),
                    url = getCurrentDatas()[position].name,
                    name = getCurrentDatas()[position].result,
                    pushId = currentLevel,
                    pushNumber = getCurrentDatas()[position].created!!
                )
                startActivity(
                    Intent(
                        requireActivity(),
                        PhotoResultActivity::class.java
                    ).putExtra("photos", photos)
                )
            }
        } else {
            // Guards against a position past the end of the current list, which can happen after
            // the list changed under the click.
            if (getCurrentDatas().size > position) {
                getAdapter().selectMode = false
                when (currentLevel) {
                    0 -> {
                        firstLevelPosition = position
                    }

                    1 -> {
                        secondLevelPosition = position
                    }
                }
                // Opening a folder parses its JSON into the next level's list; an empty path gives
                // an empty folder.
                if (getCurrentDatas()[position].isFolder) {
                    tv_back_level.visibility = View.VISIBLE
                    when (currentLevel) {
                        0 -> {
                            iv_add_fold.visibility = View.VISIBLE
                            // firstLevelPosition was just set to position, so this reads the
                            // tapped folder.
                            if (getCurrentDatas()[position].isFolder) {
                                val type =
                                    object : TypeToken<List<FileEntity>>() {}.type
                                val gson = Gson()
                                val data: List<FileEntity> =
                                    if (getCurrentDatas()[firstLevelPosition].path.isNullOrEmpty()) {
                                        arrayListOf()
                                    } else {
                                        gson.fromJson(getCurrentDatas()[firstLevelPosition].path, type)
                                    }
                                childDatas = data.toMutableList()
                            }
                            currentLevel = 1
                            applySort()
                            getAdapter().setNewData(getCurrentDatas())
                        }

                        1 -> {
                            // Level 2 is the deepest level, so adding folders is turned off there.
                            iv_add_fold.visibility = View.GONE
                            if (getCurrentDatas()[position].isFolder) {
                                val type =
                                    object : TypeToken<List<FileEntity>>() {}.type
                                val gson = Gson()
                                val data: List<FileEntity> =
                                    if (getCurrentDatas()[position].path.isNullOrEmpty()) {
                                        arrayListOf()
                                    } else {
                                        gson.fromJson(getCurrentDatas()[position].path, type)
                                    }
                                childTwoDatas = data.toMutableList()
                            }
                            currentLevel = 2
                        }
                    }
                    applySort()
                    getAdapter().setNewData(getCurrentDatas())
                } else {
                    if (!getCurrentDatas()[position].images.isNullOrEmpty()) {
                        val list = arrayListOf<String>()
                        val type = object : TypeToken<List<String>>() {}.type
                        val data = Gson().fromJson<List<String>>(
                            getCurrentDatas()[position].images, type
                        )
                        for (i in 0 until data.size) {
                            list.add(data[i])
                        }
                        val photos = Photo(
                            imgList = list,
                            type = getType(getCurrentDatas()[position].type),
                            url = getCurrentDatas()[position].name,
                            name = getCurrentDatas()[position].result,
                            pushId = currentLevel,
                            pushNumber = getCurrentDatas()[position].created!!
                        )
                        // The detail screen gets the id of the stored root row. For example, a
                        // file inside the folder at root index 3 sends rootDatas[3].fileId.
                        val id = when (currentLevel) {
                            0 -> {
                                rootDatas[position].fileId
                            }

                            else -> {
                                rootDatas[firstLevelPosition].fileId
                            }
                        }
                        startActivity(
                            Intent(
                                requireActivity(),
                                DocumentDetailActivity::class.java
                            ).putExtra("id", id)
                                .putExtra("photos", photos)
                        )
                    }
                }
                ly_buttom_action.visibility = View.GONE
                ly_search.visibility = View.GONE
                ly_top_file.visibility = View.GONE
                ly_top.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Deletes the selected files in the current list. Selected folders are skipped.
     */
    private fun onDeleteClick(view: View) {
        if (deleteDialog == null) {
            deleteDialog = ConfirmDialog(
                requireActivity(),
                "温馨提示",
                "确定删除该文件吗？",
                true
            )
        }
        deleteDialog!!.setListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                // walk backwards so removals do not shift the indexes still to visit
                for (index in getCurrentDatas().size - 1 downTo 0) {
                    if (getCurrentDatas()[index].isSelected && !getCurrentDatas()[index].isFolder) {
                        // The loading dialog appears only when the row at the current end is
                        // selected. For example, with five rows and rows 4 and 2 selected, it
                        // shows at index 4; with only rows 3 and 2 selected, it does not show at
                        // all.
                        if (index == getCurrentDatas().size - 1) {
                            showLoading()
                        }
                        // At the root the row itself is deleted. Deeper down, the entry is removed
                        // from its list, and the JSON is rebuilt upward and saved on the root
                        // folder.
                        if (currentLevel == 0) {
                            viewModel.deleteFile(
                                rootDatas[index], "complate_deleta_fifle"
                            )
                            rootDatas.remove(rootDatas[index])
                        } else if (currentLevel == 1) {
                            val gson = Gson()
                            childDatas.remove(childDatas[index])
                            rootDatas[firstLevelPosition].path = gson.toJson(childDatas)
                            viewModel.updateFile(rootDatas[firstLevelPosition], "complate_udapte_fifle")
                        } else if (currentLevel == 2) {
                            val gson = Gson()
                            childTwoDatas.remove(childTwoDatas[index])
                            // Writes the level 2 list into its level 1 folder before childDatas is
                            // written into the root row. With the order swapped, the root would
                            // keep the old contents.
                            childDatas[secondLevelPosition].path = gson.toJson(childTwoDatas)
                            rootDatas[firstLevelPosition].path = gson.toJson(childDatas)
                            viewModel.updateFile(rootDatas[firstLevelPosition], "complate_udapte_fifle")
                        }
                        // A new observer is added for every removed entry, so one confirm with
                        // several selected files registers several observers on the same result;
                        // each removes itself once a result has come.
                        val observer = viewModel.getUpdateResult()
                        observer.observe(this@DocumentListFragment, object : Observer<String> {
                            override fun onChanged(it: String?) {
                                // Either delete tag ends the action: the list is redrawn, the
                                // plain top bar returns and the loading dialog closes.
                                if (it == "complate_deleta_fifle" || it == "complate_udapte_fifle") {
                                    observer.removeObserver(this)
                                    getAdapter().notifyDataSetChanged()
                                    ly_top.visibility = View.VISIBLE
                                    ly_top_file.visibility = View.GONE
                                    ly_search.visibility = View.GONE
                                    ly_buttom_action.visibility = View.GONE
                                    loadingDialog?.dismiss()

                                }
                            }
                        })
                    }
                }

            }
        })
        deleteDialog!!.show()
        // The dialog is reused, so its text and title are set again each time it is shown.
        deleteDialog!!.setContent("确定删除该文件吗？")
        deleteDialog!!.setTitleText("温馨提示")
    }

    /**
     * type is also the tag sent to updateFile and matched by the observer: "renmae_fold" comes
     * from the more dialog and "renmae_fifle" from the selection bar. The stored row is always a
     * root entry, so deeper renames rebuild the JSON upward.
     */
    fun renameItem(position: Int, type: String) {
        if (editDialog == null) {
            editDialog = FileNameInputDialog(
                requireActivity(),
                "重命名",
                content = getCurrentDatas()[position].name
            )
        }
        editDialog!!.setListener(object : FileNameInputDialog.OnInputListener {
            override fun onInput(content: String) {
                // rootIndex starts as the open root folder. For example, at level 1 inside root 2,
                // renaming child 4 changes childDatas[4] and saves rootDatas[2].
                var rootIndex = firstLevelPosition
                if (type == "renmae_fold") {
                    moreDialog?.dismiss()
                    showLoading()
                } else if (type == "renmae_fifle") {
                    // Checked before rootIndex is changed for level 0, so loading shows only when
                    // firstLevelPosition is 0.
                    if (rootIndex == 0) {
                        showLoading()
                    }
                    ly_top.visibility = View.VISIBLE
                    ly_top_file.visibility = View.GONE
                    ly_search.visibility = View.GONE
                    ly_buttom_action.visibility = View.GONE
                    getAdapter().selectMode = false
                }
                // At the root, the renamed row is the row that gets saved.
                if (currentLevel == 0) {
                    rootIndex = position
                    getCurrentDatas()[position].name = content
                    getCurrentDatas()[position].modified = System.currentTimeMillis()
                } else if (currentLevel == 1) {
                    getCurrentDatas()[position].name = content
                    getCurrentDatas()[position].modified = System.currentTimeMillis()
                    val gson = Gson()
                    rootDatas[firstLevelPosition].path = gson.toJson(childDatas)
                } else if (currentLevel == 2) {
                    getCurrentDatas()[position].name = content
                    getCurrentDatas()[position].modified = System.currentTimeMillis()
                    val gson = Gson()
                    childDatas[secondLevelPosition].path = gson.toJson(childTwoDatas)
                    rootDatas[firstLevelPosition].path = gson.toJson(childDatas)
                }
                // The saved root row carries any rebuilt JSON set just above.
                viewModel.updateFile(rootDatas[rootIndex], type)
                val observer = viewModel.getUpdateResult()
                observer.observe(this@DocumentListFragment, object : Observer<String> {
                    override fun onChanged(it: String?) {
                        if (it == "renmae_fifle" || it == "renmae_fold") {
                            observer.removeObserver(this)
                            loadingDialog?.dismiss()
                            // Only the renamed row is redrawn. getCurrentDatas is called first so
                            // currentDatas matches the open level.
                            getCurrentDatas()
                            getAdapter().notifyItemChanged(position)
                        }
                    }
                })
            }
        })
        editDialog!!.show()
        // The shared dialog may hold the new-folder text, so the title and the entry's current
        // name are set again.
        editDialog!!.setData("重命名", content = getCurrentDatas()[position].name)
    }

    /**
     * Switches the top bar to the search bar with an empty field.
     */
    private fun onSearchClick(view: View) {
        KeyboardUtils.hideKeyboard(iv_search)
        et_search_content.setText("")
        ly_top.visibility = View.GONE
        ly_search.visibility = View.VISIBLE
    }

    override fun createViewModel(): SimpleCameraViewModel {
        return getViewModel()
    }

    override fun onResume() {
        super.onResume()
        // A save screen sets isrefresh after storing a document; clearing it here resets to the
        // root and reloads once per save.
        if (PrefsUtil.getBoolean("isrefresh")) {
            PrefsUtil.put("isrefresh", false)
            resetState()
        }
    }

    override fun initData() {
        loadData()
    }

    /**
     * The observer is tied to the fragment's lifecycle. Every list the view model loads goes
     * through handleListResult.
     */
    override fun initObserver() {
        val liveData = viewModel.getLoadResult()
        liveData.observe(this, Observer {
            handleListResult(it)
        })
    }

    /**
     * A null result is ignored, and the refresh spinner stays until a list arrives.
     */
    private fun handleListResult(list: List<FileEntity>?) {
        if (list != null) {
            sry_content.finishRefresh()
            // The cast does not copy. rootDatas becomes the list object the live data delivered,
            // and the sort below reorders it in place.
            rootDatas = list as MutableList<FileEntity>
            // Sorts oldest first, then reverses, so the newest come first. compareValues ranks a
            // null created time lowest, so those rows end up at the bottom.
            rootDatas.sortWith(Comparator<FileEntity> { o1, o2 ->
                compareValues(o1.created, o2.created)
            })
            rootDatas.reverse()
            // Always shows the root list, but does not change currentLevel.
            currentDatas = rootDatas
            getAdapter().setNewData(currentDatas)
            getAdapter().selectMode = false
        }
    }

    private var currentDatas = mutableListOf<FileEntity>()
    private var rootDatas = mutableListOf<FileEntity>()
    var childDatas = mutableListOf<FileEntity>()
    private var childTwoDatas = mutableListOf<FileEntity>()

    /**
     * Returns the live list of the open level, not a copy, so callers' edits change that level
     * directly. A level outside 0 to 2 returns the last list picked.
     */
    fun getCurrentDatas(): MutableList<FileEntity> {
        when (currentLevel) {
            0 -> {
                currentDatas = rootDatas
            }

            1 -> {
                currentDatas = childDatas
            }

            2 -> {
                currentDatas = childTwoDatas
            }

        }
        return currentDatas
    }

    /**
     * The loaded list arrives later through the load result observer, not from this call.
     */
    fun loadData() {
        try {
            viewModel.queryFilePage()
        } catch (error: Exception) {
            // a failed query leaves the list as it is
        }

    }

    /**
     * Only the root list is reloaded. At level 1 or 2 the spinner is simply stopped, but the sort
     * code and bars are still reset.
     */
    override fun onRefresh(refreshLayout: RefreshView) {
        sortType = 0
        loadFromStart = true
        if (currentLevel == 0) {
            loadData()
        } else {
            sry_content.finishRefresh()
        }
        ly_buttom_action.visibility = View.GONE
        ly_top.visibility = View.VISIBLE
        ly_top_file.visibility = View.GONE
        ly_search.visibility = View.GONE
    }

    /**
     * Dialogs are built on first use and reused afterwards. Each use sets its listener and text
     * again.
     */
    private var sortDialog: SortDialog? = null
    private var editDialog: FileNameInputDialog? = null
    private var deleteDialog: ConfirmDialog? = null
    private var moreDialog: MoreFoldDialog? = null
    var loadingDialog: LoadingDialog? = null
    var deleteFolderDialog: ConfirmDialog? = null

    /** State and actions under the names the telreren listeners use. */
    val allDatas get() = rootDatas
    /**
     * Index of the open root folder, for the listeners.
     */
    val selectedPosition get() = firstLevelPosition
    val bottomDialog get() = moreDialog
    /**
     * Takes effect on the next applySort call.
     */
    fun setSortType(type: Int) { sortType = type }
    /**
     * Only decides where the next new folder is inserted.
     */
    fun setAscending(ascending: Boolean) { sortAscending = ascending }
    /**
     * Lets the option listener start a rename for a row of the current list.
     */
    fun showRenameDialog(position: Int, type: String) = renameItem(position, type)

    override fun getLayoutId(): Int {
        return R.layout.fragment_document_list
    }

    /**
     * Turns on selection mode, then counts the selected files. Rename is hidden when more than one
     * file is selected, and is not shown again here.
     */
    private fun onSelectAllClick(view: View) {
        getAdapter().selectMode = true
        var count = 0
        getCurrentDatas().forEach {
            if (it.isSelected && !it.isFolder) {
                count++
            }
        }
        if (count > 1) {
            tv_rename.visibility = View.GONE
        }
    }

    /**
     * Gathers the image paths from each selected entry's images JSON into one list. Entries
     * without images add nothing.
     */
    private fun onShareClick(view: View) {
        var list = mutableListOf<File>()
        getCurrentDatas().forEach {
            if (it.isSelected) {
                if (!it.images.isNullOrEmpty()) {
                    val type = object : TypeToken<List<String>>() {}.type
                    val data = Gson().fromJson<List<String>>(it.images, type)
                    for (i in 0 until data.size) {
                        list.add(File(data[i]))
                    }
                }
            }
        }
        ShareUtils.shareFiles(requireActivity(), list)

        // After sharing, selection mode ends and the plain top bar returns.
        ly_top.visibility = View.VISIBLE
        ly_top_file.visibility = View.GONE
        ly_buttom_action.visibility = View.GONE
        getAdapter().selectMode = false
    }

    /**
     * Returns to the root with no open folders and empty lists, then reloads. The list stays empty
     * until the load result arrives.
     */
    fun resetState() {
        // Makes the next opening of the sort dialog reset itself.
        loadFromStart = true
        childDatas = mutableListOf()
        childTwoDatas = mutableListOf()
        currentLevel = 0
        firstLevelPosition = 0
        secondLevelPosition = 0
        currentDatas = mutableListOf()
        rootDatas = mutableListOf()
        ly_top.visibility = View.VISIBLE
        ly_search.visibility = View.GONE
        ly_top_file.visibility = View.GONE
        ly_buttom_action.visibility = View.GONE
        tv_back_level.visibility = View.GONE
        iv_add_fold.visibility = View.VISIBLE
        loadData()
    }


    /**
     * Built once and reused. The argument 1 is passed through as it stands.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireActivity(), 1)
        }
        loadingDialog!!.showFor(childFragmentManager)

    }

    /**
     * Sorts the open level's list in place. 0 is newest created first, 1 is oldest created first,
     * 2 is latest modified first, 3 is oldest modified first, 4 is name ascending, and 5 is name
     * descending. Any other code leaves the order unchanged but still redraws.
     */
    fun applySort() {
        when (sortType) {
            0 -> {
                // sortBy puts nulls first, so after reverse, rows with no created time end up
                // last.
                getCurrentDatas().sortBy { it.created }
                getCurrentDatas().reverse()
            }

            1 -> getCurrentDatas().sortBy { it.created }

            2 -> {
                getCurrentDatas().sortBy { it.modified }
                getCurrentDatas().reverse()
            }

            3 -> getCurrentDatas().sortBy { it.modified }

            4 -> getCurrentDatas().sortBy { it.name }

            5 -> {
                getCurrentDatas().sortBy { it.name }
                getCurrentDatas().reverse()
            }
        }
        getAdapter().notifyDataSetChanged()
    }

    /**
     * Maps an entry's result type code from 1 to 10 to the label used on the result screens. Any
     * other code, including 0, falls back to the 文档扫描 label.
     */
    private fun getType(type: Int): String {
        return when (type) {
            1 -> {
                "电子证件"
            }

            2 -> {
                "文字提取"
            }

            3 -> {
                "红酒识别"
            }

            4 -> {
                "二维码扫描"
            }

            5 -> {
                "格式转换"
            }

            6 -> {
                "拍照翻译"
            }

            7 -> {
                "车辆合格证识别"
            }

            8 -> {
                "地标识别"
            }

            9 -> {
                "车型识别"
            }

            10 -> {
                "印章识别"
            }

            else -> {
                "文档扫描"
            }
        }
    }
}
