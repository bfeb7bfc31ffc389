/*
 * Runs a back-camera screen that takes a photo or lets the user pick one from an album, then
 * passes the image path and the chosen languages to a translation activity. CameraX is obtained
 * asynchronously in startCamera, and a listener on the main thread binds preview, still capture
 * and analysis in bindCameraUseCases; onPause unbinds them and onResume repeats the same path. The
 * capture and album buttons check permissions first. When these are missing, a one-time dialog
 * guarded by a preferences flag leads to a runtime request, and a denial leads to a mode dialog.
 * Language choices are kept in four fields and sent on as intent extras.
 */
package com.evrerio.wwqqq.rasstttt

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.evrerio.wwqqq.base.BaseActivity
import com.google.common.util.concurrent.ListenableFuture
import com.jj.scan.starflash.R
import kotlin.properties.Delegates
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.config.prefs.AgreementPrefs
import app.dialog.core.ModeDialog
import app.dialog.core.TransferDialog
import app.media.core.file.FileUtil
import app.permission.core.PermissionRequester
import app.permission.core.PermissionResult
import app.util.core.ClickHelper as ClickBinder
import app.util.core.FeedbackRepository
import app.util2.Navigator
import app.util2.PrefsUtil

class LLASSUA : BaseActivity() {

    /**
     * One background thread, created in initCameraExecutor, runs both the analyzer frames and the
     * capture-saved callbacks; onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Both use cases are rebuilt on every bind and stay null until the first bind succeeds;
     * capturePhoto throws while imageCapture is null.
     */
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null

    // Set when the camera was unbound in onPause and must be restarted in onResume
    private var needsRebind = false

    /**
     * Created on the first tap of the language bar and reused on later taps.
     */
    private var translateDialog: LanguageDialog? = null

    /**
     * The camera flow and the album flow share this dialog, and each replaces its confirm listener
     * before showing it, so the flow that opened it last decides which flag is set and which
     * permission is requested.
     */
    private var transferDialog: TransferDialog? = null
    private var modeDialog: ModeDialog? = null

