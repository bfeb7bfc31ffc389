/*
 * Shows a picture passed in by intent and lets the user pick the original or one of seven
 * generated styles, then save the chosen image. initData reads the intent, loads the original into
 * the preview and thumbnail, and binds each style tile to set selectedStyle and call
 * refreshPreview. refreshPreview shows the cached bitmap for that style or, when there is none,
 * calls convertImage, which compresses and encodes the source, uploads it with a style name and
 * hands the returned path to setStyleImage on the UI thread. Saving writes the original or a
 * cached bitmap to a file and asks the media scanner to index it; for generated styles it also
 * puts the path first in the "templates" list kept in DataStore. Views are looked up through a
 * per-activity cache.
 */
package com.bramerel.cartoon.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrerio.wwqqq.base.BaseActivity
import com.bumptech.glide.Glide
import com.jj.scan.starflash.R
import app.feature.core.api.UploadClient
import app.feature.core.api.UploadCallback
import app.feature.core.api.dialog.EffectSavedDialog
import app.feature.core.api.dialog.EffectFailedDialog
import com.widget.dialog.LoadingDialog
import app.util.core.ClickHelper as ClickUtils
import app.util.core.DataStore
import app.util.core.ImageCodec
import app.util.core.ImageFiles
import app.util2.Navigator as LayoutBinder
import app.util.core.ToastUtils
import image.compress.core.ImageCompressor
import image.compress.core.ImageCompressor.CompressCallback

class PictureEffectActivity : BaseActivity() {
    /**
     * Set from the "imageUri" extra and stays null if the extra is absent; it feeds the preview,
     * the compression input and the style 0 save.
     */
    private var imageUri: String? = null
    /**
     * This field and the next two cache the results for styles 3, 5 and 6. Each is null until an
     * upload for that style succeeds, and a null makes refreshPreview start a conversion and
     * saveBitmapToTemplates show an error toast.
     */
    private var angelBitmap: Bitmap? = null
    private var amcartoonBitmap: Bitmap? = null
    private var bopuBitmap: Bitmap? = null
    /**
     * Created on the first showLoadingDialog call and reused afterwards; toggleLoading only
     * dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Read from the "type" extra, default 1, and passed unchanged as the first argument of
     * UploadClient.upload.
     */
    private var pictureType = 1

    // 0: original image, 1-7: generated styles
    private var selectedStyle = 0

    override fun getLayoutId(): Int {
        return R.layout.picture_rxtx
    }

