/*
 * Previews captured pages in a ViewPager2 and lets the user crop, rotate, watermark, retake or
 * delete them. It then either returns the pages to the caller or sends the first page off for
 * recognition. Three Photo holders share the page paths and are kept in step by pager index.
 * photos holds the pages as shown. marketPhoto is a copy made on the first watermark; it receives
 * watermarked and cropped files and is preferred when pages are returned. editedPhotos is a
 * working copy for the two-page card view. contentType, read from the starting intent, picks the
 * title, the visible controls and the completion path. That path ends in setResult, text
 * extraction through TextRecognizeHelper, or compression followed by viewModel.recognize, whose
 * LiveData results open a result screen with request code 777.
 */
package com.obmeren.app.camera

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import app.model.remote.api.service.CarResponse
import app.model.remote.api.service.SealResponse
import app.db.dao.FileEntity
import app.image.util.BitmapUtils
import lib.tools.core.file.FileUtil as CacheFileHelper
import app.tools.text.ocr.TextRecognizeHelper
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.ExportDialog
import app.scan.ui.dialog.FileNameInputDialog
import app.scan.ui.dialog.KnowConfirmDialog
import app.util.core.ClickHelper as ClickUtils
import app.util2.PrefsUtil
import app.util.common.StatusBarUtils
import app.util2.StringUtils
import app.util.core.ToastUtils
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import com.data.bean.Photo
import com.obmeren.ocr.BusinessLicenseResponse
import com.obmeren.ocr.CarQualityResponse
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.RedWineResponse
import com.obmeren.ocr.WordsResultBean
import com.evrerio.wwqqq.base.BaseMvvmActivity
import com.ui.adapter.PhotoPagerAdapter
import com.widget.dialog.LoadingDialog
import com.valneren.qllssss.ResultActionDialog
import com.evrerio.wwqqq.mmeerra.LLASSTH as CameraActivity
import com.evrerio.wwqqq.mmeerra.LLASSTK as RecognitionResultActivity
import image.compress.core.ImageCompressor
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * 图片预览、编辑 界面
 */

class PhotoEditActivity : BaseMvvmActivity<SimpleCameraViewModel>() {
    /**
     * Created on first use and attached to the pager only when photos is present. Handlers change
     * path lists in place and then call notifyItemChanged or notifyDataSetChanged on this adapter
     * so the pager redraws.
     */
    val photoAdapter by lazy {
        PhotoPagerAdapter(this)
    }
    /** The pager adapter under the name the watermark input callback uses. */
    val adapterOf get() = photoAdapter
    /** Pages watermarked so far by the background watermark task. */
    @set:JvmName("setWatermarkProgress")
    @get:JvmName("getWatermarkProgress")
    var progress = 0

