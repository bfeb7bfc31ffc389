/*
 * Shows a photo passed in by the launching intent, uploads a compressed Base64 copy of it through
 * UploadClient.uploadCartoon, and replaces the preview with the Base64 image that comes back.
 * initData reads the type, target age and image URI extras, then starts uploadImage at once. Each
 * later age choice stores the new age and uploads again. Upload callbacks reach the views only
 * through runOnUiThread, where setLoaded closes the shared loading dialog and loadPicture keeps
 * the decoded bitmap in picture. The save button writes that bitmap to storage, so saving succeeds
 * only after an upload has returned.
 */
package com.evrerio.wwqqq.kkkssa.daaae

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrerio.wwqqq.base.BaseActivity
import com.bumptech.glide.Glide
import com.jj.scan.starflash.R

import java.io.File

import app.feature.core.api.UploadClient
import app.feature.core.api.UploadCallback
import app.feature.core.api.dialog.AgeSelectDialog
import app.feature.core.api.dialog.EffectFailedDialog
import com.widget.dialog.LoadingDialog
import app.util.core.DataStore
import app.util2.Navigator
import app.util.core.ToastUtils
import app.util.core.ClickHelper as ViewClicks
import app.common.util.decodeBase64
import app.common.util.decodeBitmap
import app.common.util.readFileBytes
import app.common.util.saveBitmap
import app.common.util.toFileUri

import image.compress.core.ImageCompressor
import image.compress.core.ImageCompressor.ImageCallback

class LLASSTR : BaseActivity() {
    /**
     * Upload type from the "type" extra, defaulting to 1. Value 23 selects the upload branch with
     * the extra "jzcartoon" argument, and 4 shows the age label.
     */
    private var type = 1
    /**
     * Age sent with every upload. It starts at 5 and is overwritten by the "target_age" extra and
     * by each age picked in the dialog.
     */
    private var targetAge = 5
    private var imageUri: String? = null
    private lateinit var agePicker: AgeSelectDialog
    private var loadingDialog: LoadingDialog? = null
    /**
     * Last decoded upload result. It stays null until an upload succeeds, and saveImage reports a
     * failure while it is null.
     */
    private var picture: Bitmap? = null

    override fun getLayoutId(): Int {
        // 레이아웃 리소스 ID
        return R.layout.picture_lzpxf
    }

