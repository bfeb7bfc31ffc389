// Stand-in for Luban's top.zibin.luban.Luban (top.zibin:Luban, not served): the builder the app
// calls, doing a real downscale and JPEG compression.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * Compresses images on a worker thread and reports on the main thread. A picture no larger than
 * [ignoreBy] KB is handed back as it is; a larger one is scaled down (its short side to at most
 * 1280 px by powers of two, as Luban does), turned upright from its EXIF angle and written as a
 * JPEG of quality 60 into the target folder.
 */
class Luban private constructor(private val context: Context) {
    private val sources = ArrayList<Any>()
    private var ignoreSize = 100
    private var targetDir: String? = null
    private var listener: OnCompressListener? = null

    fun load(path: String?): Luban = apply { if (path != null) sources.add(path) }

    fun load(file: File?): Luban = apply { if (file != null) sources.add(file) }

    fun load(uri: Uri?): Luban = apply { if (uri != null) sources.add(uri) }

    fun ignoreBy(size: Int): Luban = apply { ignoreSize = size }

    fun setTargetDir(dir: String?): Luban = apply { targetDir = dir }

    fun setCompressListener(listener: OnCompressListener?): Luban = apply { this.listener = listener }

    /** Compresses every loaded picture in turn and reports each one. */
    fun launch() {
        val handler = Handler(Looper.getMainLooper())
        val items = ArrayList(sources)
        Thread {
            for (source in items) {
                handler.post { listener?.onStart() }
                try {
                    val file = compress(source)
                    handler.post { listener?.onSuccess(file) }
                } catch (e: Throwable) {
                    handler.post { listener?.onError(e) }
                }
            }
        }.start()
    }

    /** Compresses every loaded picture on the calling thread and returns the files. */
    fun get(): List<File> = sources.map { compress(it) }

    private fun compress(source: Any): File {
        val input = toFile(source)
        if (!input.exists()) throw java.io.FileNotFoundException(input.path)
        if (input.length() <= ignoreSize * 1024L) return input
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        java.io.FileInputStream(input.absolutePath).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        val shortSide = minOf(bounds.outWidth, bounds.outHeight)
        while (shortSide / (sample * 2) >= 1280) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        var bitmap = java.io.FileInputStream(input.absolutePath).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("not an image: " + input.path)
        val degree = exifDegree(input.absolutePath)
        if (degree != 0) {
            val matrix = Matrix().apply { postRotate(degree.toFloat()) }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        val dir = File(targetDir ?: File(context.cacheDir, "luban_disk_cache").path)
        dir.mkdirs()
        val out = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return out
    }

    private fun toFile(source: Any): File = when (source) {
        is File -> source
        is Uri -> if (source.scheme == "content") copyContent(source) else File(source.path ?: "")
        else -> File(source.toString().removePrefix("file://"))
    }

    private fun copyContent(uri: Uri): File {
        val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        val out = File(dir, "src_${System.currentTimeMillis()}")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(out).use { input.copyTo(it) }
        }
        return out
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

    companion object {
        @JvmStatic
        fun with(context: Context): Luban = Luban(context)
    }
}
