package com.obmeren.app.camera

import android.widget.Toast
import lib.tools.core.file.FileUtil as ApiRepository
import app.ui.dialog.ExportDialog
import com.obmeren.app.camera.PhotoEditActivity as PhotoResultActivity
import java.io.File

class PathExportCallback(private val activity: PhotoResultActivity) : ExportDialog.OnPathExportListener {
    override fun onPathExported(path: String) {
        // An empty path shows no toast and shares nothing.
        if (path.isNotEmpty()){
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            ApiRepository.shareFile(activity,File(path))
        }
    }
}
