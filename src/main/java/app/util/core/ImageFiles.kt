package app.util.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import com.jj.scan.starflash.R
import java.io.File
import java.io.FileOutputStream

/**
 * Picture file helpers of the AI photo features.
 */
object ImageFiles {

    /** Decodes image bytes; null or undecodable bytes give null. */
    fun loadBitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null || bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Reads the bytes of the file at [path]; a null or unreadable path gives no bytes. */
    fun toFile(path: String?): ByteArray {
        // A folder or a missing file gives an empty array instead of throwing.
        val file = File(toPath(path))
        return if (file.isFile) file.readBytes() else ByteArray(0)
    }

    /** The plain file path of [path], which may be written as a file:// uri. */
    fun toPath(path: String?): String = path?.removePrefix("file://") ?: ""

    /**
     * Saves [bitmap] as PNG in `<pictures>/<app_name>/<millis>.png` and returns the path; a null
     * bitmap gives null.
     */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) {
            return null
        }
        // Falls back to internal storage when the external pictures folder is unavailable.
        val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val dir = File(root, context.getString(R.string.app_name))
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "${System.currentTimeMillis()}.png")
        // PNG ignores the quality value 100. use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
