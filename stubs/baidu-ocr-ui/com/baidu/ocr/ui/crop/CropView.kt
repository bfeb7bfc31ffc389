// Stand-in for the Baidu OCR UI crop view com.baidu.ocr.ui.crop.CropView (ocr_ui module, not
// served): shows a picture upright (by its EXIF angle), fitted to the view, and really crops it.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.util.AttributeSet
import android.view.View

/**
 * Shows the picture of [setFilePath] upright (by its EXIF angle) and fitted in the view. [crop] cuts the part of the
 * picture under a rectangle given in view coordinates.
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private val matrix = Matrix()

    /** Loads the picture at [path]; null clears the view. */
    fun setFilePath(path: String?) {
        bitmap = null
        if (path != null) {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            java.io.FileInputStream(path).use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2560) sample *= 2
            var decoded = java.io.FileInputStream(path).use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
            val degree = exifDegree(path)
            if (decoded != null && degree != 0) decoded = turn(decoded, degree)
            bitmap = decoded
        }
        fit()
        invalidate()
    }

    /** The part of the picture under [frame] (view coordinates), clipped to the picture. */
    fun crop(frame: Rect): Bitmap {
        val current = bitmap ?: throw IllegalStateException("no picture")
        val inverse = Matrix()
        matrix.invert(inverse)
        val area = RectF(frame)
        inverse.mapRect(area)
        val left = area.left.toInt().coerceIn(0, current.width - 1)
        val top = area.top.toInt().coerceIn(0, current.height - 1)
        val right = area.right.toInt().coerceIn(left + 1, current.width)
        val bottom = area.bottom.toInt().coerceIn(top + 1, current.height)
        return Bitmap.createBitmap(current, left, top, right - left, bottom - top)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, matrix, null) }
    }

    private fun fit() {
        matrix.reset()
        val current = bitmap ?: return
        if (width == 0 || height == 0) return
        val scale = minOf(width.toFloat() / current.width, height.toFloat() / current.height)
        matrix.postScale(scale, scale)
        matrix.postTranslate((width - current.width * scale) / 2f, (height - current.height * scale) / 2f)
    }

    private fun turn(source: Bitmap, degrees: Int): Bitmap {
        val m = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, m, true)
    }

    private fun exifDegree(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }
}
