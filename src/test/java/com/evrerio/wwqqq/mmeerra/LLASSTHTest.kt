/*
 * Drives the LLASSTH camera screen through PhotoEditActivity to PhotoResultActivity and
 * DocumentDetailActivity, using StandInServers, a 360x640 dp xhdpi screen and a 400x300 blue JPEG
 * named by the camera.picture property. Each hop takes the intent recorded by the shadow and
 * builds the next activity from it; results go back through receiveResult. until polls for at most
 * 5 s. tap zeroes ClickHelper's lastSingleClick, so back-to-back taps are not dropped as repeats.
 * tearDown stops Koin and closes and clears the CacheModule singleton, so no state carries into
 * the next test.
 */
package com.evrerio.wwqqq.mmeerra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.ImageCapture
import app.config.prefs.AgreementPrefs
import app.util.core.ClickHelper
import com.app.ui.home.PhotoResultActivity
import com.core.application.App
import com.data.bean.Photo
import com.evrerio.wwqqq.hhooommm.DocumentDetailActivity
import com.google.gson.Gson
import com.jj.scan.starflash.R
import com.obmeren.app.camera.PhotoEditActivity
import com.storage.cache.CacheModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** Document scan and e-ID from the camera screen (camera stand-in) through the edit and result screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LLASSTHTest {

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        val app = RuntimeEnvironment.getApplication()
        (app as App).start()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val picture = File.createTempFile("shot", ".jpg")
        // A 400x300 picture, so page sizes later show whether a page was rotated (300x400) or left
        // as it is.
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        FileOutputStream(picture).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        System.setProperty("camera.picture", picture.path)
    }

    @After
    fun tearDown() {
        // Stops the global Koin context, so it does not carry into the next test's setUp.
        stopKoin()
        // Reads the private static "instance" by reflection, closes it if one exists, then sets it
        // to null.
        CacheModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.also {
            (it.get(null) as CacheModule?)?.close()
            it.set(null, null)
        }
    }

    /**
     * Returns the first non-null value of get, idling the main looper before each try, and fails
     * with the given label after 5 s.
     */
    private fun <T : Any> until(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            ShadowLooper.idleMainLooper()
            get()?.let { return it }
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A tap as a user makes it (single-click guards see no earlier tap). */
    private fun tap(activity: Activity, id: Int) {
        ClickHelper::class.java.getDeclaredField("lastSingleClick").apply { isAccessible = true }.setLong(null, 0L)
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Idles once after setup so work posted while the camera screen starts has run before the test
     * taps.
     */
    private fun camera(intent: Intent): LLASSTH =
        Robolectric.buildActivity(LLASSTH::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun count(cam: Activity) = cam.findViewById<TextView>(R.id.tv_photo_count).text.toString()

    private fun shoot(cam: LLASSTH, pages: Int) {
        tap(cam, R.id.iv_take_photo)
        // takeIf turns a mismatched count into null, so polling continues until the counter reads
        // exactly pages.
        until("page $pages") { count(cam).takeIf { it == "$pages" } }
    }

    /**
     * nextStartedActivity consumes the recorded start, so each call sees a new one.
     */
    private fun next(activity: Activity, what: String): Intent = until(what) { shadowOf(activity).nextStartedActivity }

    private fun size(path: String) = BitmapFactory.decodeFile(path).let { it.width to it.height }

    @Test
    fun documentScanSavesTheShotAsADocument() {
        // With contentType 0, a single shot goes straight to the editor.
        val cam = camera(Intent().putExtra("contentType", 0))
        tap(cam, R.id.iv_take_photo)
        val toEdit = next(cam, "edit screen")
        assertEquals(PhotoEditActivity::class.java.name, toEdit.component!!.className)
        val page = toEdit.getParcelableExtra<Photo>("photos")!!.paths!!.single()
        assertEquals(400 to 300, size(page))

        val edit = Robolectric.buildActivity(PhotoEditActivity::class.java, toEdit).setup().get()
        assertEquals("1/1", edit.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        tap(edit, R.id.ly_complte)
        // The editor answers 999. Once that reaches the camera screen, it opens the result screen
        // and finishes itself.
        assertEquals(999, shadowOf(edit).resultCode)
        shadowOf(cam).receiveResult(toEdit, 999, shadowOf(edit).resultIntent)
        val toResult = next(cam, "result screen")
        assertEquals(PhotoResultActivity::class.java.name, toResult.component!!.className)
        assertTrue(cam.isFinishing)

        val result = Robolectric.buildActivity(PhotoResultActivity::class.java, toResult).setup().get()
        val title = result.findViewById<TextView>(R.id.tv_title)
        assertTrue(title.text.startsWith("文档扫描"))
        tap(result, R.id.tv_title)
        // The rename dialog's text becomes the name stored for the file, as asserted below.
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.tv_content).setText("合同")
        rename.findViewById<View>(R.id.tv_confirm).performClick()
        tap(result, R.id.tv_complate)
        val detail = next(result, "document detail")
        assertEquals(DocumentDetailActivity::class.java.name, detail.component!!.className)
        // getFileById is a suspend call, hence runBlocking. The row's url holds the page paths as
        // a JSON list.
        val saved = runBlocking { CacheModule.getInstance().fileDao().getFileById(detail.getIntExtra("id", -1)) }!!
        assertEquals(listOf(page), Gson().fromJson(saved.url, List::class.java))
        assertEquals("合同", saved.name)
        assertEquals(0, saved.contentType)
        assertTrue(result.isFinishing)
    }

    @Test
    fun eIdTwoSidedCardTakesTwoPagesAndRotatesInItsOwnView() {
        // For this two-sided card type, the first shot only counts a page; the second opens the
        // editor with both pages.
        val cam = camera(Intent().putExtra("contentType", 1).putExtra("cardType", "身份证"))
        shoot(cam, 1)
        assertNull("one side of a two-sided card does not open the editor", shadowOf(cam).nextStartedActivity)
        tap(cam, R.id.iv_take_photo)
        val toEdit = next(cam, "edit screen")
        assertEquals(2, toEdit.getParcelableExtra<Photo>("photos")!!.paths!!.size)
        assertEquals("身份证", toEdit.getStringExtra("cardType"))

        val edit = Robolectric.buildActivity(PhotoEditActivity::class.java, toEdit).setup().get()
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.nv_img_two).visibility)
        // Rotates the first page in the card view only, so its file stays 400x300. After
        // iv_left_complate confirms and the editor completes, the first page is 300x400 and the
        // second is unchanged.
        tap(edit, R.id.tv_to_left_one)
        tap(edit, R.id.tv_to_left_one_action)
        assertEquals("rotation stays in the card view until confirmed", 400 to 300, size(edit.photos!!.paths!![0]))
        tap(edit, R.id.iv_left_complate)
        tap(edit, R.id.ly_complte)
        assertEquals(999, shadowOf(edit).resultCode)
        val pages = shadowOf(edit).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!
        assertEquals(listOf(300 to 400, 400 to 300), pages.map { size(it) })

        shadowOf(cam).receiveResult(toEdit, 999, shadowOf(edit).resultIntent)
        val toResult = next(cam, "result screen")
        assertEquals("身份证", toResult.getStringExtra("cardType"))
        assertEquals(1, toResult.getIntExtra("contentType", -1))
    }

    @Test
    fun recognitionHandsTheChosenModesNameOnAsCardType() {
        // Starting with contentType 3 and choosing tab 2 sends contentType 8 and passes the tab's
        // title on as cardType.
        val cam = camera(Intent().putExtra("contentType", 3))
        tap(cam, R.id.tv_tab_2)
        assertEquals("地标识别", cam.findViewById<TextView>(R.id.tv_title).text.toString())
        tap(cam, R.id.iv_take_photo)
        val toEdit = next(cam, "edit screen")
        assertEquals(8, toEdit.getIntExtra("contentType", -1))
        assertEquals("地标识别", toEdit.getStringExtra("cardType"))
    }

    @Test
    fun shotModesCounterFlashGridRetakeAndGivingUp() {
        val cam = camera(Intent().putExtra("contentType", 0))
        tap(cam, R.id.iv_cameta_light)
        assertEquals(ImageCapture.FLASH_MODE_ON, LLASSTH.getImageCapture(cam)!!.flashMode)
        tap(cam, R.id.iv_cameta_gril)
        assertEquals(View.VISIBLE, cam.findViewById<View>(R.id.grid_line).visibility)
        // multi shot: pages are counted until "complete"
        tap(cam, R.id.rb_take_more)
        shoot(cam, 1)
        shoot(cam, 2)
        assertNull(shadowOf(cam).nextStartedActivity)
        tap(cam, R.id.tv_complete)
        val toEdit = next(cam, "edit screen")
        assertEquals(2, toEdit.getParcelableExtra<Photo>("photos")!!.paths!!.size)
        // the editor left without a result gives the pages up
        shadowOf(cam).receiveResult(toEdit, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, cam.findViewById<View>(R.id.ly_photo_count).visibility)
        assertTrue(!cam.isFinishing)
        // back with pages taken asks first
        shoot(cam, 1)
        // Back with a page taken shows a dialog instead of finishing.
        cam.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing && !cam.isFinishing)

        // a retake takes one page and answers 601 with it
        val retake = camera(Intent().putExtra("contentType", 0).putExtra("isagin", 1).putExtra("isSelectorqNumber", 1))
        assertEquals(View.GONE, retake.findViewById<View>(R.id.ly_camera).visibility)
        tap(retake, R.id.iv_take_photo)
        until("retake answered") { retake.isFinishing.takeIf { it } }
        assertEquals(601, shadowOf(retake).resultCode)
        assertEquals(1, shadowOf(retake).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!.size)
    }
}
