/*
 * Gathers standalone helpers for login and permission gating, phone-number masking and checking,
 * keyboard control, bitmap rotation, watermarking and file output. The functions keep no state of
 * their own; login state comes from PrefsUtil under "is_login". readExifDegree returns degrees in
 * the form that rotateAndRecycle and rotateBitmap take.
 */
package app.util.core

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import app.dialog.core.AllFilesAccessDialog
import app.util2.PrefsUtil
import app.helper.core.sp2px
import app.text.core.core.transformChar
import com.jj.scan.starflash.R
import com.obmeren.feature.login.LoginActivity
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern

/**
 * Runs block and returns true when logged in; otherwise opens the login screen, skips block and
 * returns false, so callers can branch on the result.
 */
fun FragmentActivity.checkLogin(block: (() -> Unit)?) =
    if (isLogin()) {
        block?.invoke(); true
    } else {
        startLogin(this); false
    }

/**
 *所有文件管理权限
 */
fun FragmentActivity.requestAllFilesAccess(block: (() -> Unit)?) {
    // 检查是否已取得“所有文件访问权限”
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        && !Environment.isExternalStorageManager()
    ) {
        // 未取得权限，弹窗提示并引导用户前往系统设置页开启
        AllFilesAccessDialog(this).apply {
            // On confirm, opens the system all-files-access settings page with request code 1112,
            // so the result arrives in this activity's onActivityResult; block is not invoked on
            // this path.
            setOnConfirmListener {
                // 跳轉到系統設置頁，申請“全部檔案訪問”
                startActivityForResult(
                    Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                    1112
                )
            }
            show()
            setType(0)
        }
    } else {
        // Below Android 11, or when access is already granted, block runs at once, since older
        // versions have no such permission.
        block?.invoke()
    }
}

fun startLogin(context: FragmentActivity) {
    context.startActivity<LoginActivity>()
}

/**
 * Passes each character through transformChar, then lowercases the whole result with the device's
 * default locale; empty input gives an empty string.
 */
fun normalizeInput(input: String): String = buildString {
    input.forEach { append(transformChar(it)) }
}.lowercase(Locale.getDefault())

fun isLogin(): Boolean = PrefsUtil.getBoolean("is_login")

/**
 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. A null path, a missing tag, any
 * flipped orientation or an IOException all give 0; other exception types propagate.
 */
fun readExifDegree(path: String?): Int {
    return try {
        val exifInterface = if (path == null) null else ExifInterface(path)
        var degree: Int
        // A null exifInterface makes orientation null, which falls through to the else branch.
        val orientation = exifInterface?.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            else -> degree = 0
        }
        degree
    } catch (e: IOException) {
        e.printStackTrace()
        0
    }
}

/**
 * A null bitmap throws at the !! check. After a rotation that produces a new bitmap, the source is
 * recycled, so callers must not touch it again.
 */
fun rotateAndRecycle(degrees: Int, bitmap: Bitmap?): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(degrees.toFloat())
    val corBitmap =
        Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)

    // createBitmap can return the source instance itself when there is nothing to transform;
    // recycling it then would destroy the returned bitmap.
    if (corBitmap != bitmap && !bitmap.isRecycled) {
        bitmap.recycle()
    }
    return corBitmap
}

/**
 * 手机号脱敏
 */
fun maskPhone(phhoneNumber: String) = try {
    // Keeps characters 0..2 and 7 onward and puts four asterisks in place of 3..6, e.g.
    // 13800000000 becomes 138****0000. Input shorter than seven characters throws inside substring
    // and yields "".
    val middleReplace = phhoneNumber.substring(3, 7)
    phhoneNumber.substring(0, 3) + middleReplace.replace(
        middleReplace,
        "****"
    ) + phhoneNumber.substring(7)
} catch (e: Exception) {
    ""
}

/**
 * 校验手机号格式
 */
fun isMobile(mobiles: String?): Boolean {
    var flag = false
    try {
        // Requires exactly 11 digits, a leading 1 and a second digit from 3 to 9: 13900000000
        // matches, but 12900000000 and 1390000000 do not. A null argument throws in matcher, which
        // is swallowed, so it gives false.
        val p = Pattern.compile("^1[3-9]\\d{9}$")
        val m = p.matcher(mobiles)
        flag = m.matches()
    } catch (e: Exception) {
    }
    return flag
}

/**
 * 隱藏軟鍵盤
 */
