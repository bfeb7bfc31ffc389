package app.share.helper.file

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Sharing of saved files with other apps.
 */
object ShareUtils {

    /** Authority of the app's FileProvider (manifest). */
    fun authority(activity: Activity): String = activity.packageName + ".fileprovider"

    /**
     * Offers the files through the system chooser, as content URIs the receiver may read.
     */
    fun shareFiles(activity: Activity, files: List<File>) {
        val uris = ArrayList<Uri>()
        // Each file must lie under a path listed in the FileProvider's paths config, or
        // getUriForFile throws IllegalArgumentException.
        files.forEach { uris.add(FileProvider.getUriForFile(activity, authority(activity), it)) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}