    /**
     * Pages taken from the "photos" intent extra. Delete, crop, rotate-left and retake results all
     * write into its paths list in place, by the pager's current index.
     */
    var photos: Photo? = null
    /**
     * Stays null until the first non-empty watermark is confirmed; that step copies the paths of
     * photos into it. After that, watermark, crop, retake and delete update it at the same index
     * as photos. Completing the screen and opening the cropper read it in preference to photos.
     */
    var marketPhoto: Photo? = null
    /**
     * Built only for contentType 1 with a two-sided card type, from a copy of photos' paths. The
     * card edit mode rotates pages inside it, and its complete action copies it back to
     * marketPhoto or photos.
     */
    var editedPhotos: Photo? = null//存储编辑功能的路径
    /**
     * When true, the delete icon is hidden and returned pages use result code 1009 instead of 999.
     */
    private var isEdit = false//是否编辑模式
    /**
     * Created on first need and reused. It is dismissed by every recognition handler, by a
     * compression error and by the text-extraction callback.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * The page index recorded when a retake is confirmed. onActivityResult writes the new page's
     * path at this index into photos and marketPhoto, so it must still be in range when the camera
     * returns.
     */
    var replaceIndex = 0
    /**
     * Created on the first watermark click and reused; its confirm listener is set again on every
     * click.
     */
    private var watermarkDialog: FileNameInputDialog? = null
    /**
     * Replaced with a new list by each text extraction. showOptionsPopup compares this reference
     * to decide whether its popup is stale.
     */
    var wordsResults: MutableList<WordsResultBean>? = mutableListOf()
    /**
     * One instance serves both the retake prompt and the back prompt. Each caller resets the
     * listener, title and content before use, so whoever opened it last decides what confirm does.
     */
    private var retakeDialog: ConfirmDialog? = null
    private var exitDialog: KnowConfirmDialog? = null
    /**
     * Rebuilt by showOptionsPopup whenever wordsResults points to a different list than the one it
     * was made with.
     */
    private var optionsPopup: ResultActionDialog? = null
    /**
     * Selects the title, the visible controls and the completion path. Values 3, 7, 8, 9 and 10
     * are the recognition types that viewModel.recognize handles.
     */
    var contentType = 0
    /**
     * Empty when the extra is missing. It is matched by substring to choose the two-page card
     * view, forwarded to the camera on retake, and stored as the saved file's name.
     */
    var cardType: String = ""
    /**
     * Maps view ids to views already found by findCachedView; the insertion order of LinkedHashMap
     * plays no part in lookups.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Runs once: reads the intent, configures the layout for contentType, then attaches every
     * click handler. All later screen state flows through the fields set here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = findCachedView(R.id.rl_top) as RelativeLayout
        StatusBarUtils.fitTitleBar(this, titleBar)
        // If the intent is null, photos stays null, contentType stays 0 and the pager gets no
        // adapter.
        val startIntent = intent
        if (startIntent != null) {
            photos = startIntent.getParcelableExtra("photos")
            contentType = startIntent.getIntExtra("contentType", 0)
            cardType = startIntent.getStringExtra("cardType") ?: ""
            isEdit = startIntent.getBooleanExtra("isEdit", false)
            if (isEdit) {
                (findCachedView(R.id.iv_delete) as ImageView).visibility = View.GONE
            }
        }
        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener { showBackConfirmDialog() }
        val type = contentType
        // These types show a top-right retake action; its confirm flow matches the one on
        // tv_agin_shoot further down.
        if (type == 3 || type == 7 || type == 8 || type == 9 || type == 10 || type == 2) {
            (findCachedView(R.id.tv_right) as TextView).text = "重拍"
            (findCachedView(R.id.tv_right) as TextView).setOnClickListener {
                if (retakeDialog == null) {
                    // The title and texts given to the constructor apply only on first creation;
                    // the calls after show() reset them in case the back prompt used this instance
                    // last.
                    retakeDialog = ConfirmDialog(this, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                }
                retakeDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onClick() {
                        if (photos != null) {
                            // Records which page the camera result will replace. If photos is
                            // null, replaceIndex keeps its last value.
                            replaceIndex =
                                (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                        }
                        val intent = Intent(this@PhotoEditActivity, CameraActivity::class.java)
                        intent.putExtra("contentType", contentType)
                            .putExtra("isagin", 1)
                            .putExtra("isSelectorqNumber", 1).putExtra("cardType", cardType)
                        // Only a result of request 600 with result code 601 is applied, in
                        // onActivityResult; any other result leaves the pages as they were.
                        startActivityForResult(intent, 600)
                    }
                })
                retakeDialog!!.show()
                retakeDialog!!.setTitleText("重拍替换")
                retakeDialog!!.setContentText("重拍替换将删除当前图片，确定重拍吗？")
            }
        }
        // Values outside 0 to 10 leave the title from the layout in place.
        when (contentType) {
            0 -> (findCachedView(R.id.tv_title) as TextView).text = "文档扫描"
            1 -> (findCachedView(R.id.tv_title) as TextView).text = "电子证件"
            2 -> (findCachedView(R.id.tv_title) as TextView).text = "文字提取"
            3 -> (findCachedView(R.id.tv_title) as TextView).text = "红酒识别"
            4 -> (findCachedView(R.id.tv_title) as TextView).text = "二维码扫描"
            5 -> (findCachedView(R.id.tv_title) as TextView).text = "格式转换"
            6 -> (findCachedView(R.id.tv_title) as TextView).text = "拍照翻译"
            7 -> (findCachedView(R.id.tv_title) as TextView).text = "车辆合格证识别"
            8 -> (findCachedView(R.id.tv_title) as TextView).text = "地标识别"
            9 -> (findCachedView(R.id.tv_title) as TextView).text = "车型识别"
            10 -> (findCachedView(R.id.tv_title) as TextView).text = "印章识别"
        }
        (findCachedView(R.id.imgs_viewpager) as ViewPager2).offscreenPageLimit = 1
        val photo = photos
        if (photo != null) {
            (findCachedView(R.id.imgs_viewpager) as ViewPager2).adapter = photoAdapter
            // The counter starts at page 1; onPageSelected keeps it current from then on.
            photoAdapter.setList(photo.paths)
            (findCachedView(R.id.tv_photo_number) as TextView).text = "1/" + photo.paths!!.size
        }
        when (contentType) {
            1 -> {
                // Any card type containing one of these three substrings switches to the two-image
                // card view.
                if (cardType!!.contains("身份证")
                    || cardType!!.contains("户口本(双拼)")
                    || cardType!!.contains("卡证(双拼)")
                ) {
                    val list = ArrayList<String>()
                    // Copying the paths lets the card edit mode rotate and reorder pages without
                    // touching photos until its complete action copies them back.
                    list.addAll(photos!!.paths!!)
                    val photoType = photos!!.type
                    val filePath = photos!!.filePath
                    val name = cardType ?: ""
                    val createTime = photos!!.createTime
                    editedPhotos = Photo(list, photoType, filePath, name, 0, createTime)
                    showCardPhotos()
                    val edited = editedPhotos
                    if (edited != null) {
                        // The pager now shows the copy, so the later rotate in edit mode indexes
                        // editedPhotos by the pager's position.
                        photoAdapter.setList(edited.paths)
                    }
                }
            }

            // Text extraction: rotate-left is shown, retake and watermark are hidden, and the
            // complete-next control replaces the check mark.
            2 -> {
                (findCachedView(R.id.tv_to_left) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.tv_corp_photo) as TextView).text = "裁剪图片"
                (findCachedView(R.id.tv_agin_shoot) as TextView).visibility = View.GONE
                (findCachedView(R.id.tv_wate_matermark) as TextView).visibility = View.GONE
                (findCachedView(R.id.complte_next) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.complte_dui) as LinearLayout).visibility = View.GONE
            }

            // Recognition types hide every editing control and show only the recognize button,
            // which compresses page 0 and sends it off.
            3, 7, 8, 9, 10 -> {
                (findCachedView(R.id.tv_corp_photo) as TextView).visibility = View.GONE
                (findCachedView(R.id.tv_agin_shoot) as TextView).visibility = View.GONE
                (findCachedView(R.id.tv_wate_matermark) as TextView).visibility = View.GONE
                (findCachedView(R.id.ly_complte) as LinearLayout).visibility = View.GONE
                (findCachedView(R.id.tv_immediate_verification) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.tv_immediate_verification) as TextView).text = "立即识别"
            }

            // QR content: the decoded text is shown with copy and export, and the image area and
            // page controls are hidden.
            4 -> {
                photos?.content?.let {
                    (findCachedView(R.id.tv_qr_text) as TextView).text = it
                }
                (findCachedView(R.id.tv_qr_text) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.tv_export) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.tv_copy) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.tv_agin_shoot) as TextView).visibility = View.GONE
                (findCachedView(R.id.tv_wate_matermark) as TextView).visibility = View.GONE
                (findCachedView(R.id.ly_selector_index) as LinearLayout).visibility = View.GONE
                (findCachedView(R.id.fy_imags) as FrameLayout).visibility = View.GONE
                (findCachedView(R.id.tv_corp_photo) as TextView).visibility = View.GONE
                (findCachedView(R.id.ly_complte) as LinearLayout).visibility = View.GONE
            }
        }
        (findCachedView(R.id.imgs_viewpager) as ViewPager2)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Updates the counter and enables the arrows for the selected page. With 3 pages,
                // selecting position 2 gives page 3, which equals the size: next is disabled and
                // back is enabled. A single page disables both arrows.
                override fun onPageSelected(position: Int) {
                    val current = photos
                    if (current != null) {
                        val page = position + 1
                        (findCachedView(R.id.tv_photo_number) as TextView).text =
                            "$page/${current.paths!!.size}"
                        val nextPhoto = findCachedView(R.id.iv_next_photo) as ImageView
                        val backPhoto = findCachedView(R.id.iv_back_photo) as ImageView
                        if (current.paths!!.size == 1) {
                            nextPhoto.isEnabled = false
                            nextPhoto.setImageResource(R.mipmap.c_arrow_next_off)
                            backPhoto.isEnabled = false
                            backPhoto.setImageResource(R.mipmap.c_arrow_back_off)
                        } else if (page == 1) {
                            backPhoto.isEnabled = false
                            backPhoto.setImageResource(R.mipmap.c_arrow_back_off)
                            nextPhoto.isEnabled = true
                            nextPhoto.setImageResource(R.mipmap.c_arrow_next_on)
                        } else if (page == current.paths!!.size) {
                            nextPhoto.isEnabled = false
                            nextPhoto.setImageResource(R.mipmap.c_arrow_next_off)
                            backPhoto.isEnabled = true
                            backPhoto.setImageResource(R.mipmap.c_arrow_back_on)
                        } else {
                            nextPhoto.isEnabled = true
                            nextPhoto.setImageResource(R.mipmap.c_arrow_next_on)
                            backPhoto.isEnabled = true
                            backPhoto.setImageResource(R.mipmap.c_arrow_back_on)
                        }
                    }
                }
            })
        (findCachedView(R.id.iv_back_photo) as ImageView).setOnClickListener {
            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem =
                (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem - 1
        }
        (findCachedView(R.id.iv_next_photo) as ImageView).setOnClickListener {
            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem =
                (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem + 1
        }
        (findCachedView(R.id.iv_delete) as ImageView).setOnClickListener {
            val current = photos
            if (current != null) {
                val currentItem = (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                // Deletes the current index from photos, and from editedPhotos and marketPhoto
                // only where each list is long enough to hold that index.
                if (current.paths!!.size > currentItem) {
                    current.paths!!.removeAt((findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem)
                    val edited = editedPhotos
                    if (edited != null) {
                        if (edited.paths!!.size > (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem) {
                            edited.paths!!.removeAt((findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem)
                        }
                    }
                    val market = marketPhoto
                    if (market != null) {
                        if (market.paths!!.size > (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem) {
                            market.paths!!.removeAt((findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem)
                        }
                    }
                    // A full refresh is used here because removing a page shifts every later
                    // index.
                    photoAdapter.notifyDataSetChanged()
                    // Deleting the last page closes the screen without setting a result.
                    if (current.paths!!.size == 0) {
                        (findCachedView(R.id.tv_photo_number) as TextView).text = "0/0"
                        finish()
                    } else {
                        // minOf stops the counter from going past the new count. If currentItem
                        // still reads 2 after deleting the last of 3 pages, the counter shows 2/2.
                        val item = (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                        (findCachedView(R.id.tv_photo_number) as TextView).text =
                            "${minOf(item + 1, current.paths!!.size)}/${current.paths!!.size}"
                        val size = photos!!.paths!!.size
                        // Reloads the card previews: index 0 goes into iv_one and every later
                        // index into iv_two, so iv_two ends up showing the last page.
                        for (index in 0 until size) {
                            if (index == 0) {
                                Glide.with(this).load(photos!!.paths!![index])
                                    .into(findCachedView(R.id.iv_one) as ImageView)
                            } else {
                                Glide.with(this).load(photos!!.paths!![index])
                                    .into(findCachedView(R.id.iv_two) as ImageView)
                            }
                        }
                    }
                }
            }
        }
        // Retake from the bottom bar; it sets replaceIndex and starts the camera with request code
        // 600, the same as the top-right action.
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_agin_shoot) as TextView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    if (retakeDialog == null) {
                        retakeDialog = ConfirmDialog(
                            this@PhotoEditActivity,
                            "重拍替换",
                            "重拍替换将删除当前图片，确定重拍吗？"
                        )
                    }
                    retakeDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onClick() {
                            if (photos != null) {
                                replaceIndex =
                                    (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                            }
                            val intent = Intent(this@PhotoEditActivity, CameraActivity::class.java)
                            intent.putExtra("contentType", contentType)
                                .putExtra("isagin", 1)
                                .putExtra("isSelectorqNumber", 1).putExtra("cardType", cardType)
                            startActivityForResult(intent, 600)
                        }
                    })
                    retakeDialog!!.show()
                    retakeDialog!!.setTitleText("重拍替换")
                    retakeDialog!!.setContentText("重拍替换将删除当前图片，确定重拍吗？")
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_wate_matermark) as TextView,
            object : ClickUtils.OnSingleClickListener {
                // The dialog is reused, but its confirm listener is replaced on every click so
                // that it captures the current state.
                override fun onSingleClick() {
                    if (watermarkDialog == null) {
                        watermarkDialog = FileNameInputDialog(
                            this@PhotoEditActivity,
                            "添加水印",
                            "请输入30字以下水印内容"
                        )
                    }
                    watermarkDialog!!.setOnConfirmListener(object : FileNameInputDialog.OnConfirmListener {
                        override fun onConfirm(text: String) {
                            // Empty input is handed to InputCallback and nothing is watermarked.
                            if (text.isEmpty()) return InputCallback(this@PhotoEditActivity).onInput(text)
                            val source = photos ?: return
                            val index = (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                            // The first watermark copies photos' paths into marketPhoto.
                            // Watermarked files then go only there, and photos keeps the unmarked
                            // pages.
                            if (marketPhoto == null) {
                                marketPhoto = Photo(
                                    ArrayList(source.paths!!),
                                    source.type,
                                    source.filePath,
                                    cardType ?: "",
                                    0,
                                    source.createTime
                                )
                            }
                            // Decodes from photos rather than marketPhoto, so a second watermark
                            // on the same page starts again from the unmarked image. An
                            // undecodable file ends the action silently.
                            val bitmap = BitmapFactory.decodeFile(source.paths!![index]) ?: return
                            // Writes the marked file at the same index in marketPhoto; the pager
                            // keeps showing photos.
                            replaceBitmapAt(bitmap, text, index)
                        }
                    })
                    watermarkDialog!!.show()
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_copy) as TextView,
            object : ClickUtils.OnSingleClickListener {
                // Copies photos.content to the clipboard and shows a toast. Nothing happens when
                // photos or its content is null.
                override fun onSingleClick() {
                    val current = photos
                    if (current != null) {
                        val activity: Activity = this@PhotoEditActivity
                        val content = current.content
                        if (content != null) {
                            // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                            val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("Label", content))
                            Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_export) as TextView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    val current = photos
                    if (current != null) {
                        // The export dialog is given the current time in milliseconds and the QR
                        // content. When the export finishes, this screen closes.
                        val exportDialog = ExportDialog(
                            this@PhotoEditActivity,
                            System.currentTimeMillis(),
                            current.content
                        )
                        exportDialog.setOnExportListener(object : ExportDialog.OnExportListener {
                            override fun onExported() {
                                finish()
                            }
                        })
                        exportDialog.show()
                    }
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_corp_photo) as TextView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Opens the cropper on the current page, taken from marketPhoto when it
                    // exists.
                    showCropLayout(true)
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.iv_corp_colse) as ImageView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    showCropLayout(false)
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.iv_corp_complate) as ImageView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Crops the CropView bitmap to the overlay frame and saves it as a new PNG
                    // named after the current millisecond.
                    val frameRect = (findCachedView(R.id.overlay_view) as FrameOverlayView).frameRect
                    val bitmap = (findCachedView(R.id.crop_view) as CropView).crop(frameRect)
                    val file = CacheFileHelper.createFile(
                        this@PhotoEditActivity, System.currentTimeMillis().toString() + ".png"
                    )
                    if (BitmapUtils.saveBitmap(bitmap, file)) {
                        bitmap.recycle()
                        // The cropped path replaces the current index in marketPhoto, if it
                        // exists, and in photos. Only that one pager item is refreshed.
                        if (marketPhoto != null) {
                            val list = marketPhoto!!.paths!!
                            val currentItem =
                                (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                            list[currentItem] = file.absolutePath
                        }
                        val list = photos!!.paths!!
                        val currentItem = (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                        list[currentItem] = file.absolutePath
                        photoAdapter.notifyItemChanged(
                            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                        )
                    }
                    // The crop layout closes whether or not the save succeeded; a failed save
                    // drops the crop and leaves the pages unchanged.
                    showCropLayout(false)
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_to_left) as TextView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    if (photos != null) {
                        if (photos!!.paths!!.size > 0) {
                            // Rotate-left for the normal pager. The page is first turned by the
                            // degree BitmapUtils.readPictureDegree reports, then by -90, and saved
                            // as a new PNG.
                            val options = BitmapFactory.Options()
                            var bitmap: Bitmap? = BitmapFactory.decodeFile(
                                photos!!.paths!![(findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem],
                                options
                            )
                            // A page reported at 90 is turned by 90 and then by -90, so the saved
                            // file matches what the user saw rotated left.
                            val degree = BitmapUtils.readPictureDegree(
                                photos!!.paths!![(findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem]
                            )
                            if (degree != 0) {
                                bitmap = BitmapUtils.rotateBitmapByDegree(bitmap, degree)
                            }
                            if (bitmap != null) {
                                // 向左旋转 90 度
                                val rotated = BitmapUtils.rotateBitmap(-90, bitmap)
                                if (rotated != null) {
                                    val file = CacheFileHelper.createFile(
                                        this@PhotoEditActivity,
                                        System.currentTimeMillis().toString() + ".png"
                                    )
                                    if (BitmapUtils.saveBitmap(rotated, file)) {
                                        rotated.recycle()
                                        val list = photos!!.paths!!
                                        val currentItem =
                                            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                                        // Only photos receives the rotated path; marketPhoto keeps
                                        // its own file for this index.
                                        list[currentItem] = file.absolutePath
                                        photoAdapter.notifyItemChanged(
                                            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_to_left_one) as TextView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Enters card edit mode: editedPhotos is refilled from marketPhoto if it
                    // exists, otherwise from photos. This button is made visible in this class
                    // only by showCardPhotos, which runs after editedPhotos is built.
                    if (marketPhoto != null) {
                        val list = ArrayList<String>()
                        list.addAll(marketPhoto!!.paths!!)
                        editedPhotos!!.paths = list
                    } else {
                        val list = ArrayList<String>()
                        list.addAll(photos!!.paths!!)
                        editedPhotos!!.paths = list
                    }
                    // The pager switches to the edit copy, so the rotate in edit mode and the
                    // complete action both work on editedPhotos.
                    photoAdapter.setList(editedPhotos!!.paths)
                    showPhotoPager()
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.iv_left_colse) as ImageView,
            object : ClickUtils.OnSingleClickListener {
                // Leaves edit mode without copying anything back; edits stay in editedPhotos until
                // the next entry refills it.
                override fun onSingleClick() {
                    showNestedPhotoLayout()
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.iv_left_complate) as ImageView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Copies the edited order and rotations back to marketPhoto if it exists,
                    // otherwise to photos, and reloads both card previews.
                    if (marketPhoto != null) {
                        val list = ArrayList<String>()
                        list.addAll(editedPhotos!!.paths!!)
                        marketPhoto!!.paths = list
                        Glide.with(this@PhotoEditActivity).load(marketPhoto!!.paths!![0])
                            .into(findCachedView(R.id.iv_one) as ImageView)
                        // With fewer than two pages, the second preview is hidden.
                        if (marketPhoto!!.paths!!.size >= 2) {
                            Glide.with(this@PhotoEditActivity).load(marketPhoto!!.paths!![1])
                                .into(findCachedView(R.id.iv_two) as ImageView)
                        } else {
                            (findCachedView(R.id.iv_two) as ImageView).visibility = View.GONE
                        }
                    } else {
                        val list = ArrayList<String>()
                        list.addAll(editedPhotos!!.paths!!)
                        photos!!.paths = list
                        Glide.with(this@PhotoEditActivity).load(photos!!.paths!![0])
                            .into(findCachedView(R.id.iv_one) as ImageView)
                        if (photos!!.paths!!.size >= 2) {
                            Glide.with(this@PhotoEditActivity).load(photos!!.paths!![1])
                                .into(findCachedView(R.id.iv_two) as ImageView)
                        } else {
                            (findCachedView(R.id.iv_two) as ImageView).visibility = View.GONE
                        }
                    }
                    showNestedPhotoLayout()
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_to_left_one_action) as TextView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Rotate-left inside card edit mode. It works like the pager rotate but
                    // changes only editedPhotos and refreshes the whole adapter.
                    if (editedPhotos != null) {
                        if (editedPhotos!!.paths!!.size > 0) {
                            val options = BitmapFactory.Options()
                            var bitmap: Bitmap? = BitmapFactory.decodeFile(
                                editedPhotos!!.paths!![(findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem],
                                options
                            )
                            val degree = BitmapUtils.readPictureDegree(
                                editedPhotos!!.paths!![(findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem]
                            )
                            if (degree != 0) {
                                bitmap = BitmapUtils.rotateBitmapByDegree(bitmap, degree)
                            }
                            if (bitmap != null) {
                                // 向左旋转 90 度
                                val rotated = BitmapUtils.rotateBitmap(-90, bitmap)
                                if (rotated != null) {
                                    val file = CacheFileHelper.createFile(
                                        this@PhotoEditActivity,
                                        System.currentTimeMillis().toString() + ".png"
                                    )
                                    if (BitmapUtils.saveBitmap(rotated, file)) {
                                        rotated.recycle()
                                        val list = editedPhotos!!.paths!!
                                        val currentItem =
                                            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem
                                        list[currentItem] = file.absolutePath
                                        photoAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.tv_immediate_verification) as TextView,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Only the recognition types go on; any other contentType returns before the
                    // loader appears.
                    when (contentType) {
                        3, 7, 8, 9, 10 -> {
                        }

                        else -> return
                    }
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog(this@PhotoEditActivity)
                    }
                    loadingDialog!!.showDialog(supportFragmentManager)
                    // 先压缩图片再识别
                    val builder = ImageCompressor.with(this@PhotoEditActivity)
                    // Only the first page is compressed and recognised, whatever page is on
                    // screen.
                    builder.load(photos!!.paths!![0])
                    builder.ignoreBy(100)
                    builder.setCompressListener(object : ImageCompressor.OnCompressListener {
                        override fun onSuccess(file: File) {
                            // The result arrives later through one of the LiveData observers in
                            // initObserver, and each of their handlers dismisses the loader.
                            viewModel.recognize(contentType, file.absolutePath)
                        }

                        override fun onError(e: Throwable) {
                            // On a compression failure the loader closes and no message is shown.
                            loadingDialog?.dismiss()
                        }
                    })
                    builder.launch()
                }
            })
        ClickUtils.setSingleClick(
            findCachedView(R.id.ly_complte) as LinearLayout,
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    when (contentType) {
                        // Card, document and QR types return the pages, preferring marketPhoto,
                        // with code 1009 in edit mode or 999 otherwise.
                        0, 1, 4 -> {
                            val intent = Intent()
                            if (marketPhoto != null) {
                                intent.putExtra("photos", marketPhoto)
                            } else {
                                intent.putExtra("photos", photos)
                            }
                            if (isEdit) {
                                setResult(1009, intent)
                            } else {
                                setResult(999, intent)
                            }
                            finish()
                        }

                        // Text extraction shows the loader at 0 progress, then opens the results
                        // popup once the callback delivers the words.
                        2 -> {
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog(this@PhotoEditActivity)
                            }
                            loadingDialog!!.showDialog(supportFragmentManager)
                            // This local progress is separate from the watermark progress
                            // property; it only drives the loader's counter.
                            var progress = 0
                            updateLoadingProgress(progress)
                            TextRecognizeHelper.recognize(
                                this@PhotoEditActivity,
                                callback = { results: List<WordsResultBean> ->
                                    progress++
                                    updateLoadingProgress(progress)
                                    wordsResults = results.toMutableList()
                                    loadingDialog?.dismiss()
                                    showOptionsPopup(contentType)
                                })
                        }
                    }
                }
            })
    }

    override fun initListener() {
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Everything runs inside a try with an empty catch, so any exception thrown here, such as
        // an out-of-range replaceIndex, is ignored.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Retake result: the first returned path replaces replaceIndex in photos, and in
            // marketPhoto when it exists. With replaceIndex 2 and returned paths [x],
            // photos.paths[2] becomes x.
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val parcelableExtra = data.getParcelableExtra<Parcelable>("photos")
                val photo = parcelableExtra as Photo?
                if (photo?.paths != null) {
                    val list = (parcelableExtra as Photo).paths!!
                    if (list.size > 0) {
                        val current = photos
                        if (current != null) {
                            current.paths!![replaceIndex] = parcelableExtra.paths!![0]
                            if (marketPhoto != null) {
                                marketPhoto!!.paths!![replaceIndex] = parcelableExtra.paths!![0]
                            }
                            photoAdapter.notifyItemChanged(replaceIndex)
                        }
                    }
                }
            }
            // Result code 778 from the recognition screen saves the pages first; 779 closes with
            // the same 999 result and no save.
            if (requestCode == 777 && resultCode == 778) {
                savePhotos()
                setResult(999)
                finish()
            }
            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        showBackConfirmDialog()
    }

    override fun initObserver() {
        with(viewModel) {
            // Each recognition type has its own LiveData. Each handler opens the result screen or
            // reports no result, then dismisses the loader.
            redWineResult.observe(this@PhotoEditActivity) { handleRedWineResult(it) }
            businessLicenseResult.observe(this@PhotoEditActivity) {
                handleBusinessLicenseResult(it)
            }
            carQualityResult.observe(this@PhotoEditActivity) {
                handleCarQualityResult(it)
            }
            locationResult.observe(this@PhotoEditActivity) {
                handleLocationResult(it)
            }
            carResult.observe(this@PhotoEditActivity) { handleCarResult(it) }
            sealResult.observe(this@PhotoEditActivity) { handleSealResult(it) }
        }
    }

    override fun createViewModel(): SimpleCameraViewModel {
        // Resolved through Koin with no qualifier and no parameters.
        return getViewModel(SimpleCameraViewModel::class, null, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.c_activity_photo_edit
    }

    /**
     * Remembers each view found by id. A null result is not stored, so a missing id is searched
     * for again on every call.
     */
    fun findCachedView(id: Int): View? {
        val map = viewCache
        var view = map[id]
        if (view == null) {
            view = findViewById(id)
            if (view == null) {
                return null
            }
            map[id] = view
        }
        return view
    }