    override fun initData(savedInstanceState: Bundle?) {
        val rlAllBbfx = findViewByIdCached<RelativeLayout>(R.id.rl_picture_bbfx_all)
        LayoutBinder.bindLayout(this, rlAllBbfx)

        val intent = intent
        // Without an intent, pictureType keeps 1 and imageUri stays null.
        if (intent != null) {
            pictureType = intent.getIntExtra("type", 1)
            imageUri = intent.getStringExtra("imageUri")
        }

        // The same uri fills the large preview and the original-image thumbnail; only the
        // thumbnail gets a placeholder.
        Glide.with(this)
            .load(imageUri)
            .into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        Glide.with(this)
            .load(imageUri)
            .placeholder(R.mipmap.at_placeholder)
            .into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_yuantu))

        // Starting on style 0 makes updateSelectionViews show only the original tile's mark.
        selectedStyle = 0
        updateSelectionViews()

        val tvBbfxSave = findViewByIdCached<TextView>(R.id.tv_picture_bbfx_save)
        ClickUtils.bindTap(tvBbfxSave, object : ClickUtils.TapListener {
            override fun onTap() {
                saveCurrent()
            }
        })

        // Finishing drops every cached style bitmap with the activity, so reopening starts
        // conversions again.
        findViewByIdCached<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { view -> finish() }

        // The tiles map to style indexes as yuantu 0, prs 1, 3dkt 2, tianshi 3, emo 4, mmf 5, bpf
        // 6, fsh 7. Each handler must set selectedStyle before calling refreshPreview, because
        // refreshPreview and convertImage read the field rather than take an argument.
        val yuanTuLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_yuantu)
        ClickUtils.bindTap(yuanTuLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 0
                refreshPreview()
            }
        })

        val prsLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_prs)
        ClickUtils.bindTap(prsLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 1
                refreshPreview()
            }
        })

        val kttLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_3dkt)
        ClickUtils.bindTap(kttLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 2
                refreshPreview()
            }
        })

        val tianshiLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_tianshi)
        ClickUtils.bindTap(tianshiLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 3
                refreshPreview()
            }
        })

        val emoLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_emo)
        ClickUtils.bindTap(emoLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 4
                refreshPreview()
            }
        })

        val mmfLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_mmf)
        ClickUtils.bindTap(mmfLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 5
                refreshPreview()
            }
        })

        val bpfLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_bpf)
        ClickUtils.bindTap(bpfLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 6
                refreshPreview()
            }
        })

        val fshLay = findViewByIdCached<RelativeLayout>(R.id.rl_picture_rxtx_fsh)
        ClickUtils.bindTap(fshLay, object : ClickUtils.TapListener {
            override fun onTap() {
                selectedStyle = 7
                refreshPreview()
            }
        })
    }

    override fun initListeners() {
    }

    /**
     * Exactly one view_select_N mark is visible, the one whose N equals selectedStyle. A value
     * outside 0 to 7 hides all eight.
     */
    private fun updateSelectionViews() {
        findViewByIdCached<View>(R.id.view_select_0).visibility = if (selectedStyle == 0) View.VISIBLE else View.GONE
        findViewByIdCached<View>(R.id.view_select_1).visibility = if (selectedStyle == 1) View.VISIBLE else View.GONE
        findViewByIdCached<View>(R.id.view_select_2).visibility = if (selectedStyle == 2) View.VISIBLE else View.GONE
        findViewByIdCached<View>(R.id.view_select_3).visibility = if (selectedStyle == 3) View.VISIBLE else View.GONE
        findViewByIdCached<View>(R.id.view_select_4).visibility = if (selectedStyle == 4) View.VISIBLE else View.GONE
        findViewByIdCached<View>(R.id.view_select_5).visibility = if (selectedStyle == 5) View.VISIBLE else View.GONE
        findViewByIdCached<View>(R.id.view_select_6).visibility = if (selectedStyle == 6) View.VISIBLE else View.GONE
        findViewByIdCached<View>(R.id.view_select_7).visibility = if (selectedStyle == 7) View.VISIBLE else View.GONE
    }

    /**
     * These join the fields above so that style 1 is pixar, 2 cartoon3d, 3 angel, 4 demon, 5
     * amcartoon, 6 bopu and 7 ukiyoe. The same mapping is repeated in setStyleImage, saveCurrent,
     * refreshPreview and convertImage, so a change to one must be made in all four.
     */
    private var pixarBitmap: Bitmap? = null
    private var demonBitmap: Bitmap? = null
    private var cartoon3dBitmap: Bitmap? = null
    private var ukiyoeBitmap: Bitmap? = null

    /**
     * Decodes the returned path into a bitmap, caches it in the field for the given style and
     * shows it while that style is selected; with style 0 nothing is stored or shown.
     */
    private fun setStyleImage(path: String?, style: Int) {
        if (style == 1) {
            val bmp = ImageFiles.loadBitmap(ImageCodec.decode(path))
            pixarBitmap = bmp
            // The preview is replaced only if the user is still on this style. For example, an
            // upload started for style 2 that finishes after a tap on 5 fills cartoon3dBitmap but
            // leaves the style 5 view untouched.
            if (style == selectedStyle) Glide.with(this).load(bmp).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        } else if (style == 2) {
            val bmp = ImageFiles.loadBitmap(ImageCodec.decode(path))
            cartoon3dBitmap = bmp
            if (style == selectedStyle) Glide.with(this).load(bmp).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        } else if (style == 3) {
            val bmp = ImageFiles.loadBitmap(ImageCodec.decode(path))
            angelBitmap = bmp
            if (style == selectedStyle) Glide.with(this).load(bmp).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        } else if (style == 4) {
            val bmp = ImageFiles.loadBitmap(ImageCodec.decode(path))
            demonBitmap = bmp
            if (style == selectedStyle) Glide.with(this).load(bmp).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        } else if (style == 5) {
            val bmp = ImageFiles.loadBitmap(ImageCodec.decode(path))
            amcartoonBitmap = bmp
            if (style == selectedStyle) Glide.with(this).load(bmp).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        } else if (style == 6) {
            val bmp = ImageFiles.loadBitmap(ImageCodec.decode(path))
            bopuBitmap = bmp
            if (style == selectedStyle) Glide.with(this).load(bmp).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        } else if (style == 7) {
            val bmp = ImageFiles.loadBitmap(ImageCodec.decode(path))
            ukiyoeBitmap = bmp
            if (style == selectedStyle) Glide.with(this).load(bmp).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
        }
    }

    /**
     * Created once and shown again on every later successful save.
     */
    private var savedDialog: EffectSavedDialog? = null

    private fun showSaveDialog() {
        if (savedDialog == null) {
            savedDialog = EffectSavedDialog(this)
        }
        savedDialog!!.show()
    }

    // Updates the selection marks and clears the preview before the selected style is shown
    private fun loadOriginalImage() {
        updateSelectionViews()
        Glide.with(this).load("").into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
    }

    /**
     * Style 0 decodes the source file again from imageUri and saves a copy without touching the
     * templates list. Styles 1 to 7 save the cached result through saveBitmapToTemplates, which
     * handles a result that has not arrived yet.
     */
    private fun saveCurrent() {
        when (selectedStyle) {
            0 -> {
                val file = ImageFiles.toFile(imageUri)
                val path = ImageFiles.saveBitmap(ImageFiles.loadBitmap(file), this)
                sendBroadcast(
                    android.content.Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        android.net.Uri.parse("file://$path")
                    )
                )
                showSaveDialog()
            }

            1 -> saveBitmapToTemplates(pixarBitmap)
            2 -> saveBitmapToTemplates(cartoon3dBitmap)
            3 -> saveBitmapToTemplates(angelBitmap)
            4 -> saveBitmapToTemplates(demonBitmap)
            5 -> saveBitmapToTemplates(amcartoonBitmap)
            6 -> saveBitmapToTemplates(bopuBitmap)
            7 -> saveBitmapToTemplates(ukiyoeBitmap)
        }
    }

    /**
     * A null bitmap means no result has been cached for the selected style, so only a toast asking
     * to convert again is shown. Any exception from writing, broadcasting or storing is printed
     * and reported with a failure toast, and then no saved dialog appears.
     */
    private fun saveBitmapToTemplates(bmp: Bitmap?) {
        try {
            if (bmp != null) {
                val newFilePath = ImageFiles.saveBitmap(bmp, this)

                val values = android.content.ContentValues()
                values.put(android.provider.MediaStore.Images.Media.DATA, newFilePath)
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/commic")

                sendBroadcast(
                    android.content.Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        android.net.Uri.parse("file://" + newFilePath)
                    )
                )

                // The list is kept newest first. For example, [a, b] becomes [new, a, b], and an
                // empty list is replaced by a fresh [new]. The whole list is then written back
                // under the same key.
                var templateList: MutableList<String> = DataStore.getInstance().getDataList("templates")
                if (templateList.size > 0) {
                    // If saveBitmap returned null, this throws and the catch below shows the
                    // failure toast.
                    templateList.add(0, newFilePath!!)
                } else {
                    templateList = java.util.ArrayList()
                    templateList.add(newFilePath!!)
                }

                DataStore.getInstance().putDataList("templates", templateList)
                showSaveDialog()
            } else {
                ToastUtils.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show("保存失败")
        }
    }

    /**
     * Conversion is lazy. The first tap on a style with no cached bitmap starts an upload, and
     * later taps reuse the cache. While an upload is running the cache is still null, so tapping
     * the same style again starts another conversion. Style 0 always reloads imageUri.
     */
    private fun refreshPreview() {
        loadOriginalImage()
        when (selectedStyle) {
            0 -> Glide.with(this).load(imageUri)
                .into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))

            1 -> if (pixarBitmap == null) {
                convertImage()
            } else {
                Glide.with(this).load(pixarBitmap).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
            }

            2 -> if (cartoon3dBitmap == null) {
                convertImage()
            } else {
                Glide.with(this).load(cartoon3dBitmap)
                    .into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
            }

            3 -> if (angelBitmap == null) {
                convertImage()
            } else {
                Glide.with(this).load(angelBitmap)
                    .into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
            }

            4 -> if (demonBitmap == null) {
                convertImage()
            } else {
                Glide.with(this).load(demonBitmap)
                    .into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
            }

            5 -> if (amcartoonBitmap == null) {
                convertImage()
            } else {
                Glide.with(this).load(amcartoonBitmap)
                    .into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
            }

            6 -> if (bopuBitmap == null) {
                convertImage()
            } else {
                Glide.with(this).load(bopuBitmap).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
            }

            7 -> if (ukiyoeBitmap == null) {
                convertImage()
            } else {
                Glide.with(this).load(ukiyoeBitmap).into(findViewByIdCached<ImageView>(R.id.iv_picture_rxtx_picture))
            }
        }
    }

    /**
     * Both branches show the dialog; the first call also creates it.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    // Compresses the source image, uploads it with the selected style and shows the result
    private fun convertImage() {
        showLoadingDialog()
        // These names go to the upload as the style argument. Any selectedStyle outside 1 to 7
        // leaves aiStyle empty, and the early return below then closes the loading dialog through
        // the failure path, which also shows EffectFailedDialog.
        var aiStyle = ""
        if (selectedStyle == 1) {
            aiStyle = "pixar"
        } else if (selectedStyle == 2) {
            aiStyle = "3d_cartoon"
        } else if (selectedStyle == 3) {
            aiStyle = "angel"
        } else if (selectedStyle == 4) {
            aiStyle = "demon"
        } else if (selectedStyle == 5) {
            aiStyle = "amcartoon"
        } else if (selectedStyle == 6) {
            aiStyle = "bopu_cartoon"
        } else if (selectedStyle == 7) {
            aiStyle = "ukiyoe_cartoon"
        }

        if (aiStyle.isEmpty()) {
            toggleLoading(false)
            return
        }

        // The input is the file path derived from imageUri, compressed with level 4 before it is
        // encoded.
        val repository =
            ImageCompressor.newRepository(this, ImageFiles.toPath(imageUri))
        repository.setLevel(4)

        // Captured at call time so the callbacks use the style that was tapped, whatever
        // selectedStyle holds when they run.
        val finalAiStyle = aiStyle
        val finalStyle = selectedStyle

        repository.start(object : CompressCallback {
            override fun onStart() {
            }

            // The compressed file is encoded and uploaded together with pictureType, two empty
            // strings, -1 and the style name. UI work in every callback is posted with
            // runOnUiThread.
            override fun onSuccess(file: java.io.File?) {
                val encodedImage = ImageCodec.encode(ImageFiles.toFile(file?.absolutePath))

                UploadClient().upload(
                    pictureType,
                    encodedImage,
                    "",
                    "",
                    -1,
                    finalAiStyle,
                    object : UploadCallback {
                        override fun onResult(resultPath: String?) {
                            runOnUiThread {
                                // Passing true closes the loading dialog without showing the
                                // EffectFailedDialog, which toggleLoading shows only on failure.
                                toggleLoading(true)
                                // The result is stored under the style that was tapped, so
                                // switching styles during an upload does not file it under the
                                // newer choice.
                                setStyleImage(resultPath, finalStyle)
                            }
                        }

                        // Both the upload error and the compression error land on the false path,
                        // which shows the EffectFailedDialog and closes the loading dialog.
                        override fun error() {
                            runOnUiThread { toggleLoading(false) }
                        }
                    })
            }

            // Compression failure never reaches the upload and closes the loading dialog through
            // the failure path.
            override fun onError(e: Throwable?) {
                runOnUiThread { toggleLoading(false) }
            }
        })
    }

    /**
     * Maps resource ids to found views. Only non-null lookups are stored, so an id missing from
     * the layout is searched again on each call.
     */
    private val viewCache = java.util.HashMap<Int, View>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> findViewByIdCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Passing false reports a failure through the EffectFailedDialog. Both values close the
     * loading dialog if it is showing.
     */
    private fun toggleLoading(success: Boolean) {
        // A new EffectFailedDialog is created for each failure. The isShowing check means a call
        // made after the loading dialog has already closed only shows the failure dialog, if any.
        if (!success) EffectFailedDialog(this).show()
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog!!.dismiss()
        }
    }
}
