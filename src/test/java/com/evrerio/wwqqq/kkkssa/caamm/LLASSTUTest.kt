/*
 * Exercises the LLASSTU photo picker: the camera cell that opens LLASSTV, routing of the confirm
 * button by the "type" extra, and the gallery list built from a MediaStore query. Before each
 * test, setUp writes the striped PNG from LLASSTRTest.stripes into the cache and grants the camera
 * and storage permissions. Gallery is registered under the "media" authority, so the picker's
 * image query gets rows chosen by the test, and every cursor it hands out can later be checked for
 * closing. Results between activities are passed by hand with receiveResult, because Robolectric
 * does not deliver them on its own.
 */
package com.evrerio.wwqqq.kkkssa.caamm

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.core.api.dialog.AgeSelectDialog
import com.bramerel.cartoon.ui.activity.PictureEffectActivity
import com.evrerio.wwqqq.kkkssa.daaae.LLASSTR
import com.evrerio.wwqqq.kkkssa.daaae.LLASSTRTest
import com.jj.scan.starflash.R
import com.media.entity.PhotoItem
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/** The photo picker: gallery filter, camera cell, and where "next" goes per feature type. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LLASSTUTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var input: File

    @Before
    fun setUp() {
        // stripes writes a 64x48 PNG to cacheDir/in.png and returns that file.
        input = LLASSTRTest.stripes(File(app.cacheDir, "in.png"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun cameraCell_capturesWithInAppCamera_andSelectsThePhoto() {
        // visible() attaches the views, so the RecyclerView lays out and has view holders; adapter
        // position 0 holds the camera cell.
        val picker = Robolectric.buildActivity(LLASSTU::class.java, Intent().putExtra("type", 22)).setup().visible().get()
        val rv = picker.findViewById<RecyclerView>(R.id.rv)
        // Drains posted work, so the adapter is bound before the holder at position 0 is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_camera).performClick()
        val toCamera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(LLASSTV::class.java.name, toCamera.intent.component!!.className)

        // The camera activity is built only after camera.picture points at the input file.
        System.setProperty("camera.picture", input.absolutePath)
        val camera = Robolectric.buildActivity(LLASSTV::class.java, toCamera.intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        camera.findViewById<View>(R.id.iv_take_picture).performClick()
        // Waits up to 10 s of wall time, idling the main looper every 20 ms, until the camera
        // activity finishes itself.
        val end = System.currentTimeMillis() + 10_000
        while (!camera.isFinishing && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // imageUri carries a plain file path, which is why File(photo) can check that the file is
        // non-empty.
        val photo = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        assertTrue(File(photo).length() > 0)

        // Returns the camera's result under the same request intent; the picker then holds that
        // photo as its selection, so tv_sure has something to send.
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        picker.findViewById<View>(R.id.tv_sure).performClick()
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(PictureEffectActivity::class.java.name, next.component!!.className)
        assertEquals(photo, next.getStringExtra("imageUri"))
    }

    @Test
    fun next_routesByType_ageDialogDefaultsToFirstChoiceOfFive() {
        // Type 11 with nothing selected only shows a toast and starts nothing.
        val empty = Robolectric.buildActivity(LLASSTU::class.java, Intent().putExtra("type", 11)).setup().get()
        empty.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(empty).nextStartedActivity)

        // Every listed type except 22 goes to LLASSTR. Type 4 first shows an age dialog whose
        // picker starts at 5, and confirming it sends target_age 5. The other types send no
        // target_age, so getIntExtra falls back to -1.
        mapOf(4 to LLASSTR::class, 22 to PictureEffectActivity::class, 10 to LLASSTR::class,
            11 to LLASSTR::class, 23 to LLASSTR::class).forEach { (type, screen) ->
            val picker = Robolectric.buildActivity(LLASSTU::class.java, Intent().putExtra("type", type)).setup().get()
            // Calls openCamera directly instead of tapping the cell, then answers the camera
            // request with the input path.
            picker.openCamera()
            shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("imageUri", input.absolutePath))
            picker.findViewById<View>(R.id.tv_sure).performClick()
            if (type == 4) {
                val dialog = ShadowDialog.getLatestDialog() as AgeSelectDialog
                assertEquals("选择年龄", dialog.findViewById<TextView>(R.id.tv_age_title).text.toString())
                assertEquals(5, dialog.findViewById<NumberPicker>(R.id.np_age).value)
                dialog.findViewById<View>(R.id.tv_age_confirm).performClick()
            }
            val next = shadowOf(picker).nextStartedActivity
            // The message "type N" names the entry that failed.
            assertEquals("type $type", screen.java.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("type", 0))
            assertEquals(input.absolutePath, next.getStringExtra("imageUri"))
            assertEquals(if (type == 4) 5 else -1, next.getIntExtra("target_age", -1))
            // After routing, the picker closes itself.
            assertTrue(picker.isFinishing)
        }
    }

    @Test
    fun gallery_keepsExistingImagesByLastExtension_newestFirst() {
        // Checks filtering by the last extension, matched regardless of case. a.one.JPG, b.png,
        // d.bmp and e.jpeg are kept; c.gif, f.png.txt (last extension txt) and gone.jpg (no file
        // on disk) are dropped. The expected order e, d, b, a is the reverse of the row order,
        // placed after the camera cell with itemType 4.
        val dir = File(app.cacheDir, "dcim.v2").apply { mkdirs() }
        val files = listOf("a.one.JPG", "b.png", "c.gif", "d.bmp", "e.jpeg", "f.png.txt").map { File(dir, it).apply { writeText("x") } }
        val rows = files.map { it.absolutePath } + File(dir, "gone.jpg").absolutePath
        // "media" is MediaStore's authority, so registering Gallery under it makes the picker's
        // image query reach this provider.
        Robolectric.buildContentProvider(Gallery::class.java).create("media").get().rows = rows
        val picker = Robolectric.buildActivity(LLASSTU::class.java, Intent().putExtra("type", 23)).setup().get()
        val data = picker.findViewById<RecyclerView>(R.id.rv).adapter.let { it as DisplayStyleAdapter }.data
        assertEquals(listOf(4, 1, 1, 1, 1), data.map { (it as PhotoItem).itemType })
        assertEquals(listOf("", "e.jpeg", "d.bmp", "b.png", "a.one.JPG"), data.map { File((it as PhotoItem).path).name })
    }

    @Test
    fun galleryCursorsClosed_andCaptureTapBeforeCameraIsBoundIgnored() {
        val gallery = Robolectric.buildContentProvider(Gallery::class.java).create("media").get()
        gallery.rows = listOf(input.absolutePath)
        Robolectric.buildActivity(LLASSTU::class.java, Intent().putExtra("type", 22)).setup()
        // Created only: its preview is not attached yet, so the camera is not bound.
        val camera = Robolectric.buildActivity(LLASSTV::class.java, Intent().putExtra("isTake", true)).create().get()
        // By this point exactly two queries have reached the provider, and each returned cursor
        // must be closed.
        assertEquals(listOf(true, true), gallery.cursors.map { it.isClosed })
        val errors = mutableListOf<Throwable>()
        // Routes RxJava's undeliverable errors into a list, so an error raised by a tap before the
        // camera is bound is recorded rather than rethrown. Resetting in finally restores the
        // default handler for the other tests.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            camera.findViewById<View>(R.id.iv_take_picture).performClick()
        } finally {
            RxJavaPlugins.reset()
        }
        // No recorded error and an open camera screen mean the early tap was ignored.
        assertEquals(emptyList<Throwable>(), errors)
        assertFalse(camera.isFinishing)
    }

    /** The gallery's image table: one `_data` column; [cursors] holds each answer given. */
    class Gallery : ContentProvider() {
        /**
         * Settable after create, so each test chooses the gallery's contents before the picker
         * queries.
         */
        var rows: List<String> = emptyList()
        val cursors = mutableListOf<Cursor>()
        /**
         * Ignores the projection, selection and sort order: every query returns all rows in the
         * single DATA column, and the cursor is kept so the test can check isClosed.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { rows.forEach { addRow(arrayOf(it)) }; cursors.add(this) }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
