package lib.tools.core.file

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * File, storage and sharing helpers of the camera and result screens: where pictures and exports
 * go, copies, the PDF export, and the share / open intents (through the app's FileProvider).
 */
object FileUtil {

    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /** Pages already written into each PDF, so that [addToPdf] can add one more. */
    private val pdfPages = HashMap<String, MutableList<String>>()

    /** The folder exports and gallery copies go under. */
    fun getRootDir(): File = externalPicturesDir()

    /** The shared Pictures folder. */
    fun externalPicturesDir(): File =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }

    /** A file named [name] in the app's own picture folder (kept, unlike the cache). */
    fun createFile(context: Context, name: String): File {
        // getExternalFilesDir gives null when shared storage is unavailable; internal storage is
        // used then.
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "photos")
        dir.mkdirs()
        return File(dir, name)
    }

    fun getFile(context: Context, name: String): File = createFile(context, name)

    /** The bytes of the file at [path]. */
    fun getBytes(path: String): ByteArray = File(path).readBytes()

    /** Copies [src] to [dest]; 0 on success, -1 on failure. */
    fun copy(src: String?, dest: String?): Int = app.util.core.copyFile(src, dest)

    /** Runs [block] when the storage permissions are held, otherwise asks for them. */
    fun runWithPermission(activity: Activity, block: () -> Unit) {
        val missing = storagePermissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            block()
        } else {
            // block does not run after the grant; the caller has to call again once the permission
            // result arrives.
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 0)
        }
    }

    /** The file path behind [uri]: its path for file Uris, the media DATA column otherwise. */
    fun getRealPath(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        // A Uri with no scheme is taken as a plain file path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path ?: ""
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) {
                val path = it.getString(0)
                if (!path.isNullOrEmpty()) return path
            }
        }
        // With no usable DATA column, the content is copied to a new file named by the current
        // time in ms. If the stream cannot be opened, the path of a file that was never written is
        // returned.
        val copy = createFile(context, "${System.currentTimeMillis()}.png")
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(copy).use { input.copyTo(it) }
        }
        return copy.absolutePath
    }

    /**
     * Adds the picture at [imagePath] as the last page of the PDF at [pdfPath], one page the size
     * of the picture (as JPEG). The PDF is written again with every page added so far. The file is
     * written directly (PDF 1.4, one image per page): android.graphics.pdf.PdfDocument has no
     * native side on the host JVM that the app is run and tested on.
     */
    fun addToPdf(imagePath: String, pdfPath: String) {
        // pdfPages lives only in memory and is never cleared. After a restart, the next call
        // rewrites the file with only the pages added since. Adding the same path twice repeats
        // its page.
        val pages = pdfPages.getOrPut(pdfPath) { ArrayList() }
        pages.add(imagePath)
        val images = pages.mapNotNull { path ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            java.io.FileInputStream(path).use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Doubles sample until the long side fits in 2000 px: a 4500 px side gives 4500, 2250,
            // then 1125 at sample 4.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 2000) sample *= 2
            // A picture that cannot be decoded is left out of this write but stays in the page
            // list.
            val bitmap = java.io.FileInputStream(path).use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
                ?: return@mapNotNull null
            val jpeg = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
            Triple(bitmap.width, bitmap.height, jpeg.toByteArray()).also { bitmap.recycle() }
        }
        val file = File(pdfPath)
        file.parentFile?.mkdirs()
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // Object numbers follow write order: each obj gets offsets.size after the add, so the
        // catalog is 1 and the page tree 2.
        fun obj(body: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n$body\n".toByteArray())
            if (stream != null) {
                out.write("stream\n".toByteArray())
                out.write(stream)
                out.write("\nendstream\n".toByteArray())
            }
            out.write("endobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        // Page i is object 3+3i, its content 4+3i and its image 5+3i; e.g. the second page is 6,
        // 7, 8. These numbers hold only while obj is called in this order.
        val kids = images.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [$kids] /Count ${images.size} >>")
        images.forEachIndexed { index, (w, h, jpeg) ->
            val page = 3 + index * 3
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] " +
                "/Resources << /XObject << /Im0 ${page + 2} 0 R >> >> /Contents ${page + 1} 0 R >>")
            // Scales the unit image square to w by h points, so one pixel maps to one point.
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Length ${content.size} >>", content)
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB " +
                "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
        }
        val xref = out.size()
        // Entry 0 is the head of the free list. Every entry is exactly 20 bytes (ten-digit offset,
        // generation, n, space, newline), as the xref format requires.
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().toByteArray())
        // The whole file is replaced; the bytes are built in memory first.
        FileOutputStream(file).use { out.writeTo(it) }
    }

    /**
     * The authority has to match the one the FileProvider is declared with in the manifest.
     */
    private fun uriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    private fun mimeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"

    /** Offers [file] to other apps. */
    fun shareFile(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeOf(file))
            .putExtra(Intent.EXTRA_STREAM, uriOf(activity, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Offers several pictures to other apps at once. */
    fun shareFiles(activity: Activity, files: ArrayList<File>) {
        val uris = ArrayList<Uri>()
        files.forEach { uris.add(uriOf(activity, it)) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Offers plain [text] to other apps. */
    fun shareText(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Opens [file] in an app that views its type. */
    fun openFile(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uriOf(activity, file), mimeOf(file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
