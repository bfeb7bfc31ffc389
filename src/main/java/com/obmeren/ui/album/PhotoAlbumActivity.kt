/*
 * Lists the device's images from MediaStore, lets the user mark some, copies the marked ones into
 * app files and returns them to the caller as a Photo. initData reads intent extras that set the
 * selection limit and the choice mode, then loads photos at once if storage permissions are held,
 * or goes through the first-run and permission dialogs, which call loadPhotos once access is
 * granted. Item taps change the isChoose flags on the shared album items and keep selectedCount in
 * step with them. The next-step button runs doGetDate, which copies the chosen files and ends in
 * finishWithResult.
 */
package com.obmeren.ui.album

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrerio.wwqqq.base.BaseActivity
import com.data.bean.Photo
import com.widget.dialog.ProgressDialog
import com.jj.scan.starflash.R
import com.media.entity.PhotoItem
import com.bramerel.adapter.PhotoAdapter
import app.dialog.core.PermissionDialog
import app.dialog.core.TipDialog
import app.util2.Navigator
import app.util2.PrefsUtil
import app.util.core.ToastUtils
import app.util.core.FeedbackRepository
import app.util.core.ClickHelper
import app.util.core.DateUtils
import lib.tools.core.file.FileUtil
import app.image.util.BitmapUtils
import app.permission.core.PermissionRequester
import java.io.File
import java.util.Locale

class PhotoAlbumActivity : BaseActivity(){
    /**
     * Number of chosen photos as counted by the tap handler; it is checked against maxSelect, used
     * as the target number of copies in doGetDate and used as the progress total.
     */
    private var selectedCount = 0
    /**
     * Default limit of 20, replaced by the cardType mapping and then by selectorNumber when
     * isAgain is nonzero.
     */
    private var maxSelect = 20
    /**
     * Picks single or multiple choice in the tap handler and picks the title in finishWithResult.
     */
    private var contentType: Int = 0
    var isAgain = 0
    private var selectorNumber: Int = 0
    //照片适配器
    private val adapter by lazy {  PhotoAdapter(this) }
    private var cardType: String? = null
    private var permissionDialog: PermissionDialog? = null
    private var tipDialog: TipDialog? = null
    /**
     * The same items are handed to the adapter, so their isChoose flags are the selection state
     * that the tap handler and doGetDate read.
     */
    private var album = mutableListOf<PhotoItem>()//原始的图片
    private var isSubmitting=false
    /**
     * Reset at the start of each doGetDate run and passed into the Photo result.
     */
    private var selectedPaths: MutableList<String> = mutableListOf()//选中图片复制后的路径
    var waitDialog: ProgressDialog? = null//进度条弹窗
    override fun getLayoutId(): Int = R.layout.c_activity_photo_album

