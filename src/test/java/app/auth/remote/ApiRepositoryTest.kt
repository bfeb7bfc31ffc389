package app.auth.remote

import android.app.Activity
import android.widget.EditText
import app.config.prefs.AgreementPrefs
import app.util2.PrefsUtil
import com.core.application.App
import com.jj.scan.starflash.R
import com.obmeren.app.splash.SplashActivity
import com.obmeren.feature.login.LoginActivity
import com.obmeren.ui.activity.FeedbackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers

/**
 * The app's back-end client (ApiClient(1) under the login and feedback repositories) against the
 * back-end stand-in, driven through the login and feedback screens.
 */
@RunWith(RobolectricTestRunner::class)
class ApiRepositoryTest {
    private val phone = "13800138000"

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        // App.start is gated on this flag (see AppTest), so it is set first.
        AgreementPrefs.setAgreed(true)
        (App.getInstance() as App).start()
    }

    @After
    fun tearDown() = StandInServers.startAndConfigure()

    /** Waits (bounded) until [get] answers non-null, running the main looper meanwhile. */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        // Ten seconds is the bound before the wait fails with the name of what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Toasts and finish() arrive as main-looper messages, so they are run before each
            // check.
            ShadowLooper.idleMainLooper()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Leaves time for background network calls between checks.
            Thread.sleep(20)
        }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<android.view.View>(id).performClick()

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * SMS code, then: an expired stored token is silently exchanged for a new guest token, a wrong
     * code (code 500) is refused with the server's message, the printed code logs in.
     */
    @Test
    fun smsLoginRefusesWrongCodeRenewsExpiredTokenAndLogsIn() {
        PrefsUtil.put("login_token", "expired-token")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.et_phone, phone)
        login.tap(R.id.tv_get_sms)
        await("SMS sent") { toast()?.takeIf { it == "短信发送成功" } }
        val code = StandInServers.backend.smsCode(phone)!!

        login.tap(R.id.iv_select_agree)
        // Picks a code that never equals the real one: "1111" when the real code is "0000".
        login.type(R.id.et_sms, if (code == "0000") "1111" else "0000")
        login.tap(R.id.tv_btn)
        await("wrong code refused") { toast()?.takeIf { it == "验证码错误" } }
        assertTrue(PrefsUtil.get("login_token").startsWith("guest-"))
        assertFalse(login.isFinishing)

        login.type(R.id.et_sms, code)
        login.tap(R.id.tv_btn)
        await("logged in") { login.isFinishing.takeIf { it } }
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(PrefsUtil.get("login_token").startsWith("user-"))
        assertTrue(PrefsUtil.getBoolean("is_login"))
        assertNull(StandInServers.backend.smsCode(phone))
    }

    /** No network: the SMS request's exception text is shown, nothing is sent. */
    @Test
    fun smsWithoutNetworkShowsTheError() {
        // Nothing answers on port 9 of the loopback address, so the request fails at once.
        System.setProperty("server.url", "http://127.0.0.1:9/")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.et_phone, "13900139000")
        login.tap(R.id.tv_get_sms)
        val shown = await("error toast") { toast() }
        assertTrue(shown, shown.contains("127.0.0.1"))
        assertNull(StandInServers.backend.smsCode("13900139000"))
    }

    /** Feedback without network leaves the screen open; with the back end it arrives and closes. */
    @Test
    fun feedbackReachesTheBackEnd() {
        // The nanoTime suffix makes the text unique, so last {} finds this run's feedback among
        // earlier ones.
        val content = "导出的PDF缺少第二页 " + System.nanoTime()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.type(R.id.et_idea, content)
        feedback.type(R.id.et_phone, phone)

        System.setProperty("server.url", "http://127.0.0.1:9/")
        feedback.tap(R.id.tv_commit)
        // A failure gives nothing to await, so the looper is run for a fixed 50 x 20 ms, about one
        // second.
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertFalse(feedback.isFinishing)

        StandInServers.startAndConfigure()
        feedback.tap(R.id.tv_commit)
        await("feedback sent") { feedback.isFinishing.takeIf { it } }
        assertEquals("提交成功", toast())
        val got = StandInServers.backend.feedbacks.last { it.content == content }
        assertEquals(phone, got.contactInformation)
        assertEquals("xssmC", got.appSource)
        assertEquals(1, got.feedbackType)
    }

    /** The splash keeps the agreement links that the back end lists, by protocol type. */
    @Test
    fun agreementLinksComeFromTheBackEnd() {
        // Clearing the value first means the await only succeeds on the value the splash writes.
        PrefsUtil.put("detailed_list_agreement", "")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val base = "https://h5.examplecorp.example/agreement/"
        await("links") { PrefsUtil.get("detailed_list_agreement").takeIf { it.isNotEmpty() } }
        assertEquals(base + "collected-data.html", PrefsUtil.get("detailed_list_agreement"))
        assertEquals(base + "privacy.html", PrefsUtil.get("privacy_agreement"))
        assertEquals(base + "user.html", PrefsUtil.get("user_agreement"))
        assertEquals(base + "sdk-list.html", PrefsUtil.get("sdk_list_agreement"))
    }
}
