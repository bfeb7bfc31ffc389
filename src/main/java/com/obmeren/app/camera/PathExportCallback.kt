/*
 * On a non-empty exported path, shows a success toast and shares the file through
 * FileUtil.shareFile; an empty path does nothing.
 */
package com.obmeren.app.camera

import android.widget.Toast
import lib.tools.core.file.FileUtil
import app.ui.dialog.ExportDialog
import java.io.File

class PathExportCallback(private val activity: PhotoEditActivity) : ExportDialog.OnPathExportListener {
    override fun onPathExported(path: String) {
        if (path.isNotEmpty()){
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            FileUtil.shareFile(activity,File(path))
        }
    }
}
