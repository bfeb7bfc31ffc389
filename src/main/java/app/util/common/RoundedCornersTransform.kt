/*
 * Glide transformation that scales the picture to cover outWidth by outHeight, centres it, and
 * paints it through a shader into a rounded rectangle. Corners flagged by roundedCorners are then
 * painted over square. The flags must be set before Glide runs transform, and updateDiskCacheKey
 * includes them with the radius.
 */
package app.util.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that crops the picture to the view and rounds its corners by [radius]
 * pixels; [roundedCorners] leaves chosen corners square.
 */
class RoundedCornersTransform(context: Context, private val radius: Float) : BitmapTransformation() {
    private var squareTopLeft = false
    private var squareTopRight = false
    private var squareBottomLeft = false
    private var squareBottomRight = false

    /** True keeps that corner square; false rounds it. */
    fun roundedCorners(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        squareTopLeft = topLeft
        squareTopRight = topRight
        squareBottomLeft = bottomLeft
        squareBottomRight = bottomRight
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The larger ratio makes the picture cover the whole output and crops the overflow. A
        // 200x100 bitmap into 100x100 gives max(0.5, 1.0) = 1, and the translate below shifts x by
        // (100 - 200) / 2 = -50, keeping the middle square.
        val scale = maxOf(outWidth.toFloat() / toTransform.width, outHeight.toFloat() / toTransform.height)
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = android.graphics.Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate((outWidth - toTransform.width * scale) / 2f, (outHeight - toTransform.height * scale) / 2f)
        shader.setLocalMatrix(matrix)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
        val w = outWidth.toFloat()
        val h = outHeight.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Each flagged corner is covered by a plain quarter rectangle drawn with the same shader,
        // so the picture continues into the square corner without a seam.
        if (squareTopLeft) canvas.drawRect(0f, 0f, w / 2, h / 2, paint)
        if (squareTopRight) canvas.drawRect(w / 2, 0f, w, h / 2, paint)
        if (squareBottomLeft) canvas.drawRect(0f, h / 2, w / 2, h, paint)
        if (squareBottomRight) canvas.drawRect(w / 2, h / 2, w, h, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius and all four flags go into the key, so bitmaps cached with other corner
        // settings are not reused.
        messageDigest.update(("HeaderUtils$radius$squareTopLeft$squareTopRight$squareBottomLeft$squareBottomRight").toByteArray())
    }
}
