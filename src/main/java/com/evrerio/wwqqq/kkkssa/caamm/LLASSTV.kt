/*
 * Runs a CameraX capture screen and returns the captured photo's path to its caller. Once the
 * preview view is attached to a display, preview, capture and analysis use cases are bound to this
 * activity's lifecycle. Each shutter tap first requests storage permissions, then captures a
 * timestamped PNG into a pictures subfolder. The save callback runs on the single camera thread
 * and then switches to the UI thread, where saveImageResult may decode, mirror and rewrite the
 * file depending on lens and device, optionally registers it with the media store, sets the result
 * and finishes. Flash mode and lens choice are fields that startCamera reads, so switching lens
 * rebinds every use case.
 */
package com.evrerio.wwqqq.kkkssa.caamm

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCapture.OutputFileOptions
import androidx.camera.core.ImageCapture.OutputFileResults
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.evrerio.wwqqq.base.BaseActivity
import com.bumptech.glide.Glide
import com.jj.scan.starflash.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import app.dialog.core.PermissionDialog
import app.permission.core.PermissionRequester
import app.util.core.ClickHelper
import app.util.common.RoundedCornersTransform
import app.image.util.BitmapUtils as ImageUtils
import app.util.core.FeedbackRepository as PermissionSettings
import app.util2.PrefsUtil
import lib.tools.core.file.FileUtil as StorageUtils

