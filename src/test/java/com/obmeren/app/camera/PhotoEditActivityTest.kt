/*
 * Exercises PhotoEditActivity under Robolectric on a fixed 360x640 dp screen with native graphics,
 * so real PNG pages can be written, drawn on and decoded. Each test makes solid-colour temporary
 * PNGs with page, opens the edit screen on them through edit, and presses views through tap, which
 * clears the click guard and drains the main looper. answer feeds results from started screens
 * into the protected onActivityResult, and returned reads the page paths the screen hands back.
 * tearDown closes and clears the CacheModule singleton so that each test reaches a fresh instance.
 */
package com.obmeren.app.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.config.prefs.AgreementPrefs
import app.util.core.ClickHelper
import com.core.application.App
import com.data.bean.Photo
import com.evrerio.wwqqq.mmeerra.LLASSTH
import com.evrerio.wwqqq.mmeerra.PhotoDecodeCallback
import com.widget.dialog.LoadingDialog
import com.jj.scan.starflash.R
import com.storage.cache.CacheModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServers
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

/** The edit screen's rules: page indexes of delete and retake, the watermark, its result codes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditActivityTest {

    /**
     * The order matters here: servers are configured first, then the agreement flag is set, then
     * App.start runs, and only then is any activity built.
     */
    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
    }

    @After
    fun tearDown() {
        stopKoin()
        // CacheModule keeps its instance in a private static field, which reflection closes and
        // then nulls so the next test does not reach the closed instance.
        CacheModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.also {
            (it.get(null) as CacheModule?)?.close()
            it.set(null, null)
        }
    }

    /**
     * Writes a solid 200x120 PNG of the given colour to a new temp file and returns its path, so
     * that pages differ by colour and pixel lists can tell them apart.
     */
    private fun page(color: Int): String {
        val file = File.createTempFile("page", ".png")
        val bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * Wraps the paths in a Photo with contentType 0 and runs the activity through setup, so it is
     * created, started and resumed. extras runs after the defaults, so it can override
     * contentType, as resultCodes does with 3.
     */
    private fun edit(vararg pages: String, extras: Intent.() -> Unit = {}): PhotoEditActivity {
        val photo = Photo(arrayListOf(*pages), "文档扫描", "文档扫描1", "", 0, 1L)
        val intent = Intent().putExtra("photos", photo).putExtra("contentType", 0).apply(extras)
        return Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
    }

    private fun tap(activity: Activity, id: Int, root: View = activity.window.decorView) {
        // Resets ClickHelper's lastSingleClick to 0 so a tap right after another is not dropped by
        // the click guard, then idles the looper so work the click posted runs.
        ClickHelper::class.java.getDeclaredField("lastSingleClick").apply { isAccessible = true }.setLong(null, 0L)
        root.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The result a started screen hands back (as Activity.onActivityResult gets it). */
    private fun answer(activity: Activity, request: Int, result: Int, data: Intent?) {
        // onActivityResult is protected, so it is looked up by two primitive int parameters and an
        // Intent and invoked by reflection.
        val int = Int::class.javaPrimitiveType
        Activity::class.java.getDeclaredMethod("onActivityResult", int, int, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, request, result, data)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Reads the Photo from the result intent the screen set and fails with a NullPointerException
     * if there is none or it has no paths.
     */
    private fun returned(edit: Activity) = shadowOf(edit).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!

    /**
     * Decodes the file and lists every ARGB pixel row by row, so two pages compare equal only when
     * every pixel matches.
     */
    private fun pixels(path: String) = BitmapFactory.decodeFile(path).let { b ->
        IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.toList()
    }

    @Test
    fun deleteAndRetakeKeepToThePageShown() {
        val (red, green, blue) = listOf(page(Color.RED), page(Color.GREEN), page(Color.BLUE))
        val edit = edit(red, green, blue)
        val number = edit.findViewById<TextView>(R.id.tv_photo_number)
        // The counter reads position/count. After next shows page 2 of 3, delete removes green,
        // and blue moves into index 1 of two pages, so it reads 2/2.
        assertEquals("1/3", number.text.toString())
        tap(edit, R.id.iv_next_photo)
        assertEquals("2/3", number.text.toString())
        tap(edit, R.id.iv_delete)
        assertEquals(listOf(red, blue), edit.photos!!.paths)
        assertEquals("2/2", number.text.toString())

        // retake of the page shown: request 600, the camera's 601 writes its page into that slot
        tap(edit, R.id.tv_agin_shoot)
        // The retake button opens a confirm dialog, so u_tv_confirm is found and tapped inside
        // that dialog's own window.
        tap(edit, R.id.u_tv_confirm, ShadowDialog.getLatestDialog().window!!.decorView)
        val toCamera = shadowOf(edit).nextStartedActivityForResult
        assertEquals(600, toCamera.requestCode)
        assertEquals(LLASSTH::class.java.name, toCamera.intent.component!!.className)
        assertEquals(1, toCamera.intent.getIntExtra("isagin", 0))
        val again = page(Color.YELLOW)
        val shot = Intent().putExtra("photos", Photo(arrayListOf(again), "文档扫描", "t", "", 0, 2L))
        // Result 600 is not the retake code, so the pages stay as they are. With 601, the camera's
        // page replaces index 1, the page shown, giving red then yellow.
        answer(edit, 600, 600, shot)
        assertEquals("any other result leaves the pages", listOf(red, blue), edit.photos!!.paths)
        answer(edit, 600, 601, shot)
        assertEquals(listOf(red, again), edit.photos!!.paths)

        // deleting the last page closes the screen
        tap(edit, R.id.iv_delete)
        // Two pages remain, so two deletes empty the list and the screen finishes.
        tap(edit, R.id.iv_delete)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun watermarkMarksTheReturnedCopyAndEmptyTextTakesItOff() {
        val (white, grey) = listOf(page(Color.WHITE), page(Color.DKGRAY))
        val marked = edit(white, grey)
        tap(marked, R.id.tv_wate_matermark)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_content).setText("机密文件机密文件机密文件")
        tap(marked, R.id.tv_confirm, dialog.window!!.decorView)
        // The watermark dialog's text is confirmed on page 1, then completion hands back a new
        // file for that page only.
        tap(marked, R.id.ly_complte)
        val pages = returned(marked)
        assertEquals("the original is kept", listOf(white, grey), marked.photos!!.paths)
        assertNotEquals(white, pages[0])
        assertNotEquals("text drawn on the page", pixels(white), pixels(pages[0]))
        assertEquals("only the page shown is marked", grey, pages[1])

        // empty text takes the watermark off again
        val plain = edit(white, grey)
        // Confirming a text and then empty text must each close the dialog, and the empty text
        // leaves the returned paths equal to the originals.
        for (text in listOf("机密", "")) {
            tap(plain, R.id.tv_wate_matermark)
            val dialog2 = ShadowDialog.getLatestDialog()
            dialog2.findViewById<EditText>(R.id.tv_content).setText(text)
            tap(plain, R.id.tv_confirm, dialog2.window!!.decorView)
            assertTrue(!dialog2.isShowing)
        }
        tap(plain, R.id.ly_complte)
        assertEquals(listOf(white, grey), returned(plain))
    }

    /** Watermarking every page: the loading dialog stays until the last decode, in whatever order they finish. */
    @Test
    fun watermarkOfAllPagesClosesTheDialogWhenAllAreDone() {
        val pages = listOf(page(Color.WHITE), page(Color.GRAY), page(Color.DKGRAY))
        val edit = edit(*pages.toTypedArray())
        // Skips the click path: a Photo shared by all three decode callbacks is set as
        // marketPhoto, and a LoadingDialog is shown by hand.
        val marked = Photo(ArrayList(pages), "文档扫描", "文档扫描1", "", 0, 1L)
        edit.marketPhoto = marked
        edit.loadingDialog = LoadingDialog(edit).apply { show() }
        // One IntRef counts finished decodes across the callbacks. Pages finish in the order 2, 0,
        // 1, and the dialog must still be showing before each call.
        val done = Ref.IntRef()
        for (i in listOf(2, 0, 1)) {
            assertTrue(edit.loadingDialog!!.isShowing)
            PhotoDecodeCallback(edit, "机密", i, marked, done).onPhotoFile(File(pages[i]))
        }
        // After the third callback the dialog is closed, and every slot of the shared Photo now
        // holds a new file path.
        assertFalse(edit.loadingDialog!!.isShowing)
        assertTrue(marked.paths!!.none { it in pages })
    }

    @Test
    fun resultCodes() {
        val pages = page(Color.RED)
        // recognition result screen: 778 saves the pages, 779 does not; both answer 999
        val saving = edit(pages) { putExtra("contentType", 3) }
        answer(saving, 777, 778, null)
        assertEquals(999, shadowOf(saving).resultCode)
        assertTrue(saving.isFinishing)
        val dao = CacheModule.getInstance().fileDao()
        val saved = { runBlocking { dao.getAllFiles() }.filter { it.url == "[\"$pages\"]" && it.type == 3 } }
        val end = System.currentTimeMillis() + 5000
        while (saved().isEmpty() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals(1, saved().size)
        val closing = edit(pages) { putExtra("contentType", 3) }
        // Result 779 also answers 999 but adds no row, so the table still holds only the row from
        // 778.
        answer(closing, 777, 779, null)
        assertEquals(999, shadowOf(closing).resultCode)
        assertEquals(1, runBlocking { dao.getAllFiles() }.size)
        // completing answers 999 for a new scan and 1009 when editing a saved document
        val again = edit(pages) { putExtra("isEdit", true) }
        assertEquals(View.GONE, again.findViewById<View>(R.id.iv_delete).visibility)
        tap(again, R.id.ly_complte)
        assertEquals(1009, shadowOf(again).resultCode)
        assertEquals(listOf(pages), returned(again))
    }
}
