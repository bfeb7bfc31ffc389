// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera):
// a capture writes the picture named by `camera.picture` to the requested file.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

/**
 * The still-capture use case. [takePicture] copies the stand-in picture into the output file
 * (mirrored when the metadata asks for it) and reports on [Executor]; without a picture, or when
 * not bound, it reports an [ImageCaptureException].
 */
class ImageCapture private constructor(var flashMode: Int, var targetRotation: Int) : UseCase() {

    private var bound = false

    override fun onBind() {
        bound = true
    }

    override fun onUnbind() {
        bound = false
    }

    class Metadata {
        var isReversedHorizontal: Boolean = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()
            fun setMetadata(metadata: Metadata): Builder = apply { this.metadata = metadata }
            fun build(): OutputFileOptions = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val isBound = bound
        Thread {
            val source = CameraPicture.file()
            try {
                if (!isBound) throw IllegalStateException("Not bound to a valid Camera")
                if (source == null) throw IllegalStateException("No camera picture (camera.picture)")
                val out = options.file
                out.parentFile?.mkdirs()
                if (options.metadata.isReversedHorizontal) {
                    val bitmap = java.io.FileInputStream(source.absolutePath).use { BitmapFactory.decodeStream(it) }
                        ?: throw IllegalStateException("Unreadable camera picture")
                    val matrix = Matrix().apply { preScale(-1f, 1f) }
                    val mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    val format = if (out.extension.equals("png", true)) Bitmap.CompressFormat.PNG
                    else Bitmap.CompressFormat.JPEG
                    FileOutputStream(out).use { mirrored.compress(format, 95, it) }
                } else {
                    source.copyTo(out, overwrite = true)
                }
                executor.execute { callback.onImageSaved(OutputFileResults(Uri.fromFile(out))) }
            } catch (e: Exception) {
                executor.execute {
                    // Every failure is reported as ERROR_CAPTURE_FAILED, including an unbound use
                    // case or a file that can't be written, for which CameraX uses other error
                    // codes.
                    callback.onError(ImageCaptureException(ERROR_CAPTURE_FAILED, e.message ?: "capture failed", e))
                }
            }
        }.start()
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var rotation = 0
        /**
         * The capture mode and target resolution are ignored in this stub, unlike CameraX, which
         * uses them to configure the capture.
         */
        fun setCaptureMode(mode: Int): Builder = this
        fun setFlashMode(flashMode: Int): Builder = apply { this.flashMode = flashMode }
        fun setTargetRotation(rotation: Int): Builder = apply { this.rotation = rotation }
        fun setTargetResolution(size: Size): Builder = this
        /**
         * flashMode is stored but has no effect on takePicture in this stub, unlike CameraX, which
         * drives the flash from it.
         */
        fun build(): ImageCapture = ImageCapture(flashMode, rotation)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val ERROR_CAPTURE_FAILED = 2
    }
}
