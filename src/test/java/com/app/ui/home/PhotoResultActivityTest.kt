/*
 * Runs the photo result screen under Robolectric with native graphics and gives it a Photo built
 * from solid-colour JPEG pages. The tests click its export buttons and check what each leaves
 * behind: a PDF in the app's "扫描识别" folder, chooser intents for viewing and sharing, and
 * MediaStore image rows. setUp records the agreement and starts App. tearDown stops Koin and uses
 * reflection to close and clear CacheModule's singleton, so each test opens a fresh database. The
 * second test drives the folder picker dialog twice and checks that the label shows the last
 * sub-folder chosen.
 */
package com.app.ui.home

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.config.prefs.AgreementPrefs
import app.db.dao.FileEntity
import com.core.application.App
import com.data.bean.Photo
import com.google.gson.Gson
import com.jj.scan.starflash.R
import com.storage.cache.CacheModule
import kotlinx.coroutines.runBlocking
import lib.tools.core.file.FileUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The result screen's exports of a two-page scan: PDF, share and the gallery. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoResultActivityTest {

    @Before
    fun setUp() {
        AgreementPrefs.setAgreed(true)
        val app = RuntimeEnvironment.getApplication()
        (app as App).start()
        // Both storage permissions are granted before any activity starts, so the export and
        // gallery paths run without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        stopKoin()
        // The private static "instance" field is read, closed if set, then nulled, so the next
        // CacheModule.getInstance call builds a new database.
        CacheModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.also {
            (it.get(null) as CacheModule?)?.close()
            it.set(null, null)
        }
    }

    /**
     * Fills a 300x200 bitmap with one colour and writes it as a quality-90 JPEG to a file named
     * after the colour int. For example, Color.RED gives "-65536.jpg", so each colour gets its own
     * file. Returns the file's path.
     */
    private fun page(color: Int) = FileUtil.createFile(RuntimeEnvironment.getApplication(), "$color.jpg").also { f ->
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.path

    /**
     * Lists the files in the export folder under FileUtil's root dir that end in ext. The !! fails
     * the test if the folder was never created.
     */
    private fun exported(ext: String) =
        File(FileUtil.getRootDir(), "扫描识别").listFiles()!!.filter { it.name.endsWith(ext) }

    @Test
    fun pdfShareAndGalleryTakeEveryPage() {
        val photo = Photo(arrayListOf(page(Color.RED), page(Color.BLUE)), "文档扫描", "文档扫描1", "", 0, 1L)
        val result = Robolectric.buildActivity(PhotoResultActivity::class.java, Intent().putExtra("photos", photo)).setup().get()
        // One entry per page in the Photo's list, so two pages show as "2".
        assertEquals("2", result.findViewById<TextView>(R.id.tv_photo_number).text.toString())

        result.findViewById<TextView>(R.id.tv_share_pdf).performClick()
        // Lets the posted export work finish on the main looper before the test looks for the PDF.
        ShadowLooper.idleMainLooper()
        val pdf = exported(".pdf").single()
        // ISO-8859-1 maps every byte to exactly one char, so the binary PDF decodes without loss
        // and its text markers can be searched.
        val text = String(pdf.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF"))
        // "/Count 2" is the page count in the PDF's page tree, so each image became its own page.
        assertTrue("both pages in the PDF", text.contains("/Count 2"))
        // The started activity is a chooser that wraps the real intent in EXTRA_INTENT.
        // nextStartedActivity also removes it, so the next click sees only its own intent.
        val open = shadowOf(result).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)

        result.findViewById<TextView>(R.id.tv_share_photo).performClick()
        val share = shadowOf(result).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // One stream URI per page.
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)

        result.findViewById<TextView>(R.id.tv_save_album).performClick()
        // Walks the cursor with generateSequence, collecting (ID, RELATIVE_PATH) pairs until
        // moveToNext returns false.
        val rows = result.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH), null, null, null
        )!!.use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toList() }
        assertEquals(2, rows.size)
        rows.forEach { (id, folder) ->
            assertTrue(folder, folder.startsWith("Pictures/扫描识别"))
            val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            // Reads each row back through its content URI to prove the page bytes were written,
            // not just the row.
            assertTrue("page bytes in the gallery", result.contentResolver.openInputStream(uri)!!.use { it.readBytes().size } > 0)
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Polls cond, idling the main looper and sleeping 20 ms between checks, and fails with what
     * after 5 seconds. Work that finishes on background threads, such as database reads, only
     * becomes visible this way.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun theLastSubFolderChosenIsTheSaveLocation() {
        // The two sub-folders are not rows of their own: they are stored as JSON in the childs
        // field of folder F.
        val subs = listOf("A", "B").map { FileEntity().apply { name = it; title = it; isFolder = true; type = 1 } }
        runBlocking { CacheModule.getInstance().fileDao().insertFile(FileEntity().apply { name = "F"; isFolder = true; childs = Gson().toJson(subs) }) }
        val photo = Photo(arrayListOf(page(Color.RED)), "文档扫描", "文档扫描1", "", 0, 1L)
        val result = Robolectric.buildActivity(PhotoResultActivity::class.java, Intent().putExtra("photos", photo)).setup().get()
        // the user picks F/A, then changes it to F/B
        for (sub in listOf("A", "B")) {
            result.findViewById<TextView>(R.id.tv_save_index).performClick()
            val dialog = result.supportFragmentManager.findFragmentByTag("fileButtomDialog") as DialogFragment
            val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rv_folders)
            // The dialog's rows load asynchronously, so each tap, first F and then the sub-folder,
            // waits for its row to appear.
            for (row in listOf("F", sub)) {
                until("row $row") {
                    // RecyclerView creates child rows only during a layout pass, so each poll
                    // measures and lays it out at a fixed 720x2000 before looking for the name.
                    rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
                    rv.layout(0, 0, 720, 2000)
                    (0 until rv.childCount).any { rv.getChildAt(it).findViewById<TextView>(R.id.tv_folder_name).text.toString() == row }
                }
                (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_folder_name).text.toString() == row }.performClick()
            }
            dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
            // The second pass expects "B", so a later choice replaces the earlier one rather than
            // adding to it.
            assertEquals(sub, result.findViewById<TextView>(R.id.tv_save_index).text.toString())
        }
    }
}
