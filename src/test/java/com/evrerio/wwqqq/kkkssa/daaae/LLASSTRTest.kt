/*
 * Tests the FunctionalDisplayActivity intro page and the LLASSTR result screen against
 * StandInServers. Each launch passes a "type" and the striped input's path as imageUri. The screen
 * uploads the input and shows the answer in iv_picture_lzpxf_picture; save writes it to a file
 * whose path goes at the head of the DataStore list "templates". waitShown treats a preview whose
 * mean channel difference from the input exceeds 10 as a result. The companion's stripes and diff
 * are also used by LLASSTUTest.
 */
package com.evrerio.wwqqq.kkkssa.daaae

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import app.feature.core.api.dialog.AgeSelectDialog
import app.feature.core.api.dialog.EffectFailedDialog
import app.util.core.DataStore
import com.evrerio.wwqqq.kkkssa.caamm.LLASSTU
import com.jj.scan.starflash.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.io.File
import kotlin.math.abs

/** The intro page and the result screen of age change, stretch repair, style transfer and image motion. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LLASSTRTest {
    private lateinit var input: File

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        // Each test rewrites in.png, so every test starts from the same input.
        input = stripes(File(RuntimeEnvironment.getApplication().cacheDir, "in.png"))
    }

    @Test
    fun introPage_showsFeatureAndOpensPickerWithItsType() {
        // Storage permissions are granted so the intro button's path to the picker is not stopped
        // by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Maps each display type to its expected title; the same number must reach LLASSTU as
        // "type".
        mapOf(22 to "人像特效", 4 to "人像年龄变换", 11 to "图片拉伸修复", 23 to "风格转换", 10 to "图片流动").forEach { (type, title) ->
            val a = Robolectric.buildActivity(FunctionalDisplayActivity::class.java,
                Intent().putExtra("displayType", type)).setup().get()
            assertEquals(title, a.findViewById<TextView>(R.id.tv_title).text.toString())
            a.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(LLASSTU::class.java.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("type", 0))
        }
    }

    @Test
    fun ageChange_defaultAge_uploadsShowsSaves_andAgeDialogModes() {
        val a = launch(Intent().putExtra("type", 4))
        val label = a.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        // Before any choice is made, the age defaults to 5.
        assertEquals("5岁的你", label.text.toString())
        // The first result, made with the default age, is kept for comparison.
        val first = waitShown(a)
        label.performClick()
        var dialog = ShadowDialog.getLatestDialog() as AgeSelectDialog
        assertEquals("选择年龄", dialog.findViewById<TextView>(R.id.tv_age_title).text.toString())
        // Choosing 70 updates the label and triggers a new upload, whose picture must differ from
        // the first by more than 10.
        dialog.findViewById<NumberPicker>(R.id.np_age).value = 70
        dialog.findViewById<View>(R.id.tv_age_confirm).performClick()
        assertEquals("70岁的你", label.text.toString())
        val old = waitShown(a) { diff(it, first) > 10 }
        label.performClick()
        dialog = ShadowDialog.getLatestDialog() as AgeSelectDialog
        // Once a result exists, the same dialog opens with a different title from the first time.
        assertEquals("更换年龄", dialog.findViewById<TextView>(R.id.tv_age_title).text.toString())
        // Dismissing without confirming keeps the 70-year result, which is then saved.
        dialog.dismiss()
        assertSaved(a, old)
    }

    @Test
    fun stretchStyleMotion_eachUploadsItsTypeShowsAndSaves() {
        // Launches the three types in turn. Each result must differ from the other two by more
        // than 10, so the server answers each type differently. "templates" ends with three
        // entries, one per save within this test.
        val results = listOf(11, 23, 10).map { type ->
            val a = launch(Intent().putExtra("type", type))
            assertEquals(View.GONE, a.findViewById<View>(R.id.tv_picture_lzpxf_age_select).visibility)
            assertSaved(a, waitShown(a))
        }
        assertTrue(diff(results[0], results[1]) > 10 && diff(results[1], results[2]) > 10 && diff(results[0], results[2]) > 10)
        assertEquals(3, DataStore.getInstance().getDataList<String>("templates").size)
    }

    @Test
    fun errorAnswer_showsFailureDialog_andSaveRefuses() {
        // The cloud answers code 1 for a feature it does not know (type 7 has no effect there).
        val a = launch(Intent().putExtra("type", 7))
        // waitFor fails on timeout, so reaching the next line means the failure dialog is showing.
        waitFor { ShadowDialog.getLatestDialog() is EffectFailedDialog && ShadowDialog.getLatestDialog().isShowing }
        a.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        // After a failed answer, save adds nothing to "templates".
        assertTrue(DataStore.getInstance().getDataList<String>("templates").isEmpty())
    }

    private fun launch(intent: Intent): LLASSTR =
        Robolectric.buildActivity(LLASSTR::class.java, intent.putExtra("imageUri", input.absolutePath)).setup().visible().get()

    /** Waits until the preview shows a picture far from the input (and passing [also]); answers it. */
    private fun waitShown(a: LLASSTR, also: (Bitmap) -> Boolean = { true }): Bitmap {
        // Decoded once for comparison; diff scales it to the shown bitmap's size.
        val original = BitmapFactory.decodeFile(input.absolutePath)
        var shown: Bitmap? = null
        waitFor {
            // While the drawable is not a BitmapDrawable, shown stays null and the condition is
            // false.
            shown = (a.findViewById<ImageView>(R.id.iv_picture_lzpxf_picture).drawable as? BitmapDrawable)?.bitmap
            shown?.let { diff(it, original) > 10 && also(it) } == true
        }
        // Cannot be null here, because waitFor only returns after the condition held.
        return shown!!
    }

    /** Save: the shown picture lands in a file at the head of "templates" and the screen closes. */
    private fun assertSaved(a: LLASSTR, shown: Bitmap): Bitmap {
        a.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
        // Index 0 must hold the file just saved.
        val saved = BitmapFactory.decodeFile(DataStore.getInstance().getDataList<String>("templates")[0])
        // A tolerance of 10 allows for loss when the picture is written to and read back from the
        // file.
        assertTrue(diff(saved, shown) < 10)
        assertTrue(a.isFinishing)
        return saved
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            // Fails once 10 s of wall time have passed; each round idles the main looper and
            // sleeps 20 ms.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    companion object {
        /** Vertical red/blue stripes of mid tones, written as PNG into [file]. */
        fun stripes(file: File): File {
            val b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            for (x in 0 until 64) for (y in 0 until 48)
                // Columns fall into 4-pixel bands: x 0–3 gives (190,60,60), x 4–7 gives
                // (60,60,190), and so on across 64 columns.
                b.setPixel(x, y, if (x / 4 % 2 == 0) Color.rgb(190, 60, 60) else Color.rgb(60, 60, 190))
            file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }

        /** Mean absolute channel difference of [a] and [b] (b scaled to a's size). */
        fun diff(a: Bitmap, b: Bitmap): Double {
            // b is scaled with filtering to a's size, so the two bitmaps may differ in dimensions.
            val s = Bitmap.createScaledBitmap(b, a.width, a.height, true)
            var sum = 0L
            for (x in 0 until a.width) for (y in 0 until a.height) {
                val p = a.getPixel(x, y); val q = s.getPixel(x, y)
                sum += abs(Color.red(p) - Color.red(q)) + abs(Color.green(p) - Color.green(q)) + abs(Color.blue(p) - Color.blue(q))
            }
            // Divides by 3 channels times the pixel count, giving a value from 0 to 255. Example:
            // a red band pixel against a blue one gives |190-60|+0+|60-190| = 260, and 260/3 ≈
            // 86.7.
            return sum / (3.0 * a.width * a.height)
        }
    }
}
