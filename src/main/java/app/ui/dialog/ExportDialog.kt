package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.jj.scan.starflash.R
import lib.tools.core.file.FileUtil
import java.io.File

/**
 * Exports a text (the QR code content) as a .txt file named by the user, under the app's folder
 * in Pictures; a toast names the file, then [OnExportListener] hears that the export is done.
 * [OnPathExportListener] is the listener type of the export path.
 */
class ExportDialog(
    private val activity: Activity,
    private val time: Long,
    private val content: String?
) : Dialog(activity) {

    private var exportListener: OnExportListener? = null

    interface OnExportListener {
        fun onExported()
    }

    interface OnPathExportListener {
        fun onPathExported(path: String)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.c_dialog_export)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val name = findViewById<EditText>(R.id.et_export_name)
        // The default name is the prefix plus the raw millis passed in; for example, time 123
        // gives 二维码123.
        name.setText("二维码$time")
        findViewById<TextView>(R.id.tv_export_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_export_confirm).setOnClickListener {
            // A blank or all-space name falls back to the millis alone, so the file always has a
            // name before ".txt".
            val fileName = name.text.toString().trim().ifEmpty { time.toString() }
            val dir = File(FileUtil.getRootDir(), activity.getString(R.string.app_name))
            dir.mkdirs()
            val file = File(dir, "$fileName.txt")
            // A file of the same name in that folder is overwritten. Null content writes an empty
            // file.
            file.writeText(content ?: "")
            dismiss()
            Toast.makeText(activity.application, "已导出至" + file.absolutePath, Toast.LENGTH_SHORT).show()
            exportListener?.onExported()
        }
    }

    override fun show() {
        super.show()
        // This runs on every show: the width is 80% of the screen width, so 1080 px gives 864 px.
        // The height follows the content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun setOnExportListener(listener: OnExportListener) {
        exportListener = listener
    }
}
