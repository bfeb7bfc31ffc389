/*
 * Shows the pages of a capture passed in as a Photo under "photos" and lets the user rename it,
 * pick where it is stored, share it as images or as a single PDF, copy the pages into the device
 * gallery, and finally save it as a FileEntity through SimpleCameraViewModel. FileBottomDialog's
 * callback fills the shared target state (photoDatas, albumLevel, currentIndex, saveIndex,
 * childDatas, childDatasAll). The complete button then reads that state in savePhotoToAlbum to
 * insert a new home document or rewrite a folder's childs JSON. The view model result arrives
 * through observers registered right after each save call. The save callbacks dismiss the loading
 * dialog, set the "isrefresh" pref, may open DocumentDetailActivity and then finish.
 */
package com.app.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrerio.wwqqq.base.BaseMvvmActivity
import com.data.bean.Photo
import com.evrerio.wwqqq.hhooommm.DocumentDetailActivity
import com.view.dialog.FileBottomDialog
import com.widget.dialog.LoadingDialog
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel

import java.io.File

import inject.android.viewmodel.core.ext.core.obtainViewModel
import app.ui.common.AlbumDialog
import app.ui.dialog.ConfirmDialog
import app.scan.ui.dialog.FileNameInputDialog
import app.dialog.core.PermissionDialog
import app.db.dao.FileEntity
import app.permission.core.PermissionRequester
import lib.tools.core.file.FileUtil
import app.util.core.ClickHelper as ClickUtil
import app.util.core.ToastUtils as SpToast
import app.util2.PrefsUtil as SpUtil
import app.util.common.StatusBarUtils as StatusBarUtil

class PhotoResultActivity : BaseMvvmActivity<SimpleCameraViewModel>() {

    // View缓存
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Capture being edited; its photos list holds page file paths, and its title is the name given
     * to every saved entry.
     */
    private var photo: Photo? = null
    /**
     * Read from the intent and copied into every saved FileEntity; it also decides whether a
     * finished save opens the detail screen.
     */
    private var contentType = 0
    /**
     * Target depth chosen in FileBottomDialog: 0 saves a new home document, 1 appends to the
     * folder photoDatas[currentIndex], 2 appends inside the selected child childDatas[saveIndex]
     * of that folder.
     */
    private var albumLevel = 0
    /**
     * Index into photoDatas of the chosen folder; only read when photoDatas is non-empty and
     * albumLevel is 1 or 2.
     */
    private var currentIndex = 0
    /**
     * Id passed to DocumentDetailActivity; set by the dialog callback for folder saves and
     * replaced by the inserted row id for new documents.
     */
    private var saveId = 0
    /**
     * Index into childDatas, not into childDatasAll, so it only means something after the callback
     * has rebuilt childDatas from the selected children.
     */
    private var saveIndex = 0
    private var isFinish = false
    private var cardType: String? = null
    /**
     * Set at the end of savePhotoToAlbum; the save callbacks only navigate and finish while it is
     * true.
     */
    private var isSaving = false
    /**
     * Top-level entries from the bottom dialog; while empty, savePhotoToAlbum saves a new home
     * document whatever albumLevel holds.
     */
    private var photoDatas: MutableList<FileEntity> = mutableListOf()
    private var fileBottomDialog: FileBottomDialog? = null
    /**
     * Selected children of the chosen folder; a level-2 save also appends the unselected ones here
     * before writing the folder back.
     */
    private var childDatas = mutableListOf<FileEntity>()
    /**
     * All children of the chosen folder as handed over by the dialog; when it isn't null, a
     * level-1 save writes this list as the folder's childs JSON.
     */
    private var childDatasAll: MutableList<FileEntity>? = mutableListOf()
    private var childTwoDatas: MutableList<FileEntity>? = null

    // Dialog缓存
    private var backDialog: ConfirmDialog? = null
    private var albumDialog: AlbumDialog? = null
    private var permissionDialog: PermissionDialog? = null

    private var loadingDialog: LoadingDialog? = null
    /**
     * Both storage permissions are checked and requested together as one set.
     */
    val permissionsList: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,// 写入权限
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun initListeners() {

    }

    override fun getLayoutId(): Int {
        return R.layout.c_activity_photo_result
    }

