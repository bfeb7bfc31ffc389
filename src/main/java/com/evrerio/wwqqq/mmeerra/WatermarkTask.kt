/*
 * Starts one compressor run for each path of the photo, and each run reports to its own
 * PhotoDecodeCallback.
 */
package com.evrerio.wwqqq.mmeerra

import com.obmeren.app.camera.PhotoEditActivity
import com.data.bean.Photo
import kotlin.jvm.internal.Ref
import image.compress.core.ImageCompressor

/**
 * 逐张处理照片的任务
 */
class WatermarkTask(
    private val photo: Photo,
    private val activity: PhotoEditActivity,
    private val content: String,
    private val index: Ref.IntRef
) : () -> Unit {
    override fun invoke() {
        // 为每张照片启动一次处理，结果交给 PhotoDecodeCallback
        for (i in photo.paths!!.indices) {
            val path = photo.paths!![i]
            val uploader = ImageCompressor.getUploader(activity)
            uploader.path = path
            uploader.progress = 100
            // i gives the callback its slot, while index is the one counter shared by every
            // callback in this loop.
            uploader.callback = PhotoDecodeCallback(activity, content, i, photo, index)
            uploader.start()
        }
    }
}