    /**
     * Set in bindCameraUseCases; a non-null value tells onPause that there are use cases to
     * unbind.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Codes and display labels change together in the language dialog listener and go out as the
     * extras "from", "to", "fromTxt" and "toTxt"; the defaults pair "auto" with "en".
     */
    private var fromLang: String = "auto"
    private var toLang: String = "en"
    private var fromLangText: String = "自动检测"
    private var toLangText: String = "英语"

    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * An empty path is ignored. The request code is 998, and onActivityResult here acts only on
     * 700, so a result for 998 goes only to the superclass.
     */
    private fun openTranslation(url: String) {
        if (url.isNotEmpty()) {
            startActivityForResult(
                Intent(this@LLASSUA, LLASSTZ::class.java)
                    .putExtra("photos", url)
                    .putExtra("from", fromLang)
                    .putExtra("to", toLang)
                    .putExtra("fromTxt", fromLangText)
                    .putExtra("toTxt", toLangText),
                998
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    /**
     * The camera starts here, before any permission check; the capture button checks permissions
     * again on each tap.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val topTitle: View = findViewById(R.id.ly_top_title)
        Navigator.adjustTitleBar(this, topTitle)
        initCameraExecutor()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClicked(it)
        }

        // toggleGridView reads this state to choose its direction, so starting at false makes the
        // first tap show the grid.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false

        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener { view ->
            toggleGridView(view)
        }

        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener { view ->
            toggleFlash(view)
        }

        findViewById<TextView>(R.id.album_button).apply {
            ClickBinder.bindClick(this, object : ClickBinder.OnClickListener {
                override fun onClick() {
                    // With storage permission already granted, the album opens directly.
                    // Otherwise pickAlbum runs the storage flow.
                    if (FeedbackRepository.hasPermissions(storagePermissions, this@LLASSUA)) {
                        this@LLASSUA.startActivityForResult(
                            Intent(this@LLASSUA, LLASSTY::class.java),
                            700
                        )
                    } else {
                        pickAlbum()
                    }
                }
            })
        }

        findViewById<ImageView>(R.id.take_photo_button).apply {
            ClickBinder.bindClick(this, object : ClickBinder.OnClickListener {
                override fun onClick() {
                    // Without permission, this tap runs the permission flow in openCamera instead
                    // of taking a picture, so the user taps again once permission is granted.
                    if (FeedbackRepository.hasPermissions(getCameraPermissions(), this@LLASSUA)) {
                        AgreementPrefs.checkAgreement(this@LLASSUA) {
                            takePhoto()
                        }
                    } else {
                        openCamera()
                    }
                }
            })
        }

        findViewById<RelativeLayout>(R.id.ly_translation).apply {
            ClickBinder.bindClick(this, object : ClickBinder.OnClickListener {
                override fun onClick() {
                    // The dialog is kept across taps, but its listener is replaced on each tap, so
                    // only the latest listener object receives selections.
                    if (translateDialog == null) {
                        translateDialog = LanguageDialog(this@LLASSUA)
                    }
                    translateDialog!!.showDialog(supportFragmentManager)
                    translateDialog!!.listener = object : LanguageDialog.OnLanguagesSelectedListener {
                        override fun onLanguagesSelected(
                            mfrom: String,
                            mto: String,
                            mfromTxt: String,
                            mtoTxt: String
                        ) {
                            fromLang = mfrom
                            toLang = mto
                            fromLangText = mfromTxt
                            toLangText = mtoTxt
                            this@LLASSUA.findViewById<TextView>(R.id.tv_form)
                                .setText(mfromTxt)
                            this@LLASSUA.findViewById<TextView>(R.id.tv_to).setText(mtoTxt)
                        }
                    }
                }
            })
        }
    }

    private fun initCameraExecutor() {
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Assigning here fires the observable and sets the light icon to off before startCamera
        // reads flashMode for the capture builder.
        flashMode = ImageCapture.FLASH_MODE_OFF

        startCamera()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // getInstance returns a future; the listener runs on the main executor, so binding and the
        // findViewById calls happen on the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            // The listener runs only after the future completes, so get() returns at once here. On
            // failure a toast is shown and nothing is bound, which leaves imageCapture null.
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this@LLASSUA, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this@LLASSUA, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }

        // display is null while the view is not attached to a window; in that case ROTATION_0 is
        // used.
        val rotation = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
            findViewById<PreviewView>(R.id.camera_view).display.rotation
        } else {
            Surface.ROTATION_0
        }

        val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        // All three use cases ask for the same portrait target size of 1080x1920 and the same
        // rotation.
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        val analyzer = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()

        // Only reads the frame rotation; the frames are not processed further
        analyzer.setAnalyzer(cameraExecutor) { image ->
            image.imageInfo.rotationDegrees
            image.close()
        }

        // Clearing earlier bindings first lets this method run again from onResume, openCamera or
        // a permission grant without stacking use cases on the lifecycle.
        provider.unbindAll()

        try {
            provider.bindToLifecycle(
                this@LLASSUA,
                cameraSelector,
                preview,
                imageCapture,
                analyzer
            )

            // The surface is attached only after a successful bind. A bind failure is only logged,
            // and the preview stays empty.
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        } catch (e: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", e)
        }
    }

    /**
     * The branch uses the selected state from before the flip. Example: selected false leads to
     * the on icon and a visible grid, and then selected becomes true.
     */
    private fun toggleGridView(view: View) {
        if (findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
            findViewById<ImageView>(R.id.iv_cameta_gril)
                .setImageResource(R.drawable.ic_paizhao_gril_off)
            findViewById<LLASSTA>(R.id.gridview)
                .visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_cameta_gril)
                .setImageResource(R.drawable.ic_paizhao_gril_on)
            findViewById<LLASSTA>(R.id.gridview)
                .visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_cameta_gril)
            .setSelected(!findViewById<ImageView>(R.id.iv_cameta_gril).isSelected)
    }

    private fun toggleFlash(view: View) {
        // Only OFF switches to ON; ON, or any other value, switches to OFF.
        if (flashMode == ImageCapture.FLASH_MODE_OFF) {
            flashMode = ImageCapture.FLASH_MODE_ON
        } else {
            flashMode = ImageCapture.FLASH_MODE_OFF
        }

        // imageCapture is null until the first bind completes. In that case only the field and
        // icon change, and bindCameraUseCases applies the mode later.
        imageCapture?.flashMode = flashMode
    }

    /**
     * Every assignment calls onChange, even one with an unchanged value, and redraws the icon: ON
     * uses the on drawable and every other mode the off drawable. The observer calls findViewById,
     * so assignments must come after the layout is set.
     */
    var flashMode: Int by Delegates.observable(
        initialValue = ImageCapture.FLASH_MODE_OFF,
        onChange = { _, _, newValue ->
            val resId = when (newValue) {
                ImageCapture.FLASH_MODE_ON -> R.drawable.ic_paizhao_light_on
                else -> R.drawable.ic_paizhao_light_off
            }
            findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(resId)
        }
    )

    private fun onBackClicked(view: View) {
        finish()
    }

    @SuppressLint("CheckResult")
    private fun openCamera() {
        // While the flag is false, the explanation dialog is shown in mode 1; confirming sets the
        // flag and then requests the camera permission, so after one confirmation the dialog is
        // skipped.
        val isCamera = PrefsUtil.getBoolean("istransCamera")
        if (!isCamera) {
            if (transferDialog == null) {
                transferDialog = TransferDialog(this@LLASSUA)
            }
            this.transferDialog!!.setOnConfirm(object : TransferDialog.OnConfirmListener {
                override fun onConfirm() {
                    PrefsUtil.putBoolean("istransCamera", true)
                    requestCameraPermission()
                }
            })
            this.transferDialog!!.show()
            this.transferDialog!!.setMode(1)
        } else {
            // Once the flag is set, this path checks camera permissions before restarting the
            // camera; without them the settings prompt is shown.
            val hasCamera = FeedbackRepository.hasPermissions(cameraPermissions, this@LLASSUA)
            if (hasCamera) {
                // With permission present, this branch rebinds the camera rather than capturing.
                startCamera()
            } else {
                showModeDialog(1)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun pickAlbum() {
        // Follows the same pattern as openCamera, using the "istransAlbum" flag, dialog mode 0,
        // the storage permissions and, on success, the album activity with request code 700.
        val isAlbum = PrefsUtil.getBoolean("istransAlbum")
        if (!isAlbum) {
            if (transferDialog == null) {
                transferDialog = TransferDialog(this@LLASSUA)
            }
            this.transferDialog!!.setOnConfirm(object : TransferDialog.OnConfirmListener {
                override fun onConfirm() {
                    PrefsUtil.putBoolean("istransAlbum", true)
                    requestStoragePermission()
                }
            })
            this.transferDialog!!.show()
            this.transferDialog!!.setMode(0)
        } else {
            val hasStorage = FeedbackRepository.hasPermissions(storagePermissions, this@LLASSUA)
            if (hasStorage) {
                startActivityForResult(
                    Intent(this, LLASSTY::class.java),
                    700
                )
            } else {
                showModeDialog(2)
            }
        }
    }

    private fun takePhoto() {
        capturePhoto()
    }

    private fun capturePhoto() {
        // Fails fast when no bind has completed, for example after the provider future failed.
        val imageCapture = imageCapture ?: throw IllegalStateException(
            "Camera initialization failed."
        )

        val metadata = ImageCapture.Metadata().apply {
            // The back camera is used, so the saved image is not mirrored.
            isReversedHorizontal = false
        }

        // The file name comes from the current time in milliseconds, so captures made in different
        // milliseconds get separate files.
        val file = FileUtil.createImageFile(
            this@LLASSUA,
            "${System.currentTimeMillis()}.png"
        )

        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()

        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // Errors are logged only; the screen stays as it is and no translation starts.
                override fun onError(exception: ImageCaptureException) {
                    val message = "Photo capture failed: ${exception.message}"
                    Log.e("ComicCameraActivity", message)
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // The saved callback runs on cameraExecutor, so the activity start moves to
                    // the UI thread.
                    this@LLASSUA.runOnUiThread {
                        val photoPath = file.absolutePath
                        if (photoPath.isNotEmpty()) {
                            openTranslation(photoPath)
                        }
                    }
                }
            }
        )
    }

    fun getCameraPermissions(): Array<String> {
        return cameraPermissions
    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        // The subscription is not kept, which is why the CheckResult lint is suppressed; each
        // result goes to the companion handler.
        PermissionRequester(this).request(*cameraPermissions)
            .subscribe { result -> onCameraPermissionResult(this, result) }
    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        PermissionRequester(this).request(*storagePermissions)
            .subscribe { result -> onAlbumPermissionResult(this, result) }
    }

    companion object {
        /**
         * A grant leads to a rebind of the camera, not a capture. Both non-granted branches show
         * mode dialog 1.
         */
        fun onCameraPermissionResult(activity: LLASSUA, result: PermissionResult) {
            if (result.granted) {
                activity.startCamera()
            } else if (result.shouldShowRationale) {
                activity.showModeDialog(1)
            } else {
                activity.showModeDialog(1)
            }
        }
        /**
         * A grant opens the album with request code 700; both non-granted branches show mode
         * dialog 2.
         */
        fun onAlbumPermissionResult(activity: LLASSUA, result: PermissionResult) {
            if (result.granted) {
                activity.startActivityForResult(
                    Intent(activity, LLASSTY::class.java),
                    700
                )
            } else if (result.shouldShowRationale) {
                activity.showModeDialog(2)
            } else {
                activity.showModeDialog(2)
            }
        }
    }

    /**
     * A new dialog is built on each call and replaces the field. Callers pass 1 for camera and 2
     * for storage, and a selection forwards to FeedbackRepository.dispatchMode.
     */
    private fun showModeDialog(mode: Int) {
        modeDialog = ModeDialog(this@LLASSUA, mode)
        this.modeDialog!!.setOnModeSelected(object : ModeDialog.OnModeSelectedListener {
            override fun onModeSelected() {
                FeedbackRepository.dispatchMode(this@LLASSUA)
            }
        })
        modeDialog!!.show()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an album result counts: request code 700, result code 701 and non-null data. A
        // missing "photos" extra becomes an empty string, which openTranslation ignores.
        if (requestCode == 700 && resultCode == 701 && data != null) {
            val url = data.getStringExtra("photos")
            openTranslation(url ?: "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown accepts no new tasks but lets a frame or save callback that is already queued
        // finish.
        cameraExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()

        // Unbinding on pause frees the camera while the screen is hidden, and the flag asks
        // onResume to bind again; on the first resume after creation the flag is false, so the
        // initial bind comes only from initData.
        if (cameraProvider != null) {
            needsRebind = true
            cameraProvider!!.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()

        if (needsRebind) {
            // startCamera only schedules the bind, so the flag is cleared before binding actually
            // finishes.
            startCamera()
            needsRebind = false
        }
    }

    override fun initListeners() {
    }

    override fun onStop() {
        super.onStop()
    }
}