class LLASSTV : BaseActivity() {
    /**
     * Built in startCamera; its surface provider is attached only after binding succeeds.
     */
    private var preview: Preview? = null
    /**
     * Stays null until the first provider callback in startCamera, so takePhoto returns early and
     * flash or rotation updates use safe calls until then.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * One thread runs both the frame analyzer and the capture callback. It is created in initData
     * and shut down in onDestroy, so onDestroy relies on initData having run.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var permissionDialog: PermissionDialog? = null
    /**
     * Set in onImageSaved, either to the library's saved URI or to a file URI built from the
     * output file.
     */
    var capturedImageUri: Uri? = null
    /**
     * Comes from the "isTake" extra; when true, saveImageResult also inserts a media store row and
     * sends a scan broadcast.
     */
    private var isTake = false
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Starts on the front lens. switchCamera toggles between the two defaults, and takePhoto and
     * saveImageResult branch on whichever is current at that moment.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Both are requested together before every capture; takePhoto runs only when the requester
     * reports them granted.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Stays -1 until the preview view has a display, so the listener ignores display changes
     * before then and changes on other displays.
     */
    private var displayId: Int = -1
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    /**
     * Filled by loadGalleryImages; only the first entry is used, as the gallery thumbnail.
     */
    private  val imagePaths:MutableList<String>  = ArrayList()
    /**
     * The observer fires on each assignment, not on the initial value. The assignment in initData
     * therefore sets the icon, and it must come after the content view exists.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        if (newValue==ImageCapture.FLASH_MODE_ON){
            findViewById<ImageView>(R.id.iv_light).setImageResource(R.mipmap.at_flash_on)
        }else{
            findViewById<ImageView>(R.id.iv_light).setImageResource(R.mipmap.at_flash_off)

        }
    }
    /**
     * The folder path is built on first use; takePhoto creates the folder if it is missing.
     */
    private val photoDirectory by lazy {  StorageUtils.externalPicturesDir().path + "/" + resources.getString(R.string.app_name)}
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Updates the capture rotation in place without rebinding, so saved photos follow the new
        // display orientation. Returns Unit when the view is not found.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.previewView)?.let { view ->
            if (displayId == this@LLASSTV.displayId) {
                Log.d(TAG, "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * Order matters: cameraExecutor must exist before startCamera's analyzer is set, and
     * startCamera is deferred with post so the preview view already has a display.
     */
    override fun initData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Checks the permission but never prompts for it; without it, imagePaths stays empty and
        // no thumbnail is loaded.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadGalleryImages(this)
        }
        // 从意图中获取参数
        isTake=intent.getBooleanExtra("isTake",false)
        val type= intent.getIntExtra("type",1)


        // The stored count rises by one each time the screen opens, until it reaches 10. For
        // example, 9 becomes 10, and from then on it stays 10.
        var currentCount = PrefsUtil.getInt("comera_dialog_count")
        // 检查对话框显示次数并更新
        if (currentCount < 10) {
            currentCount++
            PrefsUtil.putInt("comera_dialog_count", currentCount)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        // With a null handler, callbacks arrive on the looper of the thread that registers, here
        // the main thread.
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Runs after the view is attached, so display is non-null when its id is read and the
        // camera starts.
        findViewById<PreviewView>(R.id.previewView).post {
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }
        // loadGalleryImages ran synchronously above, so this sees its result in the same pass.
        if (imagePaths.size > 0) {
            val imgeUrl = imagePaths[0]
            // The 10 dp radius is converted to pixels, for example 10 × 2.75 + 0.5 = 28.0 at
            // density 2.75.
            val requestOptions = RoundedCornersTransform(this, dpToPx(this, 10))
            requestOptions.roundedCorners(false, false, false, false)
            Glide.with(this).load(imgeUrl).transform(requestOptions)
                .into(findViewById<ImageView>(R.id.iv_gallery))
        }
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            // The observer swaps the icon. The live ImageCapture gets the new mode on the next
            // line; if the camera is not bound yet, startCamera later reads the field when it
            // builds ImageCapture.
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_ON
            } else {
                ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.flashMode = flashMode
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        ClickHelper.bind(findViewById<ImageView>(R.id.tv_switch_camera), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // 切换前后摄像头的方法逻辑
                switchCamera()
            }
        })
        // Every tap goes through the permission request, so capture happens only from its granted
        // branch.
        ClickHelper.bind(findViewById<ImageView>(R.id.iv_take_picture), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // 拍照的方法逻辑
                requestStoragePermissions()
            }
        })
    }

    /**
     * Undoes each registration made in initData: the executor, the display listener and the
     * EventBus subscriber.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }

    override fun initListeners() {

    }

    /**
     * Delivered on the main thread. Only a String exactly equal to "111" closes the screen; any
     * other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在主线程处理事件
    fun onEvent(fromMsg: String) {
        if (fromMsg == "111") {
            if (!isFinishing) {
                finish() // 如果 Activity 未销毁，则直接销毁当前页面
            }

        }
        }

    /**
     * The path is resolved from the URI, and any rewrite goes back to that same path as PNG. For
     * the first manufacturer check on API 29+, only back-lens shots are EXIF-rotated and mirrored.
     * For the other two, nothing is changed. Elsewhere, only front-lens shots are mirrored.
     */
    private fun saveImageResult(imageUri: Uri?) {
        val path = StorageUtils.getRealPath(this, imageUri)
        // 获取设备制造商信息
        // 判断是否是OPPO或vivo设备
        val isOppoOrVivo = Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.MANUFACTURER.uppercase(Locale.getDefault()) == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        val isXIaoMi=Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        if (isXIaoMi){
            // 读取从Uri或路径获取的图片
            val imageBitmap = BitmapFactory.decodeFile(path)

            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                // 判断是否需要旋转图片
                val rotationDegrees = ImageUtils.readExifRotation(path)
                // EXIF rotation is applied before the flip, so the mirror runs along the upright
                // image's horizontal axis.
                val rotatedBitmap = if (rotationDegrees != 0) {
                    ImageUtils.rotate(imageBitmap, rotationDegrees)

                } else {
                    imageBitmap
                }
                // 通过Matrix对图片进行水平翻转
                val matrix = Matrix().apply {
                    // 水平翻转
                    postScale(-1f, 1f)
                }
                // 创建翻转后的Bitmap
                val flippedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.width, rotatedBitmap.height, matrix, true)

                // 检查目标目录是否存在，如果不存在则创建
                val dir = File(path)
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                // 创建输出文件
                val file = File(path)
                try {
                    FileOutputStream(file).use { outputStream ->
                        // PNG is lossless, so the quality value 90 has no effect here; the stream
                        // is closed whether or not compression succeeds.
                        val isSuccess = flippedBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                        if (isSuccess) {
                            outputStream.flush()
                        }
                    }
                } catch (e: Exception) {
                }
            }

        }else if (isOppoOrVivo) {
            // 如果是OPPO或vivo设备且系统版本大于等于Q，则不进行翻转
        } else if(cameraSelector==CameraSelector.DEFAULT_FRONT_CAMERA){
            // 读取从Uri或路径获取的图片
            val imageBitmap = BitmapFactory.decodeFile(path)
            // 通过Matrix对图片进行水平翻转
            val matrix = Matrix().apply {
                // 水平翻转
                postScale(-1f, 1f)
            }
            // 创建翻转后的Bitmap
            val flippedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.width, imageBitmap.height, matrix, true)

            // 检查目标目录是否存在，如果不存在则创建
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // 创建输出文件
            val file = File(path)
            try {
                FileOutputStream(file).use { outputStream ->
                    val isSuccess = flippedBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                    if (isSuccess) {
                        outputStream.flush()
                    }
                }
            } catch (e: Exception) {
            }
        }


        // 通知媒体扫描器更新
        if (isTake) {
            // OPPO或小米设备（Android Q及以上）不写入媒体库
            if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 不做任何处理
            } else {

                // The row points DATA at the file path with a PNG MIME type. An exception from
                // insert is caught, so the result is still returned.
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                try {
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } catch (e: Exception) {
                }
            }
            // Unlike the insert, the scan broadcast is sent on every device whenever isTake is
            // true.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
            // Both branches return the same extra; isTake changes only the media registration.
            setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        } else {
            setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        }
        finish()
    }

    /**
     * 加载相册图片
     */
    fun loadGalleryImages(context: Context): List<String>? {
        // Queries every image row and keeps paths ending in jpg, png, jpeg or bmp (any case) that
        // exist on disk, then de-duplicates them into imagePaths. It returns null when the cursor
        // is null or has no rows; imagePaths has been cleared in both cases.
        imagePaths.clear()
        // 先收集图片路径，最后去重
        val distinctListPaths: MutableList<String> = java.util.ArrayList()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver =
            context.contentResolver
        // 查询全部图片，再按扩展名过滤jpg、png、jpeg和bmp
        val cursor =
            mContentResolver.query(
                mImageUri,
                null,
                null,
                null,
                null

            )
        return if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val path =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    // Takes the text after the last dot; for example, "/a/b.JPG" gives "JPG",
                    // which lowercases to a match. A path with no dot yields the whole path, which
                    // never matches.
                    val suffix = path.substring(path.lastIndexOf(".") + 1, path.length)
                    if (suffix.lowercase(Locale.getDefault()).equals("jpg") || suffix.lowercase(Locale.getDefault()).equals("png") ||
                        suffix.lowercase(Locale.getDefault()).equals("jpeg") || suffix.lowercase(Locale.getDefault()).equals("bmp")
                    ) {
                        if (File(path).exists()) {
                            distinctListPaths.add(path)
                        }
                    }
                }
                cursor.close()
                // distinct keeps the first occurrence of each path and preserves the provider's
                // row order, so imagePaths[0] is the first row returned.
                distinctListPaths.distinct().forEach { imagePaths.add(it) }
                return imagePaths
            } else {
                cursor.close()
                null
            }
        } else {
            null
        }
    }
    /**
     * One dialog is reused, but its callback is replaced on each call so the action matches the
     * latest outcome code.
     */
    private fun showPermissionDialog(code: Int) {
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this, 1)
        }
        val dialog = permissionDialog!!
        dialog.setCallback(PermissionDialogCallback(code, this@LLASSTV))
        dialog.show()
    }
    /**
     * 请求存储权限
     */
    @SuppressLint("CheckResult")
    private fun requestStoragePermissions() {
        // A grant captures. A denial that can still show a rationale gives code 1, which lets the
        // callback ask again. Any other denial gives code 2, which goes to
        // PermissionSettings.open.
        PermissionRequester(this).request(*permissions).subscribe {
                result -> when {
            result.granted -> takePhoto()
            result.shouldShowRationale -> showPermissionDialog(1)
            else -> showPermissionDialog(2)
        }
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_comic_camera




    /**
     * The +0.5 offset is kept in the Float result and not rounded away, for example 10 dp at
     * density 3 gives 30.5.
     */
    fun dpToPx(context: Context, dp: Int): Float =
        dp * context.resources.displayMetrics.density + 0.5f

    /**
     * Picks the standard ratio nearest the long/short side ratio. For example, 2400×1080 gives
     * 2.22, which is 0.44 from 16:9 and 0.89 from 4:3, so the result is RATIO_16_9.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val ratio = max(width, height).toDouble() / min(width, height)
        return if (abs(ratio - 4.0 / 3.0) <= abs(ratio - 16.0 / 9.0)) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val futureCamera = ProcessCameraProvider.getInstance(this)
        // The main executor keeps view lookups and the Toast on the UI thread.
        futureCamera.addListener({
            try {
                cameraProvider = futureCamera.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show();return@addListener
            }
            catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show();return@addListener
            }
            val metrics = DisplayMetrics().also { findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it) }
            val aspectRatio = calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation
            val camera = cameraProvider?: throw IllegalStateException("Camera initialization failed.")
            // All three use cases request 1080×1920 at the current display rotation; ImageCapture
            // also takes the current flashMode here.
            preview = Preview.Builder().setTargetRotation(rotation).setTargetResolution(Size(1080, 1920)).build()
            imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).setFlashMode(flashMode).setTargetRotation(rotation).setTargetResolution(Size(1080, 1920)).build()
            val imageAnalysis = ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920)).setTargetRotation(rotation).build()
            // The analyzer only reads the rotation and does nothing with it; each frame is closed
            // so the camera can deliver the next one.
            imageAnalysis.setAnalyzer(cameraExecutor) { image ->
                // 只读取旋转角度，不做其他处理
                image.imageInfo.rotationDegrees
                image.close()
            }
            // Clearing earlier bindings first lets switchCamera rebind with the new selector. If
            // bindToLifecycle throws, the failure is only logged and the preview gets no surface.
            camera.unbindAll()
            try {
                camera.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private companion object {
        const val TAG = "ComicCameraActivity"
    }
    private fun takePhoto() {
        // Capture needs the ImageCapture built in startCamera; a tap before the camera is bound is
        // ignored.
        val imageCapture = imageCapture ?: return
        val metadata = ImageCapture.Metadata()
        // With nothing stored under "camera_mirror", back-lens shots are not flagged as reversed
        // and front-lens shots are.
        if (cameraSelector==CameraSelector.DEFAULT_BACK_CAMERA){
            // 是否开启水平
            metadata.isReversedHorizontal =
                !PrefsUtil.getInstance().getBoolean("camera_mirror",true)

        }else{
            // 是否开启水平
            metadata.isReversedHorizontal =
                !PrefsUtil.getInstance().getBoolean("camera_mirror",false)
        }

        // 创建目录（如果不存在）
        val directory = File(photoDirectory)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        // The file name is the current time in milliseconds plus ".png", inside photoDirectory.
        val photoFile = File(photoDirectory, System.currentTimeMillis().toString() + ".png")
        val outputFileOptions = OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata) // 设置是否水平翻转
            .build()
        // This callback runs on cameraExecutor, not the UI thread, which is why the view work
        // below is posted with runOnUiThread.
        imageCapture.takePicture(outputFileOptions, cameraExecutor, @SuppressLint("RestrictedApi")
        object : ImageCapture.OnImageSavedCallback {
            override fun onError(exception: ImageCaptureException) {
                Log.e(TAG, "Photo capture failed: ${exception.message}")
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: OutputFileResults) {
                // Output to a plain File may leave savedUri null, so the URI is rebuilt from the
                // file that was written.
                if (outputFileResults.savedUri == null) {
                    val savedUri = Uri.fromFile(photoFile)
                    capturedImageUri = savedUri
                } else {
                    capturedImageUri = outputFileResults.savedUri
                }
                // Hides the preview and controls and shows the shot. saveImageResult then decodes
                // and rewrites the file on the UI thread and finishes the activity.
                runOnUiThread {
                    findViewById<PreviewView>(R.id.previewView).visibility=View.GONE
                    findViewById<RelativeLayout>(R.id.rl_take_picture).visibility=View.GONE
                    findViewById<ImageView>(R.id.iv_take_image_show).visibility=View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility=View.GONE
                    Glide.with(this@LLASSTV)
                    .load(capturedImageUri)
                    .into(findViewById<ImageView>(R.id.iv_take_image_show))
                    saveImageResult(capturedImageUri)
                }
            }
        })
    }

    /**
     * Any selector other than the default back lens becomes the back lens; the default back lens
     * becomes the front lens.
     */
    fun switchCamera() {
        // 切换cameraSelector的值
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }

        // 重启相机以应用更改
        startCamera()
    }

    /**
     * Holds the activity so that code 1 can re-run the permission request; every other code calls
     * PermissionSettings.open.
     */
    private class PermissionDialogCallback(
        private val code: Int,
        private val activity: LLASSTV
    ) : PermissionDialog.Callback {
        override fun onAction() {
            if (code==1){
                activity.requestStoragePermissions()
            }else{
                PermissionSettings.open(activity)
            }
        }
    }



}
