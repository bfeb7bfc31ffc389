package app.media.core.file

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Files for camera captures.
 */
object FileUtil {

    /** Returns the file [fileName] in the app's picture folder, creating the folder if needed. */
    fun createImageFile(context: Context, fileName: String): File {
        // Falls back to internal storage when external files are unavailable, so the folder root
        // is never null.
        val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val dir = File(root, "camera")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Only the path is returned; the file itself is not created here.
        return File(dir, fileName)
    }
}