fun View.hideKeyboard() {
    // Uses this view's window token, so nothing is hidden unless the view is attached to a window.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * 顯示軟鍵盤
 */
fun View.showKeyboard() {
    // Focus comes first because the input method serves the focused view.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Unlike rotateAndRecycle, the source is left alive, so the caller owns both bitmaps; null input
 * returns null.
 */
fun rotateBitmap(rotateBitmap: Bitmap?, degress: Int): Bitmap? {
    var rotateBitmap = rotateBitmap
    if (rotateBitmap != null) {
        val m = Matrix()
        m.postRotate(degress.toFloat())
        rotateBitmap = Bitmap.createBitmap(
            rotateBitmap,
            0,
            0,
            rotateBitmap.width,
            rotateBitmap.height,
            m,
            true
        )
        return rotateBitmap
    }
    return rotateBitmap
}

/**
 * Tiles text over a mutable copy on a canvas rotated -30 degrees, then recycles mbitmap, so only
 * the returned copy stays usable.
 */
fun addWatermark(context: Context, mbitmap: Bitmap, text: String): Bitmap? {
    val width = mbitmap.width
    val height = mbitmap.height
    val bitMap_config = mbitmap.config
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = context.resources.getColor(R.color.gray_bb)
    paint.textSize = sp2px(14.0f).toFloat()
    paint.isAntiAlias = true
    val bitmap = mbitmap.copy(bitMap_config, true)
    val canvas = Canvas(bitmap)
    canvas.save()
    canvas.rotate(-30.0f)
    val measureText: Float = paint.measureText(text)
    val OFFSET = 80 //行間隔
    //文字位置偏移量
    val offsetY = 0
    val offsetX = measureText
    // Rows start at a tenth of the height and step by that amount plus 80 px; for height 1000 they
    // fall at 100, 280, 460, 640, 820 and 1000.
    val divideY: Int = height / 10 // 垂直間距
    var row = 0
    // Portrait images run rows up to the height and others up to the width; both use the same
    // height-based spacing.
    if (height > width) {
        var i = divideY
        while (i <= height) {
            // 奇數行錯開一個文字寬度
            var j = -width + (row % 2) * offsetX
            // Text repeats every two text widths from -width, with odd rows shifted by one width:
            // for text width 50 and image width 400, even rows start at -400, -300 … 300 and odd
            // rows at -350 … 350.
            while (j < width) {
                canvas.drawText(text, j, (i + offsetY).toFloat(), paint)
                j += offsetX + offsetX
            }
            row++
            i += divideY + OFFSET
        }
    } else {
        var y = divideY
        while (y <= width) {
            var x = -width + (row % 2) * offsetX
            while (x < width) {//畫每行剩餘的水印
                canvas.drawText(
                    text,
                    x,
                    (y + offsetY).toFloat(),
                    paint
                ) //y是往下的距離（大概是這樣）
                x += offsetX + offsetX
            }
            y += divideY + OFFSET
            row++
        }
    }
    mbitmap?.recycle()
    canvas.restore()
    return bitmap
}

/**
 * Returns 0 on success and -1 on any exception. Streams are closed on every path.
 */
fun copyFile(src: String?, dest: String?): Int {
    // dest is opened only after src opens, and it is created or truncated. A null path or any I/O
    // error gives -1.
    return try {
        // 建立檔案輸入輸出流物件
        FileInputStream(src).use { fis ->
            FileOutputStream(dest).use { fos ->
                val buffer = ByteArray(1024)
                var byteRead: Int
                // read returns -1 at end of file, which ends the loop.
                while (fis.read(buffer).also { byteRead = it } > 0) {
                    fos.write(buffer, 0, byteRead)
                }
            }
        }
        0
    } catch (e: Exception) {
        // 複製出現異常返回-1
        -1
    }
}

fun <T : View> T.click(block: (T) -> Unit) {
    // it is the view this listener is set on, so the cast gives block the receiver's own type.
    setOnClickListener { block(it as T) }
}

/**
 *保存圖片
 */
fun saveBitmap(bm: Bitmap, file: File?) =
    try {
        // Quality 100 gives the largest JPEG output. The stream is closed even when compress or
        // flush throws.
        FileOutputStream(file).use { out ->
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }
        true
    } catch (e: FileNotFoundException) {
        // An unwritable path or a missing parent directory ends up here and returns false.
        e.printStackTrace()
        false
    } catch (e: IOException) {
        // Compress or flush failures return false without logging.
        false
    }
