package app.album.core.model

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Target files for pictures copied out of the album.
 */
object AlbumFiles {

    /** Returns the file [name] in the app's album folder, creating the folder if needed. */
    fun newFile(context: Context, name: String): File {
        // getExternalFilesDir returns null when external storage is not available. Internal files
        // are used then.
        val root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val dir = File(root, "album")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, name)
    }
}