    private fun handleRedWineResult(it: RedWineResponse?) {
        if (it?.getResult() != null) {
            val result = it.getResult()
            // A result with hasdetail 0 counts as no result, even when the result object is
            // present.
            if (result!!.getHasdetail() != 0) {
                val intent = Intent(this@PhotoEditActivity, RecognitionResultActivity::class.java)
                    .putExtra("typeResult", 0)
                    .putExtra("redWineResult", it.getResult())
                startActivityForResult(
                    intent,
                    777
                )
            } else {
                ToastUtils.show("无识别结果")
            }

        } else {
            ToastUtils.show("无识别结果")
        }
        // Runs on every path, so the loader never outlives a red wine response.
        loadingDialog?.dismiss()
    }

    private fun handleCarQualityResult(it: CarQualityResponse?) {
        if (it?.getWords_result() != null) {
            val intent = Intent(
                this@PhotoEditActivity,
                RecognitionResultActivity::class.java
            ).putExtra(
                "typeResult",
                2
            )
            startActivityForResult(
                intent
                    .putExtra("image", photos?.paths!![0])
                    .putExtra("carQualityResult", it.getWords_result()), 777
            )
        } else {
            ToastUtils.show("无识别结果")
        }
        loadingDialog?.dismiss()
    }

    private fun handleBusinessLicenseResult(it: BusinessLicenseResponse?) {
        if (it?.getWords_result() != null) {
            startActivityForResult(
                Intent(this@PhotoEditActivity, RecognitionResultActivity::class.java)
                    .putExtra("typeResult", 1)
                    .putExtra("businessLicenseResult", it.getWords_result()), 777
            )
        } else {
            // Unlike the other handlers, an empty licence result shows an acknowledge dialog that
            // closes the screen instead of a toast.
            if (exitDialog == null) {
                exitDialog = KnowConfirmDialog(this@PhotoEditActivity)
            }
            exitDialog!!.setOnKnowListener(object : KnowConfirmDialog.OnKnowListener {
                override fun onClick() {
                    finish()
                }
            })
            exitDialog!!.show()
        }
        loadingDialog?.dismiss()
    }

