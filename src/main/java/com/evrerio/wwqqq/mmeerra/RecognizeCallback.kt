/*
 * Handles the OCR token reply by base64-encoding the first stored photo and calling the view-model
 * request chosen by contentType. A token error, or any exception while reading or encoding, only
 * dismisses the loading dialog.
 */
package com.evrerio.wwqqq.mmeerra

import com.obmeren.app.camera.PhotoEditActivity
import android.util.Base64
import app.ocr.core.listener.OcrTokenHelper
import lib.tools.core.file.FileUtil as ByteUtils

/**
 * [OcrTokenHelper] 回调：首张图片转 base64 后按 contentType 调用 ViewModel 的图片识别。
 */
internal class RecognizeCallback(private val activity: PhotoEditActivity) : OcrTokenHelper.Callback {
    override fun onError(s: String?) {
        activity.loadingDialog?.dismiss()
    }

    override fun onSuccess(s: String?) {
        try {
            // Only the first path is used; null photos or paths throw here and end in the catch
            // below.
            val bytes = ByteUtils.getBytes(activity.photos!!.paths!![0])
            // NO_WRAP produces one line with no line breaks, ready to send as the "image" field.
            val array = Base64.encode(bytes, Base64.NO_WRAP)
            val photo = String(array)
            val map = HashMap<String, String>()
            map["image"] = photo
            // The image is encoded before this check, but an empty or null token ends here with no
            // request.
            if (s.isNullOrEmpty()) {
                return
            }
            // Only types 3, 7, 8, 9 and 10 send a request, for example 9 calls carIdenty; any
            // other value does nothing.
            when (activity.contentType) {
                3 -> activity.viewModel.redWine(s, map)
                7 -> activity.viewModel.carQuality(s, map)

                8 -> activity.viewModel.locationIdenty(s, map)

                9 -> activity.viewModel.carIdenty(s, map)

                10 -> activity.viewModel.sealIdenty(s, map)
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.loadingDialog?.dismiss()
        }
    }
}
