/*
 * Drives the photo-translation screens under Robolectric with native graphics. Each test draws PNG
 * pages of black text into the cache directory, opens LLASSUA, LLASSTY or LLASSTZ through intents
 * carrying the extras photos, from, to, fromTxt and toTxt, and checks the request codes 998, 700
 * and 701 and the views and dialogs that follow. Translation results arrive off the test thread,
 * so waitUntil alternates idling the main looper with short sleeps until a condition holds. Where
 * the request body matters, proxyCloud repoints the cloud.url property at a local HttpServer. That
 * server records each pictrans body into pictrans and counts finished exchanges in answers, and
 * tearDown stops it.
 */
package com.evrerio.wwqqq.rasstttt

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.prefs.AgreementPrefs
import app.dialog.core.ModeDialog
import app.dialog.core.TransferDialog
import app.util2.PrefsUtil
import com.jj.scan.starflash.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/** Photo translation: the camera LLASSUA, the one-photo picker LLASSTY, LLASSTZ and the language dialog LanguageDialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTranslationTest {
    /**
     * A getter, so each use asks RuntimeEnvironment for the current application instead of holding
     * one from construction time.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Written from the proxy's handler threads and read by the test thread, hence the synchronized
     * list; bodies appear in the order they reached the proxy.
     */
    private val pictrans = Collections.synchronizedList(ArrayList<String>())
    /**
     * Counts pictrans exchanges the proxy has finished handling, whether forwarding succeeded or
     * threw.
     */
    private val answers = AtomicInteger()
    /**
     * Set only by proxyCloud; null in tests that leave cloud.url alone, so tearDown stops a server
     * only if one was made.
     */
    private var proxy: HttpServer? = null

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        // Both values come from system properties of the test run and are stored before any
        // activity is built.
        PrefsUtil.put("baidu_ak", System.getProperty("cloud.ak"))
        PrefsUtil.put("baidu_sk", System.getProperty("cloud.sk"))
        AgreementPrefs.setAgreed(true)
        // The default camera shot is a one-line page; the shutter test compares the saved shot
        // byte for byte with this file.
        System.setProperty("camera.picture", picture("Hello World"))
    }

    @After
    fun tearDown() {
        // A delay of 0 stops the proxy without waiting for exchanges still open.
        proxy?.stop(0)
    }

    /** A PNG with [lines] of black English text on white (none: a blank page). */
    private fun picture(vararg lines: String): String {
        // 720 by 480 pixels; the translation test checks that the shown bitmap keeps this width of
        // 720.
        val bmp = Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp).apply { drawColor(Color.WHITE) }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 64f; color = Color.BLACK }
        // Baselines start at y 160 and step down 160 pixels, so two lines sit at 160 and 320; with
        // no lines the page stays plain white.
        lines.forEachIndexed { i, s -> canvas.drawText(s, 40f, 160f + 160f * i, paint) }
        // A fresh temp file per call, so pages drawn in one test never overwrite one another.
        val file = File.createTempFile("page", ".png", app.cacheDir)
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /**
     * Polls cond, idling the main looper between tries so posted callbacks run, and fails with
     * "timed out" once 20 seconds have passed.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond()) {
            // The deadline is checked before each idle, so a condition that never holds fails
            // after about 20 seconds plus one poll.
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            // The 20 ms sleep gives worker threads time to post their results before the next
            // idle.
            Thread.sleep(20)
        }
    }

    /**
     * Grants only the permissions passed, before the activity exists, so its first checks already
     * see them; with no arguments this call grants nothing.
     */
    private fun camera(vararg granted: String): LLASSUA {
        shadowOf(app).grantPermissions(*granted)
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // extra idle runs anything posted while starting.
        return Robolectric.buildActivity(LLASSUA::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Builds LLASSTZ with the same five extras the shutter test finds on the intent the camera
     * starts.
     */
    private fun translation(path: String, from: String, to: String, fromTxt: String, toTxt: String): LLASSTZ =
        Robolectric.buildActivity(
            LLASSTZ::class.java, Intent().putExtra("photos", path).putExtra("from", from).putExtra("to", to)
                .putExtra("fromTxt", fromTxt).putExtra("toTxt", toTxt)
        ).setup().get()

    /** Drags [wheel] up by [rows] rows and lets go. */
    private fun drag(wheel: View, rows: Int) {
        // One row is taken as 44 dp: at density 2, three rows move the finger 3 × 44 × 2 = 264
        // pixels upward.
        val dy = rows * 44f * wheel.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        // All three events share downTime t; the up repeats the moved position, so the release
        // adds no further movement.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f - dy, MotionEvent.ACTION_UP to 300f - dy)) {
            // Events go straight to the wheel view at x 10, starting from y 300, not through the
            // window.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
    }

    /** Opens the language bar's dialog of [host], moves the wheels and confirms. */
    private fun chooseLanguages(host: androidx.fragment.app.FragmentActivity, fromRows: Int, toRows: Int) {
        // ly_translation opens LanguageDialog; the idle lets its fragment transaction commit
        // before the fragment manager is searched.
        host.findViewById<View>(R.id.ly_translation).performClick()
        ShadowLooper.idleMainLooper()
        // single() fails the test if the click showed no LanguageDialog or more than one.
        val dialog = host.supportFragmentManager.fragments.filterIsInstance<LanguageDialog>().single().requireView()
        drag(dialog.findViewById(R.id.ry_form), fromRows)
        drag(dialog.findViewById(R.id.ry_to), toRows)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Idles so the confirmed choice reaches the host before callers read tv_form and tv_to.
        ShadowLooper.idleMainLooper()
    }

    private fun confirmLatestDialog() {
        // Acts on the most recently shown dialog and clicks its u_tv_confirm button, the confirm
        // id shared by the prompt dialogs these tests answer.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.u_tv_confirm).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Puts a proxy before the cloud stand-in that hands each pictrans body to [onPictrans] before forwarding it. */
    private fun proxyCloud(onPictrans: (String) -> Unit) {
        // Reads the current target before overwriting cloud.url below; the trailing slash is
        // trimmed because the request URI appended to it starts with one.
        val cloud = System.getProperty("cloud.url").trimEnd('/')
        // Port 0 lets the system pick a free port, read back below through address.port.
        proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = ex.requestBody.readBytes()
                // Only paths containing pictrans are recorded and counted; every other request is
                // forwarded unchanged.
                val trans = ex.requestURI.path.contains("pictrans")
                // ISO-8859-1 maps each byte to one char, so a multipart body holding binary image
                // data decodes without error and part() can search its text fields. The callback
                // runs before forwarding, so a blocking callback holds the request back from the
                // cloud.
                if (trans) onPictrans(String(body, Charsets.ISO_8859_1))
                try {
                    // requestURI keeps both path and query, so the forwarded URL matches what the
                    // app asked for.
                    val c = URL(cloud + ex.requestURI).openConnection() as HttpURLConnection
                    c.requestMethod = ex.requestMethod
                    c.doOutput = true
                    // The body goes out unchanged with the same Content-Type, so a multipart
                    // boundary named in that header still matches the body.
                    c.setRequestProperty("Content-Type", ex.requestHeaders.getFirst("Content-Type"))
                    c.outputStream.use { it.write(body) }
                    // Responses with status 400 or above carry their body in errorStream; reading
                    // inputStream for them would throw.
                    val answer = (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes()
                    // The whole answer is already buffered, so its exact length is sent.
                    ex.sendResponseHeaders(c.responseCode, answer.size.toLong())
                    ex.responseBody.use { it.write(answer) }
                } finally {
                    // In finally, so an exchange whose forward throws still counts; a test waiting
                    // on answers then sees every pictrans exchange end.
                    if (trans) answers.incrementAndGet()
                }
            }
            start()
        }
        // Repoints the app at the proxy; this must happen before the screen under test sends its
        // request.
        System.setProperty("cloud.url", "http://127.0.0.1:${proxy!!.address.port}/")
    }

    /**
     * Returns the value of multipart field name: the text after the blank line ending the field's
     * headers, up to the next carriage return. For name="from", headers, CRLF CRLF, auto, CRLF, it
     * gives auto; a missing field throws.
     */
    private fun part(body: String, name: String) =
        Regex("name=\"$name\"[\\s\\S]*?\\r\\n\\r\\n([^\\r]*)").find(body)!!.groupValues[1]

    @Test
    fun shutter_savesPictureAndOpensTranslationFor998() {
        val camera = camera(CAMERA)
        camera.findViewById<View>(R.id.take_photo_button).performClick()
        // The start does not follow the click at once, so it is polled; peek leaves the entry
        // queued for the next line to take.
        waitUntil { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val started = shadowOf(camera).nextStartedActivityForResult
        assertEquals(LLASSTZ::class.java.name, started.intent.component!!.className)
        assertEquals(998, started.requestCode)
        val shot = File(started.intent.getStringExtra("photos")!!)
        // The saved shot must be an exact byte copy of the camera.picture file.
        assertTrue(shot.readBytes().contentEquals(File(System.getProperty("camera.picture")).readBytes()))
        assertEquals(listOf("auto", "en", "自动检测", "英语"), listOf("from", "to", "fromTxt", "toTxt").map { started.intent.getStringExtra(it) })
    }

    @Test
    fun album_pickedPhotoComesBackAs701AndIsTranslated() {
        val original = picture("Open the door")
        // Registers MediaRows under the MediaStore authority, so any query the picker makes
        // returns one row pointing at the page just drawn.
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY).path = original
        // Storage permissions are granted too, so the album button starts the picker at once
        // rather than an explanation dialog.
        val camera = camera(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        camera.findViewById<View>(R.id.album_button).performClick()
        val album = shadowOf(camera).nextStartedActivityForResult
        assertEquals(LLASSTY::class.java.name, album.intent.component!!.className)
        assertEquals(700, album.requestCode)

        val picker = Robolectric.buildActivity(LLASSTY::class.java, album.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_photo_album)
        // A RecyclerView creates its item views only during measure and layout, so a 720 by 1280
        // pass is forced before child 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        list.getChildAt(0).findViewById<View>(R.id.iv_selector).performClick()
        assertEquals("已选择图片1张", picker.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        picker.findViewById<View>(R.id.tv_next_step).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(701, shadowOf(picker).resultCode)
        val copy = shadowOf(picker).resultIntent.getStringExtra("photos")!!
        // The returned path must differ from the original yet carry the same bytes, so the picker
        // hands back a copy.
        assertTrue(copy != original && File(copy).readBytes().contentEquals(File(original).readBytes()))

        // Feeds the picker's 701 result back to the camera, which must then start the translation
        // screen with that copy.
        shadowOf(camera).receiveResult(album.intent, 701, shadowOf(picker).resultIntent)
        val started = shadowOf(camera).nextStartedActivityForResult
        assertEquals(998, started.requestCode)
        assertEquals(copy, started.intent.getStringExtra("photos"))
    }

    @Test
    fun translation_showsTranslatedPicture_tapTogglesOriginal_reshootConfirms() {
        val screen = translation(picture("Hello World", "Open the door"), "auto", "en", "自动检测", "英语")
        val image = screen.findViewById<ImageView>(R.id.iv_translation_content)
        val hint = screen.findViewById<TextView>(R.id.tv_qh)
        // tv_agin_shoot becomes visible once a translation is shown, so it serves as the done
        // signal.
        waitUntil { screen.findViewById<View>(R.id.tv_agin_shoot).visibility == View.VISIBLE }
        val translated = (image.drawable as BitmapDrawable).bitmap
        assertEquals(720, translated.width)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.scanner_view).visibility)
        assertEquals("点击图片切换原图", hint.text.toString())

        image.performClick()
        // The first toggle may take several idles; the test waits until a bitmap object other than
        // the translated one is shown.
        waitUntil { (image.drawable as? BitmapDrawable)?.bitmap.let { it != null && it !== translated } }
        assertEquals("点击图片切换译图", hint.text.toString())
        image.performClick()
        // assertSame: toggling back must show the very same translated bitmap object, not a new
        // decode.
        assertSame(translated, (image.drawable as BitmapDrawable).bitmap)
        assertEquals("点击图片切换原图", hint.text.toString())

        screen.findViewById<View>(R.id.tv_agin_shoot).performClick()
        assertEquals("重拍替换将删除当前图片，确定重拍吗？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.u_tv_message).text.toString())
        // Confirming the reshoot prompt must finish the screen.
        confirmLatestDialog()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun languageDialog_answersChosenNamesAndCodes() {
        val camera = camera(CAMERA)
        chooseLanguages(camera, 3, 1) // 自动检测 -> 日语, 英语 -> 中文
        assertEquals("日语", camera.findViewById<TextView>(R.id.tv_form).text.toString())
        assertEquals("中文", camera.findViewById<TextView>(R.id.tv_to).text.toString())
        camera.findViewById<View>(R.id.take_photo_button).performClick()
        waitUntil { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val extras = shadowOf(camera).nextStartedActivityForResult.intent
        // The camera intent carries the codes jp and zh together with the display names the wheels
        // settled on.
        assertEquals(listOf("jp", "zh", "日语", "中文"), listOf("from", "to", "fromTxt", "toTxt").map { extras.getStringExtra(it) })
    }

    @Test
    fun languagePairGoesIntoTheRequest_andANewPairTranslatesAgain() {
        proxyCloud { pictrans.add(it) }
        val screen = translation(picture("Hello World"), "auto", "jp", "自动检测", "日语")
        // Waits for both the recorded body and the finished screen before the first body is
        // parsed.
        waitUntil { pictrans.size == 1 && screen.findViewById<View>(R.id.tv_agin_shoot).visibility == View.VISIBLE }
        assertEquals(listOf("auto", "jp"), listOf(part(pictrans[0], "from"), part(pictrans[0], "to")))

        chooseLanguages(screen, 1, 1) // 自动检测 -> 英语, 英语 -> 中文
        assertEquals("英语", screen.findViewById<TextView>(R.id.tv_form).text.toString())
        waitUntil { pictrans.size == 2 }
        // The second request, sent after the new pair is chosen, carries from en and to zh along
        // with fields v 3 and paste 1.
        assertEquals(listOf("en", "zh", "3", "1"), listOf("from", "to", "v", "paste").map { part(pictrans[1], it) })
    }

    @Test
    fun noTextFound_keepsTheOriginalWithoutToggle_andOkCloses() {
        // picture() with no lines gives a blank page, with no text to translate.
        val screen = translation(picture(), "auto", "en", "自动检测", "英语")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.u_tv_message).text.startsWith("没有检测到您要翻译的文字"))
        // Without a translation the tap must not toggle: tv_qh and tv_agin_shoot both stay gone.
        screen.findViewById<View>(R.id.iv_translation_content).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_qh).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_agin_shoot).visibility)
        confirmLatestDialog()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun leavingCancelsThePendingTranslation_andAFailedTokenShowsTheDialog() {
        val held = CountDownLatch(1)
        // After recording, the handler blocks on the latch, holding the first request until the
        // screen is destroyed.
        proxyCloud { pictrans.add(it); held.await() }
        val controller = Robolectric.buildActivity(
            LLASSTZ::class.java, Intent().putExtra("photos", picture("Hello World")).putExtra("from", "auto").putExtra("to", "en")
        ).setup()
        waitUntil { pictrans.size == 1 }
        // The screen is destroyed while its request is still held by the proxy.
        controller.pause().stop().destroy()
        held.countDown()
        // Waits until the released exchange has finished, counted even if forwarding failed.
        waitUntil { answers.get() == 1 }
        // About a second of idling gives any late callback the chance to show a toast or dialog;
        // neither may appear after destroy.
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        // Port 1 on localhost is expected to refuse the connection, and a new screen must answer
        // that failure with the no-text dialog.
        System.setProperty("cloud.url", "http://127.0.0.1:1/")
        translation(picture("Hello World"), "auto", "en", "自动检测", "英语")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.u_tv_message).text.startsWith("没有检测到您要翻译的文字"))
    }

    @Test
    fun languageDialogSurvivesRecreation_andATitledDialogShowsAgainAfterBack() {
        shadowOf(app).grantPermissions(CAMERA)
        val controller = Robolectric.buildActivity(LLASSUA::class.java).setup()
        controller.get().findViewById<View>(R.id.ly_translation).performClick()
        ShadowLooper.idleMainLooper()
        // recreate() rebuilds the activity; the fragment manager restores LanguageDialog, which
        // must be showing on the new host.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val host = controller.get()
        assertTrue(host.supportFragmentManager.fragments.filterIsInstance<LanguageDialog>().single().dialog!!.isShowing)

        val titled = TitledDialog()
        // Shown twice on the same instance: after back dismisses it, showDialog must bring it up
        // again.
        repeat(2) {
            titled.showDialog(host.supportFragmentManager)
            ShadowLooper.idleMainLooper()
            assertTrue(titled.dialog?.isShowing == true)
            titled.dialog!!.onBackPressed()
            ShadowLooper.idleMainLooper()
        }
    }

    /** A base dialog that keeps its title (isNoTitle true) and closes on the back key. */
    class TitledDialog : BaseDialogFragment() {
        /**
         * Borrows the language dialog layout purely as content.
         */
        override fun getLayoutId() = R.layout.dialog_language
        override fun isNoTitle() = true
        override fun isCancelable() = true
    }

    @Test
    fun cameraAndStoragePermissionBranches() {
        // No permission is granted, so both buttons take the explanation path first.
        val camera = camera()
        val shutter = camera.findViewById<View>(R.id.take_photo_button)
        val album = camera.findViewById<View>(R.id.album_button)
        fun answer(result: Int, vararg expected: String) {
            // Checks that the last request asked for exactly expected, in order, then answers
            // every permission with result: -1 denies, as in each call below.
            val request = shadowOf(camera).lastRequestedPermission
            assertArrayEquals(expected, request.requestedPermissions)
            camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(expected.size) { result })
            ShadowLooper.idleMainLooper()
        }

        // Camera denied, first time: explanation, request, denial -> settings prompt -> app settings.
        shutter.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TransferDialog)
        confirmLatestDialog()
        // Confirming the explanation stores istransCamera; the next shutter click skips the
        // explanation because of it.
        assertTrue(PrefsUtil.getBoolean("istransCamera"))
        answer(-1, CAMERA)
        val cameraPrompt = ShadowDialog.getLatestDialog()
        assertTrue(cameraPrompt is ModeDialog)
        assertEquals(app.getString(R.string.u_perm_denied_camera), cameraPrompt.findViewById<TextView>(R.id.u_tv_message).text.toString())
        confirmLatestDialog()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(camera).nextStartedActivity.action)
        // Asked once already: the shutter goes straight to the settings prompt.
        shutter.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ModeDialog && ShadowDialog.getLatestDialog() !== cameraPrompt)

        // Storage (camera still denied): explanation, request, denial -> storage prompt; granted -> album.
        album.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TransferDialog)
        confirmLatestDialog()
        answer(-1, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        assertEquals(app.getString(R.string.u_perm_denied_storage), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.u_tv_message).text.toString())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        album.performClick()
        assertEquals(700, shadowOf(camera).nextStartedActivityForResult.requestCode)

        // Camera granted, storage not: the album shows the storage prompt, the shutter takes the picture.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        shadowOf(app).grantPermissions(CAMERA)
        // One more than the dialogs shown so far: the album click must add exactly one prompt, and
        // the later shutter click none.
        val prompts = ShadowDialog.getShownDialogs().size + 1
        album.performClick()
        assertEquals(prompts, ShadowDialog.getShownDialogs().size)
        assertEquals(app.getString(R.string.u_perm_denied_storage), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.u_tv_message).text.toString())
        // Each call removes one queued entry, so the loop empties the queue before the shutter's
        // start is checked.
        while (shadowOf(camera).nextStartedActivityForResult != null) Unit // the settings page of above
        shutter.performClick()
        // The shot is saved asynchronously, so the started activity is polled for.
        waitUntil { shadowOf(camera).peekNextStartedActivityForResult() != null }
        assertEquals(998, shadowOf(camera).nextStartedActivityForResult.requestCode)
        assertEquals(prompts, ShadowDialog.getShownDialogs().size)
    }

    /** MediaStore of the test: one image row whose `_data` is [path]. */
    class MediaRows : ContentProvider() {
        /**
         * Set by the album test right after registration; empty until then.
         */
        var path = ""
        override fun onCreate() = true
        /**
         * Every query returns the same single row with only the DATA column, ignoring projection,
         * selection, arguments and order.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
        /**
         * Writes change nothing: no type, no inserted uri, zero rows deleted or updated.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
