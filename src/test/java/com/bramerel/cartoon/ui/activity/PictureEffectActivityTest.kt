package com.bramerel.cartoon.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.feature.core.api.dialog.EffectSavedDialog
import app.util.core.DataStore
import com.widget.dialog.LoadingDialog
import com.evrerio.wwqqq.kkkssa.daaae.LLASSTRTest.Companion.diff
import com.evrerio.wwqqq.kkkssa.daaae.LLASSTRTest.Companion.stripes
import com.jj.scan.starflash.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServers
import java.io.File

/** Portrait effects: a style is uploaded, its picture shown and saved to "templates". */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureEffectActivityTest {

    @Test
    fun style_uploadsShowsAndSavesToTemplates() {
        val (a, original) = open()
        a.findViewById<View>(R.id.rl_picture_rxtx_emo).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.view_select_4).visibility)
        val preview = a.findViewById<ImageView>(R.id.iv_picture_rxtx_picture)
        // Succeeds only once the preview holds a BitmapDrawable whose bitmap differs from the
        // original, so an empty preview keeps the loop waiting.
        waitFor { (preview.drawable as? BitmapDrawable)?.bitmap?.let { diff(it, original) > 10 } == true }
        a.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is EffectSavedDialog)
        val saved = DataStore.getInstance().getDataList<String>("templates")
        assertEquals(1, saved.size)
        // Exactly one template path was stored, and the decoded file matches what the preview
        // showed.
        assertTrue(diff(BitmapFactory.decodeFile(saved[0]), (preview.drawable as BitmapDrawable).bitmap) < 10)
    }

    @Test
    fun styleChangedDuringUpload_resultKeptForTappedStyleOnly() {
        val (a, original) = open()
        val preview = a.findViewById<ImageView>(R.id.iv_picture_rxtx_picture)
        a.findViewById<View>(R.id.rl_picture_rxtx_emo).performClick()
        // The loading dialog shown by the first style tap is kept, so its state can be checked
        // after the other taps.
        val loading = ShadowDialog.getLatestDialog() as LoadingDialog
        // A second style is tapped while the upload is still running. Once loading ends, the
        // preview must still match the original picture, so the late upload result is not shown
        // for this style.
        a.findViewById<View>(R.id.rl_picture_rxtx_yuantu).performClick()
        waitFor { !loading.isShowing && (preview.drawable as? BitmapDrawable) != null }
        assertTrue(diff((preview.drawable as BitmapDrawable).bitmap, original) < 10)
        // Back to the style first tapped: its result was kept, so nothing is uploaded again.
        a.findViewById<View>(R.id.rl_picture_rxtx_emo).performClick()
        // Returning to the first style reuses its stored result, so no loading dialog reappears.
        assertFalse(loading.isShowing)
        waitFor { (preview.drawable as? BitmapDrawable)?.bitmap?.let { diff(it, original) > 10 } == true }
    }

    /** The effects screen on a striped picture of type 22, with that picture as first decoded. */
    private fun open(): Pair<PictureEffectActivity, Bitmap> {
        StandInServers.startAndConfigure()
        // stripes writes a striped image to in.png in the cache dir and returns that file. The
        // same file is decoded again below as the reference bitmap.
        val input = stripes(File(RuntimeEnvironment.getApplication().cacheDir, "in.png"))
        // visible() attaches the window so the views can be clicked and drawn.
        return Robolectric.buildActivity(PictureEffectActivity::class.java,
            Intent().putExtra("type", 22).putExtra("imageUri", input.absolutePath)).setup().visible().get() to
            BitmapFactory.decodeFile(input.absolutePath)
    }

    /**
     * Same polling loop as elsewhere in these tests, idling the main looper every 20 ms, but with
     * a 10-second limit for the upload round trip.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }
}
