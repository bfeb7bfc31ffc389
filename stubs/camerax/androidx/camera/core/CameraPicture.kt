// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera):
// the picture the stand-in camera sees, read from the file named by the setting `camera.picture`.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/** The stand-in camera's view: the image file named by the system property `camera.picture`. */
internal object CameraPicture {
    /** The picture file, or null when the setting is missing or names no file. */
    fun file(): File? {
        val name = System.getProperty("camera.picture", "")
        if (name.isNullOrEmpty()) return null
        val file = File(name)
        return if (file.isFile) file else null
    }

    /** The picture decoded, or null when there is none. */
    fun bitmap(): Bitmap? = file()?.let { java.io.FileInputStream(it.absolutePath).use { BitmapFactory.decodeStream(it) } }
}
