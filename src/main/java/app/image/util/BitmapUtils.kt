package app.image.util

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * The picture and file helpers under the names their callers use; each one hands on to the
 * functions in app.util.core (AppUtils.kt).
 */
object BitmapUtils {
    /** Writes [bitmap] to [file] as a JPEG; false when the file cannot be written. */
    fun saveBitmap(bitmap: Bitmap, file: File?): Boolean = app.util.core.saveBitmap(bitmap, file)

    /** The EXIF angle of the picture at [path], 0 when none. */
    fun readPictureDegree(path: String?): Int = app.util.core.readExifDegree(path)

    /**
     * Same EXIF angle as readPictureDegree, under the name another caller uses.
     */
    fun getExifRotation(path: String?): Int = app.util.core.readExifDegree(path)

    /**
     * Also the same EXIF angle as readPictureDegree; all three names give the same result.
     */
    fun readExifRotation(path: String?): Int = app.util.core.readExifDegree(path)

    /** A copy of [bitmap] turned by [degree]; the source is kept. */
    fun rotateBitmapByDegree(bitmap: Bitmap?, degree: Int): Bitmap? = app.util.core.rotateBitmap(bitmap, degree)

    /**
     * Same as rotateBitmapByDegree. It returns a turned copy and keeps the source; only the
     * argument order tells it apart from the recycling overload.
     */
    fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? = app.util.core.rotateBitmap(bitmap, degree)

    /** [bitmap] turned by [degree]; the source is recycled. */
    fun rotateBitmap(degree: Int, bitmap: Bitmap?): Bitmap? = app.util.core.rotateAndRecycle(degree, bitmap)

    /**
     * Recycles the source like rotateBitmap(degree, bitmap), but declares a non-null result.
     */
    fun rotate(bitmap: Bitmap?, degree: Int): Bitmap = app.util.core.rotateAndRecycle(degree, bitmap)

    /**
     * Hands on to app.util.core.addWatermark; callers must handle a null result.
     */
    fun addWatermark(context: Context, bitmap: Bitmap, text: String): Bitmap? =
        app.util.core.addWatermark(context, bitmap, text)

    /** Copies [src] to [dest]; 0 on success, -1 on failure. */
    fun copyFile(src: String?, dest: String?): Int = app.util.core.copyFile(src, dest)
}