    private fun handleLocationResult(it: LocationIdentyResponse?) {
        // A result also needs a non-empty landmark; otherwise the no-result toast is shown.
        if (it?.getResult() != null && StringUtils.isNotEmpty(it.getResult().getLandmark())) {
            val intent = Intent(
                this@PhotoEditActivity,
                RecognitionResultActivity::class.java
            ).putExtra("typeResult", 3)
            startActivityForResult(
                intent
                    .putExtra("image", photos?.paths!![0])
                    .putExtra("locationResult", it), 777
            )
        } else {
            ToastUtils.show("无识别结果")
        }
        loadingDialog?.dismiss()
    }

    private fun handleCarResult(it: CarResponse?) {
        if (it?.result != null) {
            val intent = Intent(
                this@PhotoEditActivity,
                RecognitionResultActivity::class.java
            ).putExtra("typeResult", 4)
            startActivityForResult(
                intent
                    .putExtra("image", photos?.paths!![0])
                    .putExtra("carResult", it), 777
            )
        } else {
            ToastUtils.show("无识别结果")
        }
        loadingDialog?.dismiss()
    }

    private fun handleSealResult(it: SealResponse?) {
        // A seal result must be non-null and also non-empty.
        if (it?.result != null && it.result!!.isNotEmpty()) {
            val intent = Intent(
                this@PhotoEditActivity,
                RecognitionResultActivity::class.java
            ).putExtra("typeResult", 5)
            startActivityForResult(
                intent
                    .putExtra("image", photos?.paths!![0])
                    .putExtra("sealResult", it), 777
            )
        } else {
            ToastUtils.show("无识别结果")
        }
        loadingDialog?.dismiss()
    }

