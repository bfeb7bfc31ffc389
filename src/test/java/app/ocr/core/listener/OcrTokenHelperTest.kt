package app.ocr.core.listener

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.config.prefs.AgreementPrefs
import app.model.remote.api.service.CarResponse
import app.util2.PrefsUtil
import com.core.application.App
import com.evrerio.wwqqq.rasstttt.LLASSTZ
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.io.File
import kotlin.math.abs

/**
 * The cloud client: the token from the stored key pair ([OcrTokenHelper.start], as the camera view model
 * calls it), the recognitions answered from the uploaded picture, and the picture translation screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrTokenHelperTest {

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (App.getInstance() as App).start()
    }

    @After
    fun tearDown() = StandInServers.startAndConfigure()

    /** Waits (bounded) until [get] answers non-null, running the main looper meanwhile. */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        // Thirty seconds, since recognition and translation upload a whole picture.
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            ShadowLooper.idleMainLooper()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** A 320 x 240 JPEG on white, drawn by [draw]. */
    private fun picture(draw: Canvas.(Paint) -> Unit): String {
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); draw(Paint().apply { isAntiAlias = true }) }
        val file = File.createTempFile("picture", ".jpg")
        // Quality 95 keeps the box edges sharp enough for the 6-pixel tolerance below.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }

    /**
     * A 160 x 100 box at (left, top). At (140, 120) it reaches (300, 220), still inside 320 x 240.
     */
    private fun box(colour: Int, left: Float, top: Float) = picture {
        it.color = colour
        drawRect(left, top, left + 160, top + 100, it)
    }

    /** Car recognitions of two pictures: the colour and place of what stands out in each. */
    @Test
    fun recognitionAnswersFromThePicture() {
        // With no stored key the pair must come from the key service; the last assertion checks it
        // was kept.
        PrefsUtil.put("baidu_ak", "")
        val vm = SimpleCameraViewModel()
        val answers = ArrayList<CarResponse?>()
        vm.carResult.observeForever { answers.add(it) }

        vm.recognize(9, box(Color.RED, 20f, 30f))
        // Answers are observed in order, so index 0 is the red picture and index 1 the blue one.
        val red = await("red car") { answers.getOrNull(0) }
        vm.recognize(9, box(Color.BLUE, 140f, 120f))
        val blue = await("blue car") { answers.getOrNull(1) }

        assertEquals("红色", red.carType)
        assertEquals("蓝色", blue.carType)
        // JPEG softens the edges, so each corner may be up to 6 pixels off.
        assertTrue(abs(red.size!!.left!! - 20) <= 6 && abs(red.size!!.top!! - 30) <= 6)
        assertTrue(abs(blue.size!!.left!! - 140) <= 6 && abs(blue.size!!.top!! - 120) <= 6)
        assertTrue(red.carList!!.isNotEmpty())
        // the key pair came from the key service and was kept for the next start
        assertEquals(System.getProperty("cloud.ak"), PrefsUtil.getString("baidu_ak"))
    }

    /** A stored key pair the cloud refuses, or no network, gives no token and a null answer. */
    @Test
    fun noTokenWithWrongKeyPairOrWithoutNetwork() {
        val vm = SimpleCameraViewModel()
        val answers = ArrayList<CarResponse?>()
        vm.carResult.observeForever { answers.add(it) }
        val path = box(Color.RED, 20f, 30f)

        // A null answer can't satisfy await, so the count of answers is awaited and the value
        // checked after.
        PrefsUtil.put("baidu_ak", "wrong-ak")
        PrefsUtil.put("baidu_sk", "wrong-sk")
        vm.recognize(9, path)
        await("refused") { answers.size.takeIf { it == 1 } }
        assertNull(answers[0])

        // Restoring the right keys means the second failure can only come from the network.
        PrefsUtil.put("baidu_ak", System.getProperty("cloud.ak"))
        PrefsUtil.put("baidu_sk", System.getProperty("cloud.sk"))
        // Port 9 on the loopback address does not answer; tearDown restores cloud.url.
        System.setProperty("cloud.url", "http://127.0.0.1:9/")
        vm.recognize(9, path)
        await("no network") { answers.size.takeIf { it == 2 } }
        assertNull(answers[1])
    }

    /** The SDK's token call without network reports the failure and shows the network toast. */
    @Test
    fun sdkTokenFailureWithoutNetworkIsReported() {
        PrefsUtil.put("baidu_ak", System.getProperty("cloud.ak"))
        PrefsUtil.put("baidu_sk", System.getProperty("cloud.sk"))
        System.setProperty("cloud.url", "http://127.0.0.1:9/")
        // The callback may run on another thread, so the result is handed over through an atomic
        // reference.
        val answer = java.util.concurrent.atomic.AtomicReference<Boolean>()
        OcrTokenHelper.start(App.getInstance(), object : OcrTokenHelper.ResultCallback {
            override fun onResult(result: Boolean?) = answer.set(result)
        }, 2, null)
        // The failure is reported as false, not left null.
        assertEquals(false, await("answer") { answer.get() })
        assertEquals("请检查网络是否连接!", await("toast") { ShadowToast.getTextOfLatestToast() })
    }

    private fun translate(path: String) = Robolectric.buildActivity(
        LLASSTZ::class.java,
        Intent().putExtra("photos", path).putExtra("from", "auto").putExtra("to", "en")
            .putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
    ).setup().get()

    /** A picture with text comes back translated and is shown; one without text says so. */
    @Test
    fun translationShowsTheTranslatedPicture() {
        PrefsUtil.put("baidu_ak", System.getProperty("cloud.ak"))
        PrefsUtil.put("baidu_sk", System.getProperty("cloud.sk"))
        val screen = translate(picture {
            it.textSize = 44f
            it.color = Color.BLACK
            drawText("HELLO WORLD", 20f, 140f, it)
        })
        await("translated") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "翻译成功" } }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_agin_shoot).visibility)
        val shown = screen.findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable
        // the stand-in boxes each line it read in blue: the picture shown is the translated one
        val b = shown.bitmap
        assertTrue((0 until b.width * b.height).any { i ->
            val c = b.getPixel(i % b.width, i / b.width)
            Color.blue(c) - Color.red(c) > 50
        })

        // A blank picture has no text to translate.
        translate(picture { })
        val dialog = await("no-text dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertNotNull(dialog)
    }
}