    override fun initData(savedInstanceState: Bundle?) {
        //------返回--------
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val intent = intent
        if (intent != null) {
            contentType = intent.getIntExtra("contentType", 0)
            selectorNumber = intent.getIntExtra("isSelectorqNumber", 0)
            isAgain = intent.getIntExtra("isagin", 0)
            val stringExtra = intent.getStringExtra("cardType")
            if (stringExtra != null) {
                // Two-page types and "身份证" allow 2 photos, the other listed types allow 20, and a
                // label not listed keeps the default of 20.
                cardType = stringExtra
                //按证件类型限制可选张数
                when (stringExtra) {
                    "卡证(双拼)" -> {
                        maxSelect = 2
                    }
                    "卡证" -> {
                        maxSelect = 20
                    }
                    "护照" -> {
                        maxSelect = 20
                    }
                    "户口本" -> {
                        maxSelect = 20
                    }
                    "行驶证" -> {
                        maxSelect = 20
                    }
                    "身份证" -> {
                        maxSelect = 2
                    }
                    "银行卡" -> {
                        maxSelect = 20

                    }
                    "驾驶证" -> {
                        maxSelect = 20
                    }
                    "户口本(双拼)" -> {
                        maxSelect = 2
                    }
                }
            }
            // This runs after the cardType mapping, so it wins over it; if selectorNumber is 0,
            // the first multi-choice tap already equals the limit and is refused with the toast.
            if (isAgain != 0) {
                maxSelect = selectorNumber
            }
        }
        val mTopTitle = findViewById<View>(R.id.ly_top_title)
        Navigator.setTopBar(this,mTopTitle)
        // Without permission the photos are loaded later, from the dialog or permission callback.
        if (FeedbackRepository.hasPermissions(permissions,this)){
            loadPhotos(this)//获取图片
        } else {
            showFirstRunDialog()
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ly_choose -> {
                    when (contentType) {
                        // These modes keep one choice, so the count is set to 1 whatever was
                        // chosen before.
                        3, 4, 5, 7, 8, 9, 10 -> {
                            adapter.setSingleChoose(position)
                            selectedCount = 1
                        }
                        else -> {
                            // Only a tap on an unchosen item is refused at the limit, so a chosen
                            // item can still be unchosen: with maxSelect 2 and two chosen, a third
                            // tap shows the toast, while tapping one of the two brings the count
                            // to 1.
                            if (selectedCount == maxSelect && album[position].isChoose == false &&contentType != 4) {
                            ToastUtils.show("最多支持选择${maxSelect}张")
                            }else{
                            adapter.toggleSelect(position)
                            // The count follows the item's flag as it stands after the toggle.
                            if(album[position].isChoose) {
                                selectedCount++
                            } else {
                                selectedCount--
                            }
                           }
                        }
                    }
                    // Updated after every tap, including refused ones.
                    findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片${selectedCount}张"
                }
            }
        }
        //------ 下一步 --------
        val tvNextStep = findViewById<TextView>(R.id.tv_next_step)
        ClickHelper.setOnClickListener(tvNextStep, object : ClickHelper.Listener {
            override fun onClick() {
                // Nothing is copied until at least one photo is chosen and no submission is in
                // progress.
                if (selectedCount > 0) {
                    if (!isSubmitting) {
                        runProcess()
                    }
                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        })
    }

    override fun initListeners() {

    }

    /**
     * Queries every column and row of external images, keeps only jpg, png, jpeg and bmp paths
     * whose file exists, then shows them.
     */
    private fun loadPhotos(context: Context) {
        album.clear()
        var mCursor: Cursor? = null
        mCursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
        )
        // An empty or null cursor ends the method here only on SDK levels below 14; otherwise the
        // loop below runs, and an empty cursor adds nothing.
        if (mCursor == null || mCursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    mCursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (mCursor!!.moveToNext()) {
            val path =
                mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Text after the last dot, e.g. "/a/b.JPG" gives "JPG" and then "jpg"; a path with no
            // dot gives lastIndexOf -1, so the whole path becomes the suffix and fails the type
            // test.
            val fileSuffix = path.substring(path.lastIndexOf(".") + 1, path.length)
            val suffix = fileSuffix.lowercase(Locale.getDefault())
            val file = File(path)
            if (suffix.equals("jpg") || suffix.equals("png")
                || suffix.equals("jpeg") || suffix.equals("bmp")
            ) {
                if (file.exists()) {
                    val photoItem = PhotoItem()
                    photoItem.path = path
                    album.add(photoItem)
                }
            }
        }
        try {
            mCursor.close()
        } catch (e: Exception) {
        }

        // The adapter is attached only after loading, and album is given as its data.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = adapter
        adapter.setNewData(album)
    }

    private fun runProcess() {
        doGetDate()
    }

    // 执行进程的方法
    @SuppressLint("SuspiciousIndentation")
    fun doGetDate() {
        // A new list for each run; the progress dialog is created once and reused.
        selectedPaths = mutableListOf<String>()
        if(waitDialog==null){
            waitDialog=ProgressDialog(this)
        }
        waitDialog!!.show(supportFragmentManager)
        // Progress is shown as copies made out of selectedCount, starting at 0.
        postProgress(0)
        //复制选中的图片
        var index = 0
        // Copies follow the album's order, not the order of taps.
        for (i in album.indices) {
            if (album[i].isChoose) {
                val path = album[i].path
                if (!path.isNullOrEmpty()) {
                    val file = File(album[i].path)
                    if (file.exists()) {
                        // The name comes from the current millisecond and the copy's index, so
                        // copies made within the same millisecond keep their own names.
                        val destinationFile =
                            FileUtil.getFile(this, System.currentTimeMillis().toString() + "_" + index + ".jpg")
                        // The copy always gets a .jpg name, whatever the source type.
                        BitmapUtils.copyFile(album[i].path, destinationFile.absolutePath)
                        selectedPaths.add(destinationFile.absolutePath)

                        // 更新进度
                        index++
                        postProgress(index)

                        // Completion is checked inside the loop: once the number of copies equals
                        // selectedCount, the result is returned and the activity finishes, but the
                        // loop goes on over the rest of the album. If a chosen file was skipped
                        // for a null path or a missing file, this size never reaches selectedCount
                        // and the copies made are returned after the loop.
                        if (selectedPaths.size == selectedCount) {
                            if (waitDialog != null) {
                                waitDialog!!.dismiss()
                            }
                            finishWithResult()
                        }
                    }
                }
            }
        }
        // When every chosen file was copied, the branch inside the loop already finished, so this
        // test fails and the result is not sent a second time.
        if (selectedPaths.size < selectedCount) {
            waitDialog?.dismiss()
            finishWithResult()
        }
    }

    // 添加方法来更新进度
    fun postProgress(progress: Int) {
        // Posted to the UI thread, and only applied while the dialog is showing, so a call before
        // show or after dismiss has no effect.
        runOnUiThread {
            if (waitDialog != null && waitDialog!!.dialog != null && waitDialog!!.dialog!!.isShowing) {
                waitDialog!!.setProgress(progress, selectedCount) // 更新进度
            }
        }
    }

    fun finishWithResult() {
        // A contentType not listed gives an empty title, so the generated name is just the
        // formatted date.
        var pathTitle = when (contentType) {
            0 -> "文档扫描"
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            else -> ""
        }

        val currentTimeMillis = System.currentTimeMillis()
        // The same timestamp is used in the generated name and as the last argument.
        val photos = Photo(
            selectedPaths,
            pathTitle,
            pathTitle + DateUtils.format(currentTimeMillis),
            cardType ?: "",
            0,
            currentTimeMillis
        )
        val intent = Intent().apply {
            putExtra("photos", photos)
        }
        // The Photo goes back under the "photos" extra with result code 701.
        setResult(701, intent)
        finish()
    }

    //======================= 权限相关 ========================
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * On first use, the pref flag is false, so an explanation dialog is shown and agreeing stores
     * the flag and requests permissions; on later runs, photos load if access is held, otherwise
     * the settings tip is shown.
     */
    private fun showFirstRunDialog() {
        if (!PrefsUtil.getBoolean("isHomeAlbum1")) {
            if(permissionDialog==null) permissionDialog = PermissionDialog(this)
            permissionDialog!!.setListener(object : PermissionDialog.Listener {
                override fun onAgree() {
                    PrefsUtil.put("isHomeAlbum1", true)
                    requestPermissions()
                }
            })
            permissionDialog!!.show()
            permissionDialog!!.setType(0)
        } else {
            if (FeedbackRepository.hasPermissions(permissions,this)){
                loadPhotos(this)//获取图片
            } else {
                showTipDialog(2)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        // Both kinds of denial, with or without a rationale, show the same tip dialog of type 2.
        val requester = PermissionRequester(this)
        requester.request(*permissions)
            .subscribe { result ->
                if (result.granted) {
                    loadPhotos(this)
                } else if (result.shouldShowRationale) {
                    showTipDialog(2)
                } else {
                    showTipDialog(2)
                }
            }
    }

    private fun showTipDialog(type: Int) {
        // The dialog is built once, so the type given on later calls is not used; confirming opens
        // the app's settings.
        if (tipDialog == null) { tipDialog = TipDialog(this, type) }
        tipDialog!!.setListener(object : TipDialog.Listener {
            override fun onConfirm() { FeedbackRepository.openSettings(this@PhotoAlbumActivity) }
        })
        tipDialog!!.show()
    }


}
