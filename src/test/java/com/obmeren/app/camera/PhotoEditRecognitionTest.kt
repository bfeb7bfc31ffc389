/*
 * Runs the edit screen's recognition jobs end to end under Robolectric with native graphics. Test
 * pictures are drawn with Java AWT and written as JPEGs into the app's cache, the servers set up
 * by StandInServers answer the calls, and saved rows are read back through CacheModule's DAO.
 * Answers arrive asynchronously, so until polls for a value while idling the main looper.
 * recognise presses verification and checks the started result screen, and resultScreen and
 * resultText build and read that screen. The last test runs the camera screen LLASSTH on a QR
 * picture.
 */
package com.obmeren.app.camera

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util.core.ClickHelper
import app.config.prefs.AgreementPrefs
import app.data.model.bean.entity.CarItem
import app.data.model.bean.entity.SealItem
import app.db.dao.FileEntity
import app.model.remote.api.service.CarResponse
import app.model.remote.api.service.SealResponse
import com.core.application.App
import com.data.bean.Photo
import com.evrerio.wwqqq.mmeerra.LLASSTH
import com.evrerio.wwqqq.mmeerra.LLASSTK
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jj.scan.starflash.R
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.RedWineResult
import com.obmeren.ocr.WordsResult
import com.obmeren.ocr.WordsResultBean
import com.storage.cache.CacheModule
import com.valneren.qllssss.ResultActionDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Text extraction, the recognitions and the QR code scan of the camera jobs, from the edit screen
 * (and the camera for QR) to the result screens, against the cloud stand-in and the real Room.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditRecognitionTest {
    /**
     * A getter, so each access reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs getAllFiles inside runBlocking and returns every stored file row.
     */
    private val files: List<FileEntity> get() = runBlocking { CacheModule.getInstance().fileDao().getAllFiles() }

    @Before
    fun setUp() {
        // AWT must run headless to draw the JPEGs, so this is set before any image is made.
        System.setProperty("java.awt.headless", "true")
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (app as App).start()
    }

    @After
    fun tearDown() {
        stopKoin()
        CacheModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.also {
            (it.get(null) as CacheModule?)?.close()
            it.set(null, null)
        }
    }

    /**
     * Tries up to 1000 times with a looper idle and a 20 ms sleep between tries, so at least 20 s
     * in all. The first non-null value leaves through a non-local return from the repeat lambda; a
     * timeout throws with the given label.
     */
    private fun <T> until(what: String, value: () -> T?): T {
        repeat(1000) {
            value()?.let { return it }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /** A JPEG in the app's cache: white, with [draw] on it. */
    private fun jpg(name: String, w: Int = 900, h: Int = 300, draw: (Graphics2D) -> Unit): String {
        // Uses TYPE_INT_RGB with no alpha, because ImageIO's JPEG writer cannot store an alpha
        // channel.
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, w, h)
        g.color = Color.BLACK
        // Black bold 64-point sans serif is preset, so callers only need drawString. The name
        // picks the cache file, and reusing a name overwrites it.
        g.font = Font(Font.SANS_SERIF, Font.BOLD, 64)
        draw(g)
        g.dispose()
        return File(app.cacheDir, name).also { ImageIO.write(img, "jpg", it) }.absolutePath
    }

    /** A photo-like picture: a red seal-like disc with a dark bar on white. */
    private fun photo() = jpg("photo.jpg", 600, 600) { g ->
        g.color = Color(200, 20, 30); g.fillOval(150, 150, 300, 300)
        g.color = Color(40, 40, 90); g.fillRect(250, 280, 100, 40)
    }

    private fun edit(type: Int, vararg paths: String): PhotoEditActivity {
        val photo = Photo(arrayListOf(*paths), "t", "t", "", 0, 1L)
        // An explicit component intent, so the same intent can also be checked or reused
        // elsewhere.
        val intent = Intent(app, PhotoEditActivity::class.java).putExtra("photos", photo).putExtra("contentType", type)
        return Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
    }

    /** A click through the app's single-click guard (500 ms apart). */
    private fun click(v: View) {
        ClickHelper::class.java.getDeclaredField("lastSingleClick").apply { isAccessible = true }.setLong(null, 0L)
        v.performClick()
    }

    /** Recognises [type] on the edit screen and returns the result screen it asks for (request 777). */
    private fun recognise(type: Int, path: String): Pair<PhotoEditActivity, Intent> {
        val edit = edit(type, path)
        click(edit.findViewById(R.id.tv_immediate_verification))
        // Waits for the asynchronous recognition to end in a started screen, then checks that it
        // was request 777 for LLASSTK.
        val started = until("result screen of $type") { shadowOf(edit).nextStartedActivityForResult }
        assertEquals(777, started.requestCode)
        shadowOf(edit).nextStartedActivity // the same start, off the plain list too
        assertEquals(LLASSTK::class.java.name, started.intent.component!!.className)
        return edit to started.intent
    }

    private fun resultScreen(intent: Intent): LLASSTK = Robolectric.buildActivity(LLASSTK::class.java, intent).setup().get()

    /**
     * Joins the title and the message with "|" so one string comparison checks both.
     */
    private fun resultText(intent: Intent): String = resultScreen(intent).let {
        it.findViewById<TextView>(R.id.tv_title).text.toString() + "|" + it.findViewById<TextView>(R.id.tv_photo_result_message).text
    }

    @Test
    fun textExtractionShowsWordsPerPageAndSavesFile() {
        val a = jpg("p1.jpg") { it.drawString("HELLO SCANNER", 40, 170) }
        val b = jpg("p2.jpg") { it.drawString("INVOICE 4711", 40, 170) }
        val edit = edit(2, a, b)
        // For contentType 2, ly_complte runs text extraction, and the words come back in a
        // ResultActionDialog, found once its view exists.
        click(edit.findViewById(R.id.ly_complte))
        val sheet = until("result dialog") {
            edit.supportFragmentManager.fragments.filterIsInstance<ResultActionDialog>().firstOrNull()?.view
        }
        val text = sheet.findViewById<EditText>(R.id.et_content)
        assertTrue(text.text.toString(), text.text.contains("HELLO SCANNER"))
        // The sheet pages through results: 1/2 on the first page with back disabled, then next
        // moves to 2/2 and shows the second page's words.
        assertEquals("1/2", sheet.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        assertFalse("no page before the first", sheet.findViewById<View>(R.id.iv_back_photo).isEnabled)
        sheet.findViewById<View>(R.id.iv_next_photo).performClick()
        assertTrue(text.text.toString(), text.text.contains("INVOICE 4711"))
        assertEquals("2/2", sheet.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        sheet.findViewById<View>(R.id.tv_copy).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains("4711"))
        // Completing the sheet saves one row of type 2 whose url is a JSON array of both paths in
        // order, and the edit screen then finishes with 999.
        sheet.findViewById<View>(R.id.ly_complte).performClick()
        val saved = until("saved file") { files.firstOrNull() }
        assertEquals(2, saved.type)
        assertEquals("[\"$a\",\"$b\"]", saved.url)
        // takeIf gives null until isFinishing turns true, and that null is what until keeps
        // waiting on.
        until("finish") { edit.isFinishing.takeIf { it } }
        assertEquals(999, shadowOf(edit).resultCode)
    }

    /** A second extraction shows its own words; the sheet also opens with no or empty results and takes typing. */
    @Test
    fun secondTextExtractionAndSheetWithoutResults() {
        val edit = edit(2, jpg("q1.jpg") { it.drawString("FIRST PAGE", 40, 170) })
        // Reads the text of the last ResultActionDialog still added, so the second extraction's
        // sheet is read rather than the first one.
        val words = { edit.supportFragmentManager.fragments.filterIsInstance<ResultActionDialog>().lastOrNull { it.isAdded }
            ?.view?.findViewById<EditText>(R.id.et_content)?.text?.toString() }
        click(edit.findViewById(R.id.ly_complte))
        assertTrue(until("first words") { words()?.takeIf { it.isNotEmpty() } }.contains("FIRST PAGE"))
        // Replaces the path in the activity's own list, so the next extraction runs on the new
        // picture.
        edit.photos!!.paths!![0] = jpg("q2.jpg") { it.drawString("OTHER WORDS", 40, 170) }
        click(edit.findViewById(R.id.ly_complte))
        until("second words") { words()?.takeIf { it.contains("OTHER WORDS") } }

        // The sheet is built with null and then with an empty list. Each is shown and the looper
        // idled so its view exists, and typed text must stay in the field.
        for (results in listOf(null, emptyList<WordsResultBean>())) {
            val sheet = ResultActionDialog(edit, results)
            sheet.showDialog(edit.supportFragmentManager)
            ShadowLooper.idleMainLooper()
            sheet.view!!.findViewById<EditText>(R.id.et_content).setText("typed")
            assertEquals("typed", sheet.view!!.findViewById<EditText>(R.id.et_content).text.toString())
        }
    }

    /** A car answer with a colour and a size but no models shows the colour and the size. */
    @Test
    fun carAnswerWithoutModels() {
        for (models in listOf(null, emptyList<CarItem>())) {
            val car = CarResponse(carList = models, carType = "红色", size = CarResponse.Size(width = 180, height = 150))
            val intent = Intent(app, LLASSTK::class.java).putExtra("typeResult", 4).putExtra("carResult", car)
            // The expected text keeps every label, leaves confidence and year empty when there are
            // no models, and adds cm to the width and height, for both null and empty lists.
            assertEquals("车型识别结果|车型颜色：红色       置信度：\n年份：       车辆宽度：180cm\n车辆高度：150cm\n", resultText(intent))
        }
    }

    @Test
    fun landmarkIsRecognisedFromThePictureAndSaved() {
        val pic = photo()
        // Type 8 on the edit screen gives typeResult 3 and passes the picture path through as the
        // image extra.
        val (edit, intent) = recognise(8, pic)
        assertEquals(3, intent.getIntExtra("typeResult", -1))
        assertEquals(pic, intent.getStringExtra("image"))
        val landmark = (intent.getSerializableExtra("locationResult") as LocationIdentyResponse).result!!.landmark
        assertTrue(!landmark.isNullOrEmpty())
        val screen = resultScreen(intent)
        assertEquals("地标识别结果", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("地点名称：$landmark", screen.findViewById<TextView>(R.id.tv_photo_result_message).text.toString())
        // save on the result screen (778) stores the recognised page and closes the edit screen with 999
        screen.findViewById<View>(R.id.tv_right).performClick()
        assertTrue(screen.isFinishing)
        // receiveResult hands the result screen's code to the edit screen for the intent it
        // started, which stores a row of type 8 and finishes the screen with 999.
        shadowOf(edit).receiveResult(intent, shadowOf(screen).resultCode, null)
        val saved = until("saved file") { files.firstOrNull() }
        assertEquals(8, saved.type)
        assertEquals("[\"$pic\"]", saved.url)
        assertEquals(999, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun recognitionTypeSwitchPicksCallAndResultScreen() {
        val pic = photo()
        // Each recognise builds a new edit screen. Type 3 gives typeResult 0 with a wine name, 7
        // gives 2 with a 17-character VIN, 9 gives 4 and 10 gives 5.
        val wine = recognise(3, pic).second
        assertEquals(0, wine.getIntExtra("typeResult", -1))
        assertNotNull((wine.getSerializableExtra("redWineResult") as RedWineResult).wineNameCn)
        assertTrue(resultText(wine).startsWith("红酒识别结果|红酒名称："))
        val cert = recognise(7, pic).second
        assertEquals(2, cert.getIntExtra("typeResult", -1))
        assertEquals(17, (cert.getSerializableExtra("carQualityResult") as WordsResult).vinNo!!.length)
        assertTrue(resultText(cert).startsWith("车辆合格证识别结果|合格证编号：WCH"))
        // car and seal answers travel on their own LiveData: a car gives models, a seal gives seals
        val car = recognise(9, pic).second
        assertEquals(4, car.getIntExtra("typeResult", -1))
        val cars = car.getSerializableExtra("carResult") as CarResponse
        // The car answer lists 3 models, and the screen's message starts with the first model's
        // name.
        assertEquals(3, cars.carList!!.size)
        assertTrue(resultText(car).startsWith("车型识别结果|车型名称：${cars.carList!![0].carName}"))
        val seal = recognise(10, pic).second
        assertEquals(5, seal.getIntExtra("typeResult", -1))
        val item: SealItem = (seal.getSerializableExtra("sealResult") as SealResponse).sealItems!![0]
        assertEquals("circle", item.type)
        assertTrue(resultText(seal).startsWith("印章识别结果|印章类型：圆章"))
    }

    @Test
    fun noResultPathsAndResultScreenBack() {
        // an even picture has nothing to recognise: a toast, no result screen
        val flat = edit(8, jpg("flat.jpg") {})
        click(flat.findViewById(R.id.tv_immediate_verification))
        until("no result toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "无识别结果" } }
        assertNull(shadowOf(flat).nextStartedActivity)
        // back on the result screen answers 779 (closes without saving)
        val result = resultScreen(recognise(8, photo()).second)
        result.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(779, shadowOf(result).resultCode)
        assertTrue(result.isFinishing)
        // a business licence answer with nothing in it: the know dialog closes the screen
        val licence = edit(3, photo())
        // Posts null straight to businessLicenseResult on a type 3 edit screen. No screen is
        // started, and the dialog's i_know_confirm then finishes the edit screen.
        licence.viewModel.businessLicenseResult.value = null
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(licence).nextStartedActivity)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.i_know_confirm).performClick()
        assertTrue(licence.isFinishing)
    }

    @Test
    fun qrCodeFromCameraFramesIsShownAndCopied() {
        val text = "https://example.org/scan?id=42"
        // ZXing encodes the text as a 400x400 bit matrix, and each set module becomes one black
        // pixel on the white JPEG. That JPEG's path goes into the camera.picture system property
        // before the camera screen starts.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        System.setProperty("camera.picture", jpg("qr.jpg", 400, 400) { g ->
            for (y in 0 until 400) for (x in 0 until 400) if (matrix[x, y]) g.fillRect(x, y, 1, 1)
        })
        // Camera permission is granted before launch. With contentType 4, the camera screen must
        // start the edit screen for result, carrying the decoded text as the Photo's content.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, LLASSTH::class.java).putExtra("contentType", 4)
        val camera = Robolectric.buildActivity(LLASSTH::class.java, intent).setup().get()
        val started = until("edit screen with the code") { shadowOf(camera).nextStartedActivityForResult }
        // The camera is finished once the start is seen, and the same intent then builds the edit
        // screen, which shows the text and copies it unchanged.
        camera.finish()
        val photo = started.intent.getParcelableExtra<Photo>("photos")!!
        assertEquals(text, photo.content)
        assertEquals(4, started.intent.getIntExtra("contentType", -1))
        val edit = Robolectric.buildActivity(PhotoEditActivity::class.java, started.intent).setup().get()
        assertEquals(text, edit.findViewById<TextView>(R.id.tv_qr_text).text.toString())
        click(edit.findViewById(R.id.tv_copy))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(text, clip.getItemAt(0).text.toString())
    }
}