    /**
     * 使用缓存获取View
     */
    private fun findCachedView(id: Int): View? {
        // Hits come from the map; a found view is stored under its id, while a null lookup is not
        // cached and is looked up again on the next call.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun initObserver() {


    }

    override fun createViewModel(): SimpleCameraViewModel {
        return obtainViewModel(this, SimpleCameraViewModel::class, null, null)
    }

    /**
     * Each call adds one more observer to each of the two view model values. Each callback ignores
     * the value unless the tag given here matches its own tag, so an update only reacts in
     * onSaveUpdate and an insert only in onSaveInsert.
     */
    fun observeViewModel(where: String) {
        viewModel.resultKey.observe(this, { result -> onSaveUpdate(where, result)
        })
        viewModel.fileId.observe(this, { result -> onSaveInsert(where, result)
        })
    }

    /**
     * 更新文档后的回调
     */
    private fun onSaveUpdate(where: String, result: String?) {
        // The result string itself isn't read; the callback only reacts to the update having
        // finished.
        if (where == "save_update") {
            SpUtil.put("isrefresh", true)
            loadingDialog?.dismiss()
            if (isSaving) {
                // Only a contentType other than 5 opens the detail screen; the activity finishes
                // in both cases.
                if (contentType != 5) {
                    startActivity(
                        Intent(this, DocumentDetailActivity::class.java)
                            .putExtra("id", saveId)
                            .putExtra("photos", photo)
                    )
                }
                finish()
            }
        }
    }

