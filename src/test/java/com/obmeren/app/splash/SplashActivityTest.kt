/*
 * Checks SplashActivity under Robolectric: the consent dialog on first launch, what agreeing or
 * disagreeing leaves in AgreementPrefs, PrefsUtil and the Koin context, and the timed start of
 * MainActivity. Each test begins with Koin stopped and the servers configured, so the app is
 * started only if the splash starts it. Helpers launch through setup, poll with a 5 s limit, send
 * back as a down and an up event, and assert a MainActivity start tagged "splash" with the splash
 * finishing.
 */
package com.obmeren.app.splash

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import app.config.prefs.AgreementPrefs
import app.util2.PrefsUtil
import com.jj.scan.starflash.R
import com.obmeren.app.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServers
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** The splash screen: consent dialog, agreement links, cloud keys and the delayed main screen. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        // Stops any Koin context left behind, so getOrNull shows whether this splash started the
        // app.
        stopKoin()
        StandInServers.startAndConfigure()
    }

    @After
    fun tearDown() = stopKoin()

    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Polls every 20 ms with a looper idle for up to 5 s, then asserts once more so a timeout
     * fails the test.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun pressBack(dispatch: (KeyEvent) -> Boolean) {
        dispatch(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatch(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun assertOpensMain(activity: Activity) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("splash", intent.getStringExtra("tag"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstLaunchAgreeStartsAppStoresLinksAndKeysThenOpensMain() {
        val activity = launch()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Back on the consent dialog must leave it showing and the splash open.
        pressBack(dialog::dispatchKeyEvent)
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)

        dialog.findViewById<View>(R.id.tv_consent_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(AgreementPrefs.isAgreed())
        assertNotNull(GlobalContext.getOrNull())
        // Agreeing closes the dialog, stores the agreement and leaves a Koin context. waitUntil
        // then polls until all four links are stored under their keys.
        val links = mapOf(
            "privacy_agreement" to "privacy.html", "user_agreement" to "user.html",
            "sdk_list_agreement" to "sdk-list.html", "detailed_list_agreement" to "collected-data.html"
        )
        waitUntil { links.all { (key, page) -> PrefsUtil.getString(key) == "https://h5.examplecorp.example/agreement/$page" } }
        // Both stored cloud keys must equal the cloud.ak and cloud.sk system properties.
        assertEquals(System.getProperty("cloud.ak"), PrefsUtil.getString("baidu_ak"))
        assertEquals(System.getProperty("cloud.sk"), PrefsUtil.getString("baidu_sk"))

        // Back on the splash itself does not close it, and after 4 s of looper time MainActivity
        // is started.
        pressBack(activity::dispatchKeyEvent)
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS)
        assertOpensMain(activity)
    }

    @Test
    fun disagreeClosesSplashWithoutMainOrAgreement() {
        val activity = launch()
        // Disagreeing finishes the splash at once, and even after 5 s no screen is started, no
        // agreement is stored and no Koin context exists.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_consent_disagree).performClick()
        assertTrue(activity.isFinishing)
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(AgreementPrefs.isAgreed())
        assertNull(GlobalContext.getOrNull())
    }

    @Test
    fun laterLaunchSkipsDialogAndOpensMainAtFourSeconds() {
        AgreementPrefs.setAgreed(true)
        val scheduled = SystemClock.uptimeMillis()
        val activity = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // the 4 s run from the launch (setup's first frames move the clock a little)
        ShadowLooper.idleMainLooper(scheduled + 3999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertOpensMain(activity)
    }

    @Test
    fun recreatedSplashOpensMainOnceFromTheNewActivity() {
        AgreementPrefs.setAgreed(true)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val first = controller.get()
        // After recreate the old activity does not finish. The new one starts MainActivity, and a
        // second nextStartedActivity read is null, so it happens only once.
        controller.recreate()
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS)
        assertFalse(first.isFinishing)
        assertOpensMain(controller.get())
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun baiduChannelGetsFixedLinksWithoutRequest() {
        val requests = AtomicInteger()
        // A local HttpServer on a free port counts every request and answers 404, and server.url
        // points the app at it.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { requests.incrementAndGet(); it.sendResponseHeaders(404, -1); it.close() }
        server.start()
        System.setProperty("server.url", "http://127.0.0.1:${server.address.port}/")
        try {
            val app = RuntimeEnvironment.getApplication()
            // Sets channel meta-data in the package info before launch. With that channel the
            // splash must send no request and must store links ending in fixed file names.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
                .applicationInfo!!.metaData = Bundle().apply { putString("UMENG_CHANNEL", "baidu") }
            launch()
            // Sleeps, then idles, so any request has time to arrive before the count is checked.
            // The finally block stops the server even if an assertion fails.
            Thread.sleep(500)
            ShadowLooper.idleMainLooper()
            assertEquals(0, requests.get())
            assertTrue(PrefsUtil.getString("privacy_agreement").endsWith("/c09a3459372943f08752d8c80c8626f1.html"))
            assertTrue(PrefsUtil.getString("detailed_list_agreement").endsWith("/30e43258fc7541edb9b37721a28d9364.html"))
        } finally {
            server.stop(0)
        }
    }
}
