/*
 * Handles the end of image compression: a successful result starts an OCR access-token request
 * whose answer goes to RecognizeCallback, while start and error are ignored.
 */
package com.evrerio.wwqqq.mmeerra

import com.obmeren.app.camera.PhotoEditActivity
import java.io.File
import app.ocr.core.listener.OcrTokenHelper
import image.compress.core.ImageCompressor.OnCompressListener

/**
 * [OnCompressListener] 回调：拿到文件后请求 [OcrTokenHelper]，结果交给 [RecognizeCallback]。
 */
internal class ImageFileCallback(private val activity: PhotoEditActivity) : OnCompressListener {
    override fun onStart() {}
    override fun onSuccess(file: File) {
        // The compressed file is not passed along; RecognizeCallback reads the first path in
        // activity.photos once a token arrives.
        OcrTokenHelper.getAccessToken(activity, null, 1, RecognizeCallback(activity))
    }

    override fun onError(e: Throwable) {}
}
