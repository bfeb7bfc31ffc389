package com.evrerio.wwqqq.mmeerra

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ui.dialog.ConfirmDialog
import app.util.core.DateUtils
import app.util.core.ToastUtils
import com.app.ui.home.PhotoResultActivity
import com.bumptech.glide.Glide
import com.data.bean.Photo
import com.evrerio.wwqqq.base.BaseMvvmActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import com.jj.scan.starflash.vm.getFuncationData
import com.obmeren.app.camera.BarcodeAnalyzer
import com.obmeren.app.camera.PhotoEditActivity
import com.obmeren.ui.album.PhotoAlbumActivity
import com.recognition.bean.CardTypeItem
import lib.tools.core.file.FileUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 拍照界面：文档扫描、电子证件、文字提取、识别（红酒、车辆合格证、地标、车型、印章）和二维码扫描的相机。
 *
 * Extras: contentType (the job, 0-10), isagin (non-zero for a retake: one page, answered with
 * result 601 and the page in "photos"), isSelectorqNumber (how many pages an album pick may take
 * on a retake) and cardType (the card of an e-ID scan; text extraction and the recognitions
 * hand their mode's name on as cardType instead).
 *
 * Pages are taken one at a time (single shot opens the edit screen at once) or several in a row
 * (multi shot counts them; "完成" or the thumbnail opens the edit screen). Two-sided cards always
 * take two pages. Pictures can also come from the in-app album (result 701). The edit screen
 * answers 999 with the pages for document and e-ID scans, which then go to the result screen;
 * for the other jobs 999 means the work is done. A QR code is read from the camera frames.
 */
class LLASSTH : BaseMvvmActivity<SimpleCameraViewModel>() {

    private var contentType = 0
    private var isAgain = 0
    private var selectorNumber = 0
    private var cardType: String? = null

    /** The content type of the chosen function tab. */
    private var currentTab = 0

    /** The content type of each function tab shown. */
    private var tabTypes = intArrayOf()

    /** Pages taken in this session, in order. */
    private val photoPaths = ArrayList<String>()
    /**
     * True in multi shot: pages collect until the user opens the edit screen.
     */
    private var takeMore = false
    /**
     * Blocks a second shutter press until the first save reports back.
     */
    private var capturing = false
    /**
     * The analyzer fires on every frame; only the first decoded text opens the edit screen.
     */
    private var qrHandled = false

    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraExecutor: ExecutorService
    private var rotationListener: RotationListener? = null

    /** Runs once the camera permission is granted (a capture that was asked for before). */
    private var afterPermission: (() -> Unit)? = null

    /** The flash mode; every assignment redraws the light icon. */
    private var flashMode: Int by LightIconDelegate(ImageCapture.FLASH_MODE_OFF, this)

    override fun getLayoutId(): Int = R.layout.c_activity_camera_scan

    override fun createViewModel(): SimpleCameraViewModel =
        getViewModel(SimpleCameraViewModel::class, null, null)

    override fun initObserver() {
        viewModel.cardTypes.observe(this) { showCardTypes(it) }
        viewModel.cardTypeNames.observe(this) { showTabs(it) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        contentType = intent.getIntExtra("contentType", 0)
        isAgain = intent.getIntExtra("isagin", 0)
        selectorNumber = intent.getIntExtra("isSelectorqNumber", 0)
        cardType = intent.getStringExtra("cardType")
        // The chosen tab starts as the job's own type.
        currentTab = contentType
        // A single thread serves both capture callbacks and frame analysis. It is shut down in
        // onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()
        rotationListener = RotationListener(this).also { it.enable() }
        applyContentType()
        // Tab names arrive later through cardTypeNames, which calls showTabs.
        viewModel.launchUI { viewModel.getFuncationData(isAgain, contentType) }
        if (hasCameraPermission()) {
            startCamera()
        } else {
            // There is no pending action: a grant only starts the camera.
            requestCameraPermission(null)
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            // Toggles only between ON and OFF; AUTO is never chosen here.
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_ON) {
                ImageCapture.FLASH_MODE_OFF
            } else {
                ImageCapture.FLASH_MODE_ON
            }
            // startCamera also reads flashMode, so a toggle before binding still applies.
            imageCapture?.flashMode = flashMode
        }
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            it.isSelected = !it.isSelected
            findViewById<View>(R.id.grid_line).visibility = if (it.isSelected) View.VISIBLE else View.GONE
        }
        findViewById<RadioButton>(R.id.rb_take_one).setOnClickListener { setTakeMore(false, 1) }
        findViewById<RadioButton>(R.id.rb_take_more).setOnClickListener { setTakeMore(true, 2) }
        findViewById<ImageView>(R.id.iv_take_photo).setOnClickListener { onCaptureClick() }
        findViewById<ImageView>(R.id.iv_album).setOnClickListener { openAlbum() }
        // Both open the edit screen; openEdit ignores an empty page list.
        findViewById<ImageView>(R.id.iv_last_photo).setOnClickListener { openEdit() }
        findViewById<TextView>(R.id.tv_complete).setOnClickListener { openEdit() }
        TAB_IDS.forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener { onTabClick(index) }
        }
    }

    override fun onBackPressed() {
        // Pages already taken are given up only after a confirm.
        if (photoPaths.isNotEmpty()) {
            confirm("提示", "返回将放弃已拍摄页面，确认返回吗？", CaptureModeCallback(4, this, 0))
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        rotationListener?.disable()
        cameraProvider?.unbindAll()
        // Guards a destroy that happens before initData created the executor.
        if (::cameraExecutor.isInitialized) cameraExecutor.shutdown()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are left to super.
        if (requestCode != REQUEST_CAMERA) return
        if (hasCameraPermission()) {
            startCamera()
            // The action is cleared before it runs, so a callback that asks again can store a new
            // one.
            val after = afterPermission
            afterPermission = null
            after?.invoke()
        } else {
            ToastUtils.show("需要相机权限才能拍照")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ALBUM -> if (resultCode == 701 && data != null) {
                val photo = data.getParcelableExtra<Photo>("photos") ?: return
                // A retake hands the album pick straight back to the caller as result 601.
                if (isAgain != 0) {
                    setResult(601, Intent().putExtra("photos", photo))
                    finish()
                } else if (contentType == 4) {
                    // The QR job reads only the first picture picked.
                    decodeQr(photo.paths?.firstOrNull())
                } else {
                    // An album pick replaces any pages taken so far.
                    photoPaths.clear()
                    photoPaths.addAll(photo.paths ?: emptyList())
                    refreshCounter(currentTab)
                    openEdit()
                }
            }

            // 999 and 1009 are both handled as done.
            REQUEST_EDIT -> if (resultCode == 999 || resultCode == 1009) {
                val photo = data?.getParcelableExtra<Photo>("photos")
                // Only document and e-ID scans go on to the result screen; other jobs just close.
                if (photo != null && (contentType == 0 || contentType == 1)) {
                    startActivity(
                        Intent(this, PhotoResultActivity::class.java)
                            .putExtra("photos", photo)
                            .putExtra("contentType", contentType)
                            .putExtra("cardType", cardType)
                    )
                }
                finish()
            } else if (contentType == 4) {
                // A QR code's text was shown (and maybe exported): the scan is done.
                finish()
            } else {
                // The edit screen was left without a result: its pages are given up.
                photoPaths.clear()
                refreshCounter(currentTab)
            }
        }
    }

    /** Binds preview and capture (and, for QR codes, frame analysis) to this screen. */
    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // Runs on the main executor, so views and the lifecycle owner are touched on the UI
        // thread.
        future.addListener({
            val provider = future.get()
            cameraProvider = provider
            val preview = Preview.Builder().build()
            val capture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .build()
            imageCapture = capture
            // Unbinding first means a rebind from restartCamera replaces the use cases instead of
            // adding more.
            provider.unbindAll()
            if (contentType == 4) {
                val analysis = ImageAnalysis.Builder().build()
                analysis.setAnalyzer(cameraExecutor, BarcodeAnalyzer { text ->
                    if (!text.isNullOrEmpty()) runOnUiThread { onQrDecoded(text) }
                })
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture, analysis)
            } else {
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
            }
            // The surface is attached after binding, and only once the provider is ready.
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    /** The shutter: takes one page into the app's picture folder. */
    private fun onCaptureClick() {
        if (!hasCameraPermission()) {
            // After the grant, the shutter is pressed again through RefreshAction.
            requestCameraPermission(RefreshAction(this))
            return
        }
        // The QR job reads camera frames, so the shutter only shows a hint.
        if (contentType == 4) {
            ToastUtils.show("请将二维码放入框内，即可自动扫描")
            return
        }
        // A tap before the camera is bound is ignored.
        val capture = imageCapture ?: return
        if (capturing) return
        capturing = true
        // File names come from the millisecond time, e.g. 1700000000000.jpg.
        val file = FileUtil.createFile(this, "${System.currentTimeMillis()}.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()
        capture.takePicture(options, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                runOnUiThread {
                    // The flag is reset on both outcomes, so the shutter works again.
                    capturing = false
                    onPictureTaken(file.absolutePath)
                }
            }

            override fun onError(exception: ImageCaptureException) {
                runOnUiThread {
                    capturing = false
                    ToastUtils.show("拍照失败")
                }
            }
        })
    }

    private fun onPictureTaken(path: String) {
        // A retake returns one page as result 601 and takes no more.
        if (isAgain != 0) {
            setResult(601, Intent().putExtra("photos", newPhoto(arrayListOf(path))))
            finish()
            return
        }
        photoPaths.add(path)
        refreshCounter(currentTab)
        // Single shot opens the editor after each page. For a two-sided card, the first page waits
        // and the second opens it.
        if (!takeMore || (isTwoSided() && photoPaths.size >= 2)) {
            openEdit()
        }
    }

    private fun onQrDecoded(text: String) {
        if (qrHandled || isFinishing) return
        qrHandled = true
        // A QR result carries no pages; its text goes in content.
        val photo = newPhoto(ArrayList())
        photo.content = text
        startActivityForResult(editIntent(photo), REQUEST_EDIT)
    }

    /** Reads a QR code from the picture at [path]. */
    private fun decodeQr(path: String?) {
        // The whole picture is decoded at full size.
        val bitmap = path?.let { java.io.FileInputStream(it).use { BitmapFactory.decodeStream(it) } }
        if (bitmap == null) {
            ToastUtils.show("未识别到二维码")
            return
        }
        // The pixel array holds width × height ints, e.g. 4000 × 3000 gives 12,000,000 ints (48
        // MB).
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val reader = MultiFormatReader()
        // Restricting the formats to QR codes keeps the reader from trying the other formats.
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
        try {
            // decodeWithState keeps the hints set above; decode(image) would reset them.
            onQrDecoded(reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text)
        } catch (e: Exception) {
            ToastUtils.show("未识别到二维码")
        }
    }

    /** Opens the edit screen with the pages taken. */
    private fun openEdit() {
        // With no pages there is nothing to edit, so the call is a no-op.
        if (photoPaths.isEmpty()) return
        // The copy keeps the Photo apart from later changes to photoPaths.
        startActivityForResult(editIntent(newPhoto(ArrayList(photoPaths))), REQUEST_EDIT)
    }

    private fun editIntent(photo: Photo): Intent = Intent(this, PhotoEditActivity::class.java)
        .putExtra("photos", photo)
        .putExtra("contentType", contentType)
        .putExtra("cardType", if (contentType == 2 || contentType in RECOGNITION_TYPES) titleOf(contentType) else cardType)

    private fun openAlbum() {
        startActivityForResult(
            Intent(this, PhotoAlbumActivity::class.java)
                .putExtra("contentType", contentType)
                .putExtra("isagin", isAgain)
                .putExtra("isSelectorqNumber", selectorNumber)
                .putExtra("cardType", cardType),
            REQUEST_ALBUM
        )
    }

    private fun newPhoto(paths: ArrayList<String>): Photo {
        val now = System.currentTimeMillis()
        val title = titleOf(contentType)
        // type is the job title and url is the title plus the formatted time. name is the card
        // kind or "", the level is 0 and the time is now.
        return Photo(paths, title, title + DateUtils.format(now), cardType ?: "", 0, now)
    }

    private fun setTakeMore(more: Boolean, mode: Int) {
        takeMore = more
        findViewById<RadioButton>(R.id.rb_take_one).isSelected = !more
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = more
        CaptureModeCallback(mode, this, 0).run()
        refreshCounter(currentTab)
    }

    private fun onTabClick(index: Int) {
        // An index beyond the tabs shown is ignored.
        val type = tabTypes.getOrNull(index) ?: return
        // Tapping the current tab again does nothing.
        if (type == currentTab) return
        val action = CaptureModeCallback(0, this, type)
        if (photoPaths.isNotEmpty()) {
            confirm("提示", "切换功能将放弃已拍摄页面，确认切换吗？", action)
        } else {
            action.run()
        }
    }

    /** A confirm dialog that runs [action] on confirm and nothing on cancel. */
    private fun confirm(title: String, content: String, action: ConfirmDialog.Runner) {
        val dialog = ConfirmDialog(this, title, content)
        // Cancel does nothing; the dialog only closes.
        val cancel: ConfirmDialog.Action = NoopCallback(0)
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                action.run()
            }
        })
        dialog.setOnCancelListener { cancel.run() }
        dialog.show()
    }

    /** Shows the title and the controls of the current job. */
    private fun applyContentType() {
        findViewById<TextView>(R.id.tv_title).text = titleOf(contentType)
        // This wider set (3-10) hides the single/multi controls. RECOGNITION_TYPES is only the set
        // shown as tabs.
        val recognition = contentType in intArrayOf(3, 4, 5, 6, 7, 8, 9, 10)
        // Only an e-ID scan of a two-sided card starts in multi shot.
        takeMore = contentType == 1 && isTwoSided()
        findViewById<RadioButton>(R.id.rb_take_one).isSelected = !takeMore
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = takeMore
        findViewById<LinearLayout>(R.id.ly_camera).visibility =
            if (recognition || isAgain != 0 || takeMore) View.GONE else View.VISIBLE
        findViewById<HorizontalScrollView>(R.id.hs_card_types).visibility =
            if (contentType == 1 && isAgain == 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_qr_tip).visibility = if (contentType == 4) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_take_photo).visibility = if (contentType == 4) View.INVISIBLE else View.VISIBLE
        // Card types are fetched once; a value already loaded is reused.
        if (contentType == 1 && isAgain == 0 && viewModel.cardTypes.value == null) {
            viewModel.getCardType()
        }
    }

    /**
     * The function tabs: document scan / e-ID / text extraction (names from the view model) for
     * those jobs, and the recognitions (red wine, vehicle certificate, landmark, car, seal) for
     * theirs. A tab without a name is not shown; a retake has no tabs.
     */
    private fun showTabs(names: List<String>?) {
        val tabs = findViewById<LinearLayout>(R.id.ly_tabs)
        val labels: List<String>
        // The recognition tabs win whatever names the view model sent.
        if (contentType in RECOGNITION_TYPES) {
            tabTypes = RECOGNITION_TYPES
            labels = RECOGNITION_TYPES.map { titleOf(it) }
        } else if (contentType in 0..2 && names != null && names.size >= 3) {
            tabTypes = intArrayOf(0, 1, 2)
            labels = names
        } else {
            tabTypes = intArrayOf()
            labels = emptyList()
        }
        if (isAgain != 0 || tabTypes.isEmpty()) {
            tabs.visibility = View.GONE
            return
        }
        tabs.visibility = View.VISIBLE
        TAB_IDS.forEachIndexed { index, id ->
            val tab = findViewById<TextView>(id)
            // Tab views without a label are hidden: document jobs fill 3 of the 5, recognitions
            // fill all 5.
            val label = labels.getOrNull(index) ?: ""
            tab.text = label
            tab.visibility = if (label.isEmpty()) View.GONE else View.VISIBLE
            tab.isSelected = tabTypes.getOrNull(index) == currentTab
        }
    }

    /** The card kinds of an e-ID scan; the one of the cardType extra, or the first, is chosen. */
    private fun showCardTypes(items: MutableList<CardTypeItem>?) {
        val box = findViewById<LinearLayout>(R.id.ly_card_types)
        box.removeAllViews()
        if (items == null) return
        // A card kind from the extra is kept; otherwise the selected item is used, then the first,
        // then null for an empty list.
        if (cardType.isNullOrEmpty()) {
            cardType = items.firstOrNull { it.selected }?.name ?: items.firstOrNull()?.name
        }
        items.forEach { item ->
            val view = layoutInflater.inflate(R.layout.c_item_card_type, box, false) as TextView
            view.text = item.name
            view.isSelected = item.name == cardType
            view.setOnClickListener { onCardTypeClick(item.name, items) }
            box.addView(view)
        }
        // The capture mode is reapplied after each redraw, because the card kind may have changed.
        applyCardMode()
    }

    private fun onCardTypeClick(name: String, items: MutableList<CardTypeItem>) {
        if (name == cardType) return
        cardType = name
        // Pages taken for the previous card kind are given up.
        photoPaths.clear()
        showCardTypes(items)
        refreshCounter(currentTab)
    }

    /** Two-sided cards always take two pages, in multi shot. */
    private fun applyCardMode() {
        if (isTwoSided()) {
            takeMore = true
            CaptureModeCallback(3, this, 0).run()
        } else {
            // A one-sided card restores whichever mode the radio buttons show.
            takeMore = findViewById<RadioButton>(R.id.rb_take_more).isSelected
            findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
        }
    }

    private fun isTwoSided(): Boolean = isTwoSidedName(cardType)

    /**
     * Substring match: any name containing one of these counts as two-sided.
     */
    private fun isTwoSidedName(name: String?): Boolean =
        name != null && (name.contains("身份证") || name.contains("户口本(双拼)") || name.contains("卡证(双拼)"))

    /** The page counter, thumbnail and complete button of multi shot; the tab highlight. */
    private fun refreshCounter(tab: Int) {
        val box = findViewById<View>(R.id.ly_photo_count)
        if (photoPaths.isEmpty()) {
            box.visibility = View.GONE
        } else {
            box.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_photo_count).text = photoPaths.size.toString()
            // The thumbnail shows the latest page.
            Glide.with(this).load(photoPaths.last()).into(findViewById<ImageView>(R.id.iv_last_photo))
        }
        TAB_IDS.forEachIndexed { index, id ->
            findViewById<TextView>(id).isSelected = tabTypes.getOrNull(index) == tab
        }
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    private fun requestCameraPermission(after: (() -> Unit)?) {
        afterPermission = after
        // The grant arrives in onRequestPermissionsResult under REQUEST_CAMERA.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
    }

    /**
     * The title also prefixes document names through newPhoto. An unknown type gives "".
     */
    private fun titleOf(type: Int): String = when (type) {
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

    companion object {
        /**
         * Request codes only. The answers come back as the result codes 601, 701, 999 and 1009.
         */
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_ALBUM = 700
        private const val REQUEST_EDIT = 1000
        private val TAB_IDS = intArrayOf(R.id.tv_tab_0, R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4)
        /**
         * Types 4, 5 and 6 are jobs but never tabs.
         */
        private val RECOGNITION_TYPES = intArrayOf(3, 7, 8, 9, 10)

        /** Binds the camera again. */
        @JvmStatic
        fun restartCamera(activity: LLASSTH) = activity.startCamera()

        @JvmStatic
        fun getContentType(activity: LLASSTH): Int = activity.contentType

        /** Gives up the pages taken and records the tab of content type [tab] as chosen. */
        @JvmStatic
        fun setRecognizedCount(activity: LLASSTH, tab: Int) {
            // The counter is not redrawn here; call updateCounter afterwards.
            activity.photoPaths.clear()
            activity.currentTab = tab
        }

        /** Switches the job to [type] and shows its controls. */
        @JvmStatic
        fun setContentType(activity: LLASSTH, type: Int) {
            // The camera is not rebound here. Switching to or from type 4 needs restartCamera to
            // add or drop frame analysis.
            activity.contentType = type
            activity.applyContentType()
        }

        /** Refreshes the page counter and the highlight of the tab of content type [tab]. */
        @JvmStatic
        fun updateCounter(activity: LLASSTH, tab: Int) = activity.refreshCounter(tab)

        @JvmStatic
        fun getImageCapture(activity: LLASSTH): ImageCapture? = activity.imageCapture

        /** The shutter, as a retry after the camera permission was granted. */
        @JvmStatic
        fun onCaptureClick(activity: LLASSTH) = activity.onCaptureClick()
    }
}
