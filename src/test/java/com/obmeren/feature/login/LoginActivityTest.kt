/*
 * Drives the login screen through Robolectric against StandInServers: it types into fields, clicks
 * views, and reads toasts, the SMS button label and the activity's result. setUp prepares the
 * servers, the agreement flag, the app and a Wi-Fi network before it builds the activity, so each
 * test starts with all of them in place. Server replies arrive off the main thread, so waitFor
 * alternates draining the main looper with short real sleeps. The countdown test instead moves the
 * looper's fake clock forward with idleFor.
 */
package com.obmeren.feature.login

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.config.prefs.AgreementPrefs
import app.util2.PrefsUtil
import com.core.application.App
import com.jj.scan.starflash.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.time.Duration

/** The login screen's rules: phone and code checks, the agreement box, the SMS countdown, an expired token. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var a: LoginActivity

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
        // The active network is given Wi-Fi transport so that any connectivity check the screen
        // makes sees a connection.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The activity is built last, so it is created with everything above already set.
        a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Polls up to 250 times, each time running posted main-thread work and then sleeping 20 ms, so
     * it gives up after about five seconds of sleeping; it returns true on the first pass where
     * cond holds.
     */
    private fun waitFor(cond: () -> Boolean): Boolean {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (cond()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun type(id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun tap(id: Int) = a.findViewById<View>(id).performClick()
    private fun sms() = a.findViewById<TextView>(R.id.tv_get_sms).text.toString()

    @Test
    fun phoneCodeAndAgreementChecks() {
        type(R.id.et_sms, "1234")
        // The screen rejects ten digits, a number starting with 12, and a letter in the last
        // place.
        for (bad in listOf("1381234567", "12812345678", "1381234567a")) {
            type(R.id.et_phone, bad)
            assertFalse(bad, a.findViewById<View>(R.id.tv_btn).isEnabled)
            // performClick runs the click listener even on a disabled view, so this reaches the
            // screen's own phone check; the back end then holds no code for the number.
            tap(R.id.tv_get_sms)
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
            assertNull(StandInServers.backend.smsCode(bad))
        }
        type(R.id.et_phone, "13712345678")
        assertTrue(a.findViewById<View>(R.id.tv_btn).isEnabled)
        // A three-digit code disables the button again, while four digits with a valid phone
        // enable it.
        type(R.id.et_sms, "123")
        assertFalse(a.findViewById<View>(R.id.tv_btn).isEnabled)
        type(R.id.et_sms, "1234")
        // the agreement box starts unticked and is required
        tap(R.id.tv_btn)
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast())
        tap(R.id.iv_select_agree)
        type(R.id.et_sms, "123")
        // Tapping the disabled button still runs its listener, so with the agreement now ticked
        // the code length is what fails here, and the screen stays open.
        tap(R.id.tv_btn)
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun smsCountdownBlocksResendForSixtySeconds() {
        val phone = "13612345678"
        type(R.id.et_phone, phone)
        tap(R.id.tv_get_sms)
        assertTrue(waitFor { StandInServers.backend.smsCode(phone) != null })
        assertEquals("重新获取（59s）", sms())
        val first = StandInServers.backend.smsCode(phone)
        tap(R.id.tv_get_sms)
        // Real time passes and the looper is drained, so that a second request, had one been sent,
        // would have changed the stored code.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(first, StandInServers.backend.smsCode(phone))
        // 58 seconds of looper time take the label from 59s to 1s; one more second ends the
        // countdown and brings back the plain label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        assertEquals("重新获取（1s）", sms())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("重新获取", sms())
        tap(R.id.tv_get_sms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("重新获取（59s）", sms())
    }

    @Test
    fun expiredTokenIsReplacedByANewGuestToken() {
        // A token is already stored before login; after a successful login the stored one begins
        // with "user-".
        PrefsUtil.put("login_token", "stale-token")
        val phone = "13512345678"
        type(R.id.et_phone, phone)
        tap(R.id.tv_get_sms)
        assertTrue(waitFor { StandInServers.backend.smsCode(phone) != null })
        type(R.id.et_sms, StandInServers.backend.smsCode(phone)!!)
        tap(R.id.iv_select_agree)
        tap(R.id.tv_btn)
        assertTrue(waitFor { a.isFinishing })
        // The screen finishes with result code 200 once it accepts the code taken from the back
        // end.
        assertEquals(200, shadowOf(a).resultCode)
        assertTrue(PrefsUtil.getString("login_token").startsWith("user-"))
    }
}