    override fun initViews() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 100 and result code 200 closes this screen as well.
        if (requestCode == 100 && resultCode == 200) {
            finish()
        }
    }

    /**
     * Both branches compress the image with a count of 4, read the produced file into a Base64
     * string without line breaks, and upload it with the current type and targetAge. They differ
     * only in the fourth upload argument.
     */
    fun uploadImage() {

        // The loading dialog is shown before compression starts and is dismissed by setLoaded when
        // compression or the upload reports back.
        showLoading()

        if (type == 23) {
            val repo = ImageCompressor.create(this, toFileUri(imageUri))
            repo.setCount(4)
            repo.setCallback(object : ImageCallback {
                override fun onFileReady(file: File?) {
                    val base64String = Base64.encodeToString(readFileBytes(file?.absolutePath), Base64.NO_WRAP)

                    UploadClient().uploadCartoon(type, base64String,"","jzcartoon",targetAge,"", object : UploadCallback {
                        override fun onSuccess(path: String) {
                            // Posting to the UI thread keeps the dialog and ImageView changes on
                            // the main thread, whatever thread delivers the callback.
                            runOnUiThread {
                                setLoaded(true)
                                loadPicture(path, type)
                            }
                        }

                        override fun error() {
                            runOnUiThread {
                                setLoaded(false)
                            }
                        }
                    })
                }

                override fun onStart() {

                }

                // A compression failure never reaches the upload and shows the same failed dialog
                // as an upload error.
                override fun onError(e: Throwable) {

                    runOnUiThread {
                        setLoaded(false)
                    }
                }
            })

        } else {

            val repo = ImageCompressor.create(this, toFileUri(imageUri))
            repo.setCount(4)
            repo.setCallback(object : ImageCallback {
                override fun onFileReady(file: File?) {
                    val base64String = Base64.encodeToString(readFileBytes(file?.absolutePath), Base64.NO_WRAP)

                    UploadClient().uploadCartoon(type, base64String,"","",targetAge,"",object : UploadCallback {
                        override fun onSuccess(path: String) {
                            runOnUiThread {
                                setLoaded(true)
                                loadPicture(path, type)
                            }
                        }

                        override fun error() {
                            runOnUiThread {
                                setLoaded(false)
                            }
                        }
                    })
                }

                override fun onStart() {

                }

                override fun onError(e: Throwable) {

                    runOnUiThread {
                        setLoaded(false)
                    }
                }
            })

        }
    }

    /**
     * The path argument is treated as Base64 image data, not as a file path. It is decoded to
     * bytes and then to a Bitmap on the calling thread, which is the UI thread for upload results.
     */
    fun loadPicture(path: String, type : Int) {

            // base64를 Bitmap으로 변환
            val bitmapStr = decodeBase64(path)

            // Bitmap 생성 (별도 쓰레드에서 실행 권장)
            val bitmap = decodeBitmap(bitmapStr)

            // Glide로 ImageView에 표시
            picture = bitmap
            Glide.with(this)
                .load(bitmap)
                .into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

    }



    /**
     * On failure, EffectFailedDialog is shown even when no loading dialog exists. The dialog is dismissed
     * only if it was created and is currently showing.
     */
    fun setLoaded(loaded: Boolean) {

        if(loaded == false) {
            EffectFailedDialog(this).show()
        }

        if (loadingDialog == null) {
            return
        }

        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Writes the bitmap with saveBitmap and asks the media scanner to index the file. It then puts
     * the file's path at the front of the stored "templates" list, so the newest save comes first.
     */
    private fun saveImage(outbmp: Bitmap?) {
        try {
            if (outbmp != null) {
                val path = saveBitmap(outbmp,this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                // 최신 데이터를 가져옵니다.
                var templateList: MutableList<String> = DataStore.getInstance().getDataList<String>("templates")

                // A non-empty stored list gets the path inserted at index 0, so [b, a] becomes [c,
                // b, a]. An empty list is replaced by a new one holding only this path, so []
                // becomes [c].
                if(templateList.size>0){
                    templateList.add(0, path!!)
                }else{
                    templateList = ArrayList<String>()
                    templateList.add(path!!)
                }
                DataStore.getInstance().setDataList("templates",templateList)
                ToastUtils.show("保存完成")
                // The screen closes only after a successful save. A failure leaves it open with a
                // toast.
                finish()

            } else {
                ToastUtils.show("图像合成失败，请重新合成")

            }
        } catch (e: Exception) {
            // Any exception, including a null path hitting the path!! calls, ends in the generic
            // save-failed toast.
            e.printStackTrace()

            ToastUtils.show("保存失败")

        }
    }

    /**
     * The dialog is created once and reused, so repeated uploads show the same instance that
     * setLoaded later dismisses.
     */
    fun showLoading(){
        if(loadingDialog == null){
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        }else{
            loadingDialog!!.show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        val view = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        Navigator.setup(this, view)

        var intent: Intent?
        intent = getIntent()
        if (intent != null) {
            // Missing extras fall back to type 1 and age 5, and imageUri stays null if absent.
            type = intent.getIntExtra("type", 1)
            targetAge  = intent.getIntExtra("target_age",5)
            imageUri = intent.getStringExtra("imageUri")
            val imageUri_one = intent.getStringExtra("imageUri_one")
        }

        // Only type 4 shows the age label, filled with the current age. Every other type hides it,
        // so the picker cannot be opened for those types.
        if(type == 4){
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = targetAge.toString() + "岁的你"
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
        }else if(type == 7){
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        }

        // The first upload starts before the original image is drawn, and the original stays in
        // the preview until loadPicture replaces it.
        uploadImage()

        findViewById<ImageView>(R.id.iv_picture_lzpxf_picture).let {
            Glide.with(this)
                .load(imageUri)
                .into(it)
        }

        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).let {
            ViewClicks.bindClick(it, object : ViewClicks.Listener {
                override fun onClick() {

                    // A new picker is built on every tap, and the lateinit field holds the latest
                    // one.
                    agePicker = AgeSelectDialog(this@LLASSTR)
                    agePicker.setOnAgeSelectedListener(object :
                        AgeSelectDialog.OnAgeSelectedListener {
                        override fun onAgeSelected(age: Int) {
                            targetAge = age
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = targetAge.toString() + "岁的你"
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE

                            // Each chosen age triggers a fresh upload that replaces the preview
                            // when it returns. Cancelling keeps the current result.
                            uploadImage()
                        }

                        override fun cancel() {

                        }
                    })

                    agePicker.show()

                    // The picker mode is set after show(). It is mode 0 while the age is still the
                    // default 5, and mode 1 once another age was picked or passed in.
                    if(targetAge == 5){
                        agePicker.setMode(0)
                    }else{
                        agePicker.setMode(1)
                    }

                }
            })
        }

        findViewById<TextView>(R.id.tv_picture_lzpxf_save).let {
            ViewClicks.bindClick(it, object : ViewClicks.Listener {
                override fun onClick() {

                    // Saves whatever result is currently decoded, or shows the failure toast if
                    // there is none.
                    saveImage(picture)


                }
            })
        }

        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener {
            finish()
        }
    }
}