    /**
     * 新增文档后的回调，返回新文档的id
     */
    private fun onSaveInsert(where: String, result: Long) {
        if (where == "save_id_insert") {
            // The new row id is narrowed from Long to Int so the detail screen opens the document
            // that was just inserted.
            saveId = result.toInt()
            SpUtil.put("isrefresh", true)
            loadingDialog?.dismiss()
            if (isSaving) {
                if (contentType != 5) {
                    startActivity(
                        Intent(this, DocumentDetailActivity::class.java)
                            .putExtra("id", saveId)
                            .putExtra("photos", photo)
                    )
                }
                finish()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 初始化顶部布局
        val rlTop = findCachedView(R.id.rl_top) as RelativeLayout
        StatusBarUtil.fitStatusBar(this, rlTop)

        // 初始化返回按钮
        (findCachedView(R.id.iv_back) as ImageView).apply {
            setImageResource(R.mipmap.c_result_back)
            setOnClickListener { onBackClick(it) }
        }

        // 从Intent获取数据
        intent?.let { intent ->

            // 获取传入的数据
            photo = intent.getParcelableExtra<Photo>("photos")
            // Defaults to 0 when the extra is absent; cardType may stay null and is stored as an
            // empty string later.
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")

            // 设置照片信息
            photo?.let { data ->
                // 设置标题
                (findCachedView(R.id.tv_title) as TextView).apply {
                    text = data.title

                }

                // 加载第一张照片
                (findCachedView(R.id.iv_photo) as ImageView).apply {
                    // photos must be non-null and hold at least one path, since the first page is
                    // read by index without a check.
                    Glide.with(this@PhotoResultActivity).load(data.photos!![0]).into(this)
                }

                // 设置照片数量
                (findCachedView(R.id.tv_photo_number) as TextView).apply {
                    // Shows the page count, e.g. "3" for three paths.
                    text = data.photos!!.size.toString()
                }
            }
        }


        // 标题点击事件 - 重命名
        (findCachedView(R.id.tv_title) as TextView).apply {
            setOnClickListener { onRenameClick(it) }
        }

        (findCachedView(R.id.tv_save_index) as TextView).apply {
            setOnClickListener { onSaveIndexClick(it) }
        }

        ClickUtil.setOnClick(findCachedView(R.id.tv_save_album) as TextView, object : ClickUtil.OnClickListener {
            override fun onClick() {
                // If the storage permissions are already granted, the copy runs straight away
                // through FileUtil. Otherwise the first-time album guide or the settings prompt
                // is shown first.
                if (PermissionRequester.hasPermission(permissionsList, this@PhotoResultActivity)) {
                    FileUtil.runWithPermission(this@PhotoResultActivity) { showLoading() }
                } else {
                    checkAlbumAndShow(1)
                }
            }
        })
        ClickUtil.setOnClick(findCachedView(R.id.tv_share_photo) as TextView, object : ClickUtil.OnClickListener {
            override fun onClick() {
                val data = photo ?: return
                // A single page goes through shareFile; two or more are wrapped as File objects in
                // order and shared together.
                if (data.photos!!.size == 1) {
                    val s = data.photos!![0]
                    FileUtil.shareFile(this@PhotoResultActivity, File(s))
                } else {
                    val fileList = ArrayList<File>()
                    for (i in data.photos!!.indices) {
                        val s = data.photos!![i]
                        fileList.add(File(s))
                    }
                    FileUtil.shareFiles(this@PhotoResultActivity, fileList)
                }
            }
        })
        ClickUtil.setOnClick(findCachedView(R.id.tv_share_pdf) as TextView, object : ClickUtil.OnClickListener {
            override fun onClick() {
                val data = photo ?: return
                // The PDF is named after the current millisecond inside the app-name folder of
                // FileUtil's root directory, so each tap creates a new file.
                val parent = FileUtil.getRootDir().path + "/" + resources.getString(R.string.app_name)
                val file = File("$parent/${System.currentTimeMillis()}.pdf")
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(this@PhotoResultActivity)
                }
                loadingDialog!!.show(supportFragmentManager)
                updateProgress(0)
                var count = 0
                // Pages are appended one at a time in list order on the calling thread, and
                // progress counts up to the page total, e.g. 1, 2, 3 for three pages.
                for (i in data.photos!!.indices) {
                    count++
                    updateProgress(count)
                    FileUtil.addToPdf(data.photos!![i], file.absolutePath)
                }
                // After the loop count equals the page count, so the dialog is dismissed; the
                // viewer opens only if addToPdf left a file at that path.
                if (count == photo!!.photos!!.size) {
                    loadingDialog?.dismiss()
                    if (file.exists()) {
                        FileUtil.openFile(this@PhotoResultActivity, file)
                    }
                }
            }
        })

        ClickUtil.setOnClick(findCachedView(R.id.tv_complate) as TextView, object : ClickUtil.OnClickListener {
            @SuppressLint("SuspiciousIndentation")
            override fun onClick() {
                if (!isFinish) {
                    exportPhotos()
                }
            }
        })

    }

    private fun exportPhotos() {
        // Only the album and folder save runs here; copying to the gallery is done by the
        // save-to-album button.
        savePhotoToAlbum()
    }

    @SuppressLint("CheckResult")
    fun checkAlbumAndShow(action: Int) {
        // 首次保存到相册时先弹出相册引导弹窗
        if (!SpUtil.getBoolean("isHomeAlbum2")) {
            if (albumDialog == null) {
                albumDialog = AlbumDialog(this)
            }

            // The listener is set again on every call, so it reflects the current activity even
            // when the cached dialog is reused.
            albumDialog!!.setOnItemClick(object : AlbumDialog.OnItemClick {
                override fun onItemClick() {
                    // The guide flag is stored before the permission answer comes back, so a
                    // denial still skips the guide next time and leads straight to the settings
                    // prompt.
                    SpUtil.put("isHomeAlbum2", true)
                    PermissionRequester(this@PhotoResultActivity)
                        .request(*permissionsList)
                        .subscribe { permission ->
                            if (permission.granted) {
                                showLoading()
                            } else if (permission.shouldShowRationale) {
                                showPermissionDialog()
                            } else {
                                showPermissionDialog()
                            }
                        }
                }
            })
            albumDialog!!.show()
            albumDialog!!.setPosition(0)
        } else {
            // After the guide has been seen once, granted permissions copy the pages at once and
            // missing ones open the settings prompt with no system request.
            if (PermissionRequester.hasPermission(permissionsList, this)) {
                showLoading()
            } else {
                showPermissionDialog()

            }
        }

    }

    /**
     * 保存位置点击事件，弹出选择保存位置的弹窗
     */
    private fun onSaveIndexClick(view: View) {
        // A new dialog is built on each tap; showNow commits it synchronously before the listener
        // is attached.
        fileBottomDialog = FileBottomDialog(this, viewModel)
        fileBottomDialog!!.showNow(supportFragmentManager, "fileButtomDialog")
        fileBottomDialog!!.setListener(object : FileBottomDialog.SaveCallback {
            override fun onSaveConfirmed(
                saveId: Int,
                mdatas: MutableList<FileEntity>,
                saveIndexAlbum: Int,
                currentIndex: Int,
                saveIndex: Int,
                mchildDatasAll: MutableList<FileEntity>,
                mchildTwoDatasAll: MutableList<FileEntity>
            ) {
                // The dialog's values are copied into the activity fields that savePhotoToAlbum
                // reads later.
                this@PhotoResultActivity.saveId = saveId
                this@PhotoResultActivity.photoDatas = mdatas
                this@PhotoResultActivity.albumLevel = saveIndexAlbum
                this@PhotoResultActivity.currentIndex = currentIndex
                this@PhotoResultActivity.saveIndex = saveIndex
                this@PhotoResultActivity.childDatasAll = mchildDatasAll
                this@PhotoResultActivity.childTwoDatas = mchildTwoDatasAll
                // The label shows the chosen target: a fixed home label, the folder title, or the
                // title of the selected child.
                if (albumLevel == 0) {
                    //保存到首页
                    (findCachedView(R.id.tv_save_index) as TextView).apply {
                        text = "文档首页"
                    }
                } else if (albumLevel == 1) {
                    //保存到文件夹
                    (findCachedView(R.id.tv_save_index) as TextView).apply {
                        text = mdatas[currentIndex].title.toString()
                    }
                } else {
                    // childDatas is rebuilt only when the folder has childs JSON; otherwise it
                    // keeps its earlier contents, which a later level-2 save indexes with
                    // saveIndex.
                    if (!mdatas[currentIndex].childs.isNullOrEmpty()) {
                        val type = object : TypeToken<List<FileEntity>>() {}.type
                        val childList = Gson().fromJson<List<FileEntity>>(photoDatas[currentIndex].childs, type)
                        // childDatas holds only this confirmation's selected children, so
                        // saveIndex is read against the latest choice.
                        childDatas.clear()
                        if (childList.size > 0) {
                            for (data in childList) {
                                if (data.isSelected) {
                                    childDatas.add(data)
                                }
                            }
                        }
                        (findCachedView(R.id.tv_save_index) as TextView).apply {
                            // Example: children A (selected), B, C (selected) give childDatas [A,
                            // C]; saveIndex 1 labels the target with C's title.
                            text = childDatas[saveIndex].title.toString()
                        }
                    }
                }

            }


        })
    }


    /**
     * 重命名点击事件
     */
    private fun onRenameClick(view: View) {
        // The dialog is created once with the title at that moment and reused afterwards, only its
        // listener is replaced.
        if (renameDialog == null) {
            renameDialog = FileNameInputDialog(
                this,
                "重命名",
                "重命名",
                photo!!.title
            )
        }
        renameDialog!!.setListener(object : FileNameInputDialog.OnInputListener {
            override fun onInput(newName: String) {
                // Empty names are ignored; an accepted name updates both the label and
                // photo.title, which becomes the saved entry's name.
                if (newName.isNotEmpty()) {
                    (findCachedView(R.id.tv_title) as TextView).apply {
                        text = newName
                    }
                    photo?.title = newName
                }
            }
        })
        renameDialog!!.show()
    }

    /**
     * 返回点击事件
     */
    private fun onBackClick(view: View) {
        showBackDialog()
    }


    override fun onBackPressed() {
        showBackDialog()
    }

    fun showBackDialog() {
        // Back arrow and the system back key share this dialog; confirming finishes without saving
        // the capture.
        if (backDialog == null) {
            backDialog = ConfirmDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        // The listener and content are set on every show, and setContent runs after show.
        backDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        backDialog!!.show()
        backDialog!!.setContent("返回将放弃已拍摄页面，确认返回吗？")
    }


    /**
     * 保存新文档
     */
    fun saveNewItem(item: FileEntity) {
        viewModel.saveItem(item, "save_id_insert")
        observeViewModel("save_id_insert")

    }

    /**
     * 更新已有文档
     */
    fun updateItem(item: FileEntity) {
        viewModel.updateItem(item, "save_update")
        observeViewModel("save_update")

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * 更新加载进度显示
     */
    fun updateProgress(progress: Int) {
        // runOnUiThread runs the block at once on the main thread and posts it when called from
        // another thread, so progress can be reported from either.
        runOnUiThread {
            updateDialogProgress(progress) // 自动显示进度文字
        }
    }

    /**
     * 加载弹窗正在显示时刷新进度
     */
    private fun updateDialogProgress(progress: Int) {
        // Progress is drawn only while the loading dialog's window is showing, against a total
        // equal to the page count, e.g. 2 of 5.
        if (loadingDialog != null && loadingDialog!!.dialog != null && loadingDialog!!.dialog!!.isShowing) {
            loadingDialog!!.setProgress(progress, photo!!.photos!!.size)
        }
    }

    private var renameDialog: FileNameInputDialog? = null

    /**
     * 跳转权限设置页面
     */
    fun showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this, 2)
        }
        permissionDialog!!.setOnConfirmListener(object :
            PermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                permissionDialog!!.dismiss()
                // Opens this app's system settings page so the storage permissions can be granted
                // there by hand.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }

    /**
     * 保存照片到专辑/文件夹
     */
    fun savePhotoToAlbum() {
        // 显示加载弹窗
        if (loadingDialog == null) {
            // The loading dialog is created once and reused by the save and the PDF export.
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.show(supportFragmentManager)
        updateProgress(0)

        // 如果列表为空，直接保存为新文档
        if (photoDatas.size <= 0) {
            // With no folder list from the dialog, the capture becomes a new home document.
            saveSinglePhoto()
        } else {
            // 根据专辑级别分别处理
            when (albumLevel) {
                0 -> {
                    saveSinglePhoto()
                }

                // Level 1 builds a type-1 entry whose url is the JSON array of page paths and
                // appends it to the chosen folder.
                1 -> {
                    // 保存到文件夹

                    var item = FileEntity()
                    item.isActive = false
                    item.name = (photo!!.title)
                    item.created = System.currentTimeMillis()
                    // lastModified is asserted non-null and copied into the photo passed to the
                    // detail screen; pushId mirrors the entry type for each level.
                    photo!!.created = item.lastModified!!
                    item.type = 1
                    photo!!.pushId = 1
                    item.contentType = contentType
                    item.cardType = cardType ?: ""

                    // 准备存储的照片列表
                    val photos = ArrayList<String>()
                    for (i in photo!!.photos!!.indices) {
                        photos.add(
                            photo!!.photos!![i]
                        )
                        var progress = i + 1
                        updateProgress(progress)
                    }

                    // The url stores the page paths as a JSON string array, e.g.
                    // ["/p/1.jpg","/p/2.jpg"].
                    item.url = (Gson().toJson(photos)) // 序列化为JSON

                    // 更新子项列表
                    childDatas.add(item)
                    // The entry is appended to both lists, so whichever one is serialized below
                    // contains it.
                    childDatasAll?.add(item)

                    val writeItem =
                        photoDatas[currentIndex]
                    // The folder's whole childs JSON is replaced by the serialized list and the
                    // folder row is written back through updateItem.
                    val json: String = if (childDatasAll == null) {
                        Gson().toJson(childDatas)
                    } else {
                        Gson().toJson(childDatasAll)
                    }
                    writeItem.childs = (json)
                    updateItem(photoDatas[currentIndex])
                }

                // Level 2 appends a type-2 entry inside the selected child and then rewrites the
                // parent folder; childDatas must have been filled with saveIndex in range.
                2 -> {
                    // 保存到子文件夹

                    val item = FileEntity()
                    item.isActive = false
                    item.name = (photo!!.title)
                    item.created = System.currentTimeMillis()
                    photo!!.created = item.lastModified!!
                    item.type = 2
                    photo!!.pushId = 2
                    item.contentType = contentType
                    item.cardType = cardType ?: ""

                    // 准备存储的照片列表
                    val photos = ArrayList<String>()
                    for (i in photo!!.photos!!.indices) {
                        photos.add(
                            photo!!.photos!![i]
                        )
                        var progress = i + 1
                        updateProgress(progress)

                    }

                    item.url = (Gson().toJson(photos))
                    val type = object : TypeToken<List<FileEntity>>() {}.type
                    var saveDataList = mutableListOf<FileEntity>()

                    // Existing grandchildren are parsed from the child's childs JSON; with none
                    // stored the list starts empty, so the new entry becomes its only item.
                    if (!childDatas[saveIndex].childs.isNullOrEmpty()) {
                        saveDataList = Gson().fromJson(
                            childDatas[saveIndex].childs,
                            type
                        )
                    }
                    saveDataList.add(item)
                    val child = childDatas[saveIndex]
                    val childJson = Gson().toJson(saveDataList)
                    child.childs = (childJson)
                    // Example: children A (selected), B, C with childDatas [A]; after this loop
                    // childDatas is [A, B, C], so the unselected children stay in the rewritten
                    // folder but after the selected ones.
                    childDatasAll?.let {
                        for (i in it.indices) {
                            if (!childDatasAll!![i].isSelected) {
                                childDatas.add(childDatasAll!![i])
                            }
                        }
                    }
                    val mdata = photoDatas[currentIndex]
                    // Both branches serialize childDatas, so the folder's childs becomes the list
                    // rebuilt just above.
                    val json: String = if (childDatasAll == null) {
                        Gson().toJson(childDatas)
                    } else {
                        Gson().toJson(childDatas)
                    }
                    mdata.childs = (json)
                    updateItem(photoDatas[currentIndex])
                }
            }
        }

        // Set after the save call has started, since the callbacks check it before navigating
        // away.
        isSaving = true
    }

    /**
     * 保存为首页的新文档
     */
    private fun saveSinglePhoto() {
        // 创建文件项
        val item = FileEntity()
        // Builds a type-0 entry; the same fields are filled as in the folder branches, only type
        // and pushId differ.
        item.isActive = false
        item.name = (photo!!.title)
        item.created = System.currentTimeMillis()
        // The entry's lastModified is asserted non-null and copied into the photo handed to the
        // detail screen.
        photo!!.created = item.lastModified!!
        photo!!.pushId = 0
        item.type = 0
        item.contentType = contentType
        item.cardType = cardType ?: ""

        // 准备存储的照片列表
        val photos = ArrayList<String>()
        for (i in photo!!.photos!!.indices) {
            photos.add(
                photo!!.photos!![i]
            )
            var progress = i + 1
            updateProgress(progress)
        }

        // Progress runs from 1 to the page count while the paths are gathered, then the entry is
        // inserted and saveId comes back through onSaveInsert.
        item.url = (Gson().toJson(photos))
        saveNewItem(item)
    }

    /**
     * 保存图片到相册
     */
    fun showLoading() {
        // Copies every page into the gallery on the calling thread and shows a toast when all
        // pages are done; it doesn't open the loading dialog, so its progress calls only show if
        // that dialog is already up.
        if (photo == null) return
        var parent = FileUtil.getRootDir().path + "/" + resources.getString(R.string.app_name)
        updateProgress(0)
        var file: File
        var destPath: String
        for (i in photo!!.photos!!.indices) {
            updateProgress(i + 1)
            // The app-name folder is created on demand inside the loop, so a folder removed while
            // saving is made again for the next page.
            if (!File(parent).exists()) {
                File(parent).mkdirs()
            }

            // Files are named by the current millisecond and the page index, so pages copied
            // within the same millisecond keep their own names.
            file = File(parent, "${System.currentTimeMillis()}_$i.png")
            destPath = file.absolutePath

            FileUtil.copy(photo!!.photos!![i], destPath)
            val values = ContentValues()
            // Up to Android 9 the gallery row is registered by absolute path through the DATA
            // column; from Android 10 DATA can't be set, so the row gets a name and a folder under
            // Pictures and the copy is written through its Uri. The file is also scanned by
            // broadcast so other apps pick it up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.name)
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + resources.getString(R.string.app_name))
            } else {
                values.put(MediaStore.Images.ImageColumns.DATA, file.absolutePath)
            }
            // The page is copied byte for byte and is often a JPEG despite the .png name, so the
            // type is read from the copy's header.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(destPath, options)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, options.outMimeType)
            // The returned Uri is asserted non-null. A failed insert throws here and stops the
            // remaining pages.
            val uri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )!!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.absolutePath)
                )
            )
        }

        // Reached only when no insert or stream assertion failed on any page.
        SpToast.show("保存成功")


    }

}