    /**
     * Shows the two-image card view with the bottom bar, hiding the pager, the edit bar and the
     * page indicator; it is the reverse of showPhotoPager.
     */
    private fun showNestedPhotoLayout() {
        (findCachedView(R.id.fy_imags) as FrameLayout).visibility = View.GONE
        (findCachedView(R.id.nv_img_two) as NestedScrollView).visibility = View.VISIBLE
        (findCachedView(R.id.ry_to_left) as RelativeLayout).visibility = View.GONE
        (findCachedView(R.id.ly_buttom) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.ly_selector_index) as LinearLayout).visibility = View.GONE
    }

    fun updateLoadingProgress(i: Int) {
        val fragment = loadingDialog
        if (fragment != null) {
            // Progress is drawn only while the dialog is showing, against photos' page count;
            // progress 2 with 3 pages reports 2 of 3.
            if (fragment.dialog != null) {
                val dialog = loadingDialog!!.dialog!!
                if (dialog.isShowing) {
                    loadingDialog!!.updateProgress(i, photos!!.paths!!.size)
                }
            }
        }
    }

    /**
     * Watermarks the bitmap and saves it as a new PNG at index in marketPhoto, returning true. The
     * source bitmap is recycled as soon as the marked copy exists.
     */
    fun replaceBitmapAt(
        defaultBitmap: Bitmap,
        watermark: String,
        index: Int
    ): Boolean {
        val watermarkedBitmap =
            BitmapUtils.addWatermark(this, defaultBitmap, watermark)
        if (watermarkedBitmap != null) {
            defaultBitmap.recycle()
            val file = CacheFileHelper.createFile(
                this, System.currentTimeMillis().toString() + ".png"
            )
            // These logs read marketPhoto, so it must already exist; the watermark confirm creates
            // it before calling here.
            Log.v("fiflepath", photos!!.paths!![0])
            Log.v("fiflepathMarket", marketPhoto!!.paths!![0])
            if (BitmapUtils.saveBitmap(watermarkedBitmap, file)) {
                marketPhoto!!.paths!![index] = file.absolutePath
                Log.v("fiflepath", photos!!.paths!![0])
                Log.v("fiflepathMarket", marketPhoto!!.paths!![0])
                return true
            }
            // On a failed save the marked bitmap is freed and false is returned. When addWatermark
            // returns null, the source bitmap is left unrecycled.
            watermarkedBitmap.recycle()
        }
        return false
    }

    /** Shows the text results sheet; the words callback calls it under this name. */
    fun showRecognizeSheet(type: Int) = showOptionsPopup(type)

    private fun showOptionsPopup(type: Int) {
        // The popup is rebuilt only when wordsResults is a different list, so reopening after the
        // same extraction reuses it.
        if (optionsPopup == null || optionsPopup!!.results !== wordsResults) {
            // A popup is made for each new wordsResults list, replacing the one of an earlier
            // extraction.
            optionsPopup?.dismiss()
            optionsPopup = ResultActionDialog(this, wordsResults)
        }
        optionsPopup!!.showDialog(supportFragmentManager)
        // The listener is set again on every show. Action 0 asks before leaving, 1 saves, 3 goes
        // to the previous page, and 4 or 7 to 10 go to the next; other values do nothing.
        optionsPopup!!.setResultActionListener(object : ResultActionDialog.ResultActionListener {
            override fun onAction(action: Int) {
                when (action) {
                    0 -> showBackConfirmDialog()
                    1 -> {
                        if (photos != null) {
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog(this@PhotoEditActivity)
                            }
                            loadingDialog!!.showDialog(supportFragmentManager)
                            // In edit mode the pages go straight back with code 1009 and nothing
                            // is written to the database.
                            if (isEdit) {
                                loadingDialog?.dismiss()
                                PrefsUtil.put("isrefresh", true)
                                val intent = Intent()
                                if (marketPhoto != null) {
                                    intent.putExtra("photos", marketPhoto)
                                } else {
                                    intent.putExtra("photos", photos)
                                }
                                setResult(1009, intent)
                                finish()
                            } else {
                                updateLoadingProgress(0)
                                val file = FileEntity()
                                val s = System.currentTimeMillis()
                                file.locked = false
                                file.path = photos!!.filePath
                                file.created = s
                                file.size = 0
                                file.type = contentType
                                file.name = cardType ?: ""
                                val list = mutableListOf<String>()
                                val size = photos!!.paths!!.size
                                var progress = 0
                                for (index in 0 until size) {
                                    list.add(photos!!.paths!![index])
                                    progress++
                                    updateLoadingProgress(progress)
                                }
                                // Paths are stored as a JSON array; ["/a.png", "/b.png"] becomes
                                // the string ["/a.png","/b.png"].
                                val list2: String = Gson().toJson(list)
                                file.url = list2
                                viewModel.insertFile(file, "save_insert")
                                // An observer is added on each save. When "save_insert" arrives,
                                // the screen finishes: type 2 returns 999 with an empty intent,
                                // type 4 returns 999 with the pages, and other types set no
                                // result.
                                viewModel.saveResult.observe(this@PhotoEditActivity) { result: String ->
                                    if (result == "save_insert") {
                                        loadingDialog?.dismiss()
                                        PrefsUtil.put("isrefresh", true)
                                        val intent = Intent()
                                        if (type != 2) {
                                            if (type == 4) {
                                                if (marketPhoto != null) {
                                                    intent.putExtra("photos", marketPhoto)
                                                } else {
                                                    intent.putExtra("photos", photos)
                                                }
                                                setResult(999, intent)
                                            }
                                        } else {
                                            setResult(999, intent)
                                        }
                                        finish()
                                    }
                                }
                            }
                        }
                    }

                    3 -> {
                        (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem =
                            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem - 1
                    }

                    4, 7,
                    8,
                    9,
                    10 -> {
                        (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem =
                            (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem + 1
                    }
                }
            }
        })
    }

    fun showCardPhotos() {
        (findCachedView(R.id.nv_img_two) as NestedScrollView).visibility = View.VISIBLE
        (findCachedView(R.id.fy_imags) as FrameLayout).visibility = View.GONE
        // Needs photos with at least one path. The first two pages fill the card previews, and the
        // pager controls give way to the edit-mode entry button.
        Glide.with(this).load(photos!!.paths!![0])
            .into(findCachedView(R.id.iv_one) as ImageView)
        if (photos!!.paths!!.size >= 2) {
            Glide.with(this).load(photos!!.paths!![1])
                .into(findCachedView(R.id.iv_two) as ImageView)
        }
        (findCachedView(R.id.tv_corp_photo) as TextView).visibility = View.GONE
        (findCachedView(R.id.tv_agin_shoot) as TextView).visibility = View.GONE
        (findCachedView(R.id.tv_to_left_one) as TextView).visibility = View.VISIBLE
        (findCachedView(R.id.ly_selector_index) as LinearLayout).visibility = View.GONE
    }

    private fun showCropLayout(show: Boolean) {
        if (show) {
            (findCachedView(R.id.fy_imags) as FrameLayout).visibility = View.GONE
            (findCachedView(R.id.ly_selector_index) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.ly_buttom) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.fl_crop) as FrameLayout).visibility = View.VISIBLE
            (findCachedView(R.id.ry_corp) as RelativeLayout).visibility = View.VISIBLE
            // The page given to the cropper comes from marketPhoto when it exists, so a crop
            // builds on any watermark. An out-of-range index leaves the cropper empty.
            if (marketPhoto != null) {
                if (marketPhoto!!.paths!!.size > (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem) {
                    (findCachedView(R.id.crop_view) as CropView).setFilePath(
                        marketPhoto!!.paths!![(findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem]
                    )
                }
            } else {
                if (photos!!.paths!!.size > (findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem) {
                    (findCachedView(R.id.crop_view) as CropView).setFilePath(
                        photos!!.paths!![(findCachedView(R.id.imgs_viewpager) as ViewPager2).currentItem]
                    )
                }
            }
        } else {
            (findCachedView(R.id.fy_imags) as FrameLayout).visibility = View.VISIBLE
            (findCachedView(R.id.ly_selector_index) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.ly_buttom) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.fl_crop) as FrameLayout).visibility = View.GONE
            (findCachedView(R.id.ry_corp) as RelativeLayout).visibility = View.GONE
            (findCachedView(R.id.crop_view) as CropView).setFilePath(null)
        }
    }

    /**
     * Shows the pager with the rotate bar for card edit mode, hiding the card view and the bottom
     * bar.
     */
    private fun showPhotoPager() {
        (findCachedView(R.id.fy_imags) as FrameLayout).visibility = View.VISIBLE
        (findCachedView(R.id.nv_img_two) as NestedScrollView).visibility = View.GONE
        (findCachedView(R.id.ry_to_left) as RelativeLayout).visibility = View.VISIBLE
        (findCachedView(R.id.ly_buttom) as LinearLayout).visibility = View.GONE
        (findCachedView(R.id.ly_selector_index) as LinearLayout).visibility = View.VISIBLE
    }

    private fun showBackConfirmDialog() {
        // Shares retakeDialog with the retake prompts. The title, content and listener are reset
        // each time, so confirm here always finishes the screen.
        if (retakeDialog == null) {
            retakeDialog = ConfirmDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        retakeDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onClick() {
                finish()
            }
        })
        retakeDialog!!.show()
        retakeDialog!!.setTitleText("提示")
        retakeDialog!!.setContentText("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * Builds the same FileEntity as the popup's save action and inserts it without observing the
     * result. Nothing happens when photos is null.
     */
    fun savePhotos() {
        if (photos != null) {
            updateLoadingProgress(0)
            val file = FileEntity()
            val s = System.currentTimeMillis()
            file.locked = false
            file.path = photos!!.filePath
            file.created = s
            file.size = 0
            file.type = contentType
            file.name = cardType ?: ""
            val list = mutableListOf<String>()
            val size = photos!!.paths!!.size
            var progress = 0
            // The loader is advanced once per page. It redraws only while the dialog is showing,
            // and onActivityResult calls this without opening the dialog first.
            for (index in 0 until size) {
                list.add(photos!!.paths!![index])
                progress++
                updateLoadingProgress(progress)
            }
            val list2: String = Gson().toJson(list)
            file.url = list2
            viewModel.insertFile(file, "save_insert")
        }
    }
}
