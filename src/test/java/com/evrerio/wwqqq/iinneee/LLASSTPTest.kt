/*
 * Drives the LLASSTP settings activity under Robolectric, with servers started by StandInServers,
 * through five flows: the update check, the about screen, login from the avatar via LoginActivity,
 * log out and consent revocation. setUp starts the servers, sets the agreement flag, starts App
 * and reports Wi-Fi on the active network. Answers that arrive asynchronously are awaited by
 * waitFor, which pumps the main looper between checks. The test object subscribes to EventBus only
 * around the login tap. The end state is read back through PrefsUtil and AgreementPrefs.
 */
package com.evrerio.wwqqq.iinneee

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.config.prefs.AgreementPrefs
import app.util2.PrefsUtil
import com.core.application.App
import com.data.model.LoginEvent
import com.jj.scan.starflash.R
import com.obmeren.feature.login.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.time.Duration

/** The settings screen (LLASSTP): update check, about, login from the avatar, log out, revoke consent. */
@RunWith(RobolectricTestRunner::class)
class LLASSTPTest {
    /**
     * Holds every LoginEvent delivered while this test object is registered; the login test
     * expects exactly one entry.
     */
    private val events = ArrayList<LoginEvent>()

    @Subscribe
    fun onLogin(e: LoginEvent) {
        events.add(e)
    }

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
        // Gives the active network Wi-Fi capabilities, so code that asks ConnectivityManager for
        // the current network's capabilities sees a usable one.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Polls cond up to 250 times, idling the main looper before each check and sleeping 20 ms
     * after a miss, so it gives up after roughly 5 seconds. On timeout it returns false instead of
     * failing, which lets a caller assert that nothing happened.
     */
    private fun waitFor(cond: () -> Boolean): Boolean {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (cond()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so click
     * listeners are wired before a test taps.
     */
    private fun settings() = Robolectric.buildActivity(LLASSTP::class.java).setup().get()

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The server answers version 1.3.0, so with the default installed version the first tap opens
     * the update dialog. After the installed versionName is set to 1.3.0, the same answer yields
     * only the "latest version" toast.
     */
    @Test
    fun updateCheckShowsDialogOnlyForANewerVersion() {
        val a = settings()
        a.findViewById<View>(R.id.rl_update1).performClick()
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("发现新版本 V1.3.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_update_version).text.toString())
        // Clears the recorded dialog, so the later assertNull sees only what the second tap
        // produced.
        ShadowDialog.reset()
        // Edits the shadow PackageManager's own entry, so the next check compares 1.3.0 against
        // 1.3.0.
        shadowOf(a.packageManager).getInternalMutablePackageInfo(a.packageName).versionName = "1.3.0"
        a.findViewById<View>(R.id.rl_update1).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" })
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun leavingBeforeTheUpdateAnswerShowsNothing() {
        // Keeps the controller so the test can drive the lifecycle to destroy while the update
        // request is still in flight.
        val c = Robolectric.buildActivity(LLASSTP::class.java).setup()
        c.get().findViewById<View>(R.id.rl_update1).performClick()
        c.pause().stop().destroy()
        // Here waitFor runs for its full window and must return false: after destroy, no dialog
        // and no toast may appear.
        assertFalse(waitFor { ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null })
    }

    @Test
    fun aboutShowsTheVersion() {
        val a = settings()
        // The settings row shows "V 1.0.0" with a space, while the about screen shows "V1.0.0"
        // without one; both formats are pinned.
        assertEquals("V 1.0.0", text(a, R.id.tv_version))
        a.findViewById<View>(R.id.rl_gywm).performClick()
        // Robolectric does not launch started activities itself, so the recorded intent is used to
        // build LLASSTE directly.
        val about = Robolectric.buildActivity(LLASSTE::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("关于我们", text(about, R.id.tv_title))
        assertEquals("V1.0.0", text(about, R.id.tv_version))
    }

    @Test
    fun loginFromTheAvatarWithTheStandIn() {
        val a = settings()
        assertEquals("点击头像登录", text(a, R.id.tv_phone))
        a.findViewById<View>(R.id.iv_user).performClick()
        // The avatar starts login for a result with request code 100; the same intent is passed
        // back to receiveResult later.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        val phone = "13812345678"
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_get_sms).performClick()
        // Waits both for the backend to record a code for this phone and for the success toast.
        // The code typed next is read from StandInServers.backend.
        assertTrue(waitFor { StandInServers.backend.smsCode(phone) != null && ShadowToast.getTextOfLatestToast() == "短信发送成功" })
        login.findViewById<EditText>(R.id.et_sms).setText(StandInServers.backend.smsCode(phone))
        login.findViewById<View>(R.id.iv_select_agree).performClick()
        // Registration covers only the submit tap, so events holds just what that tap posts. The
        // finally block unregisters even when the wait fails, because the default EventBus is
        // shared by the whole process.
        EventBus.getDefault().register(this)
        try {
            login.findViewById<View>(R.id.tv_btn).performClick()
            assertTrue(waitFor { login.isFinishing })
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // Result code 200 is the value that is handed back to the settings screen further down.
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(PrefsUtil.getString("login_token").startsWith("user-"))
        assertTrue(PrefsUtil.getBoolean("is_login"))
        assertEquals(phone, PrefsUtil.getString("login_phone"))
        assertEquals(listOf(LoginEvent("isLogin")), events)
        // Delivers the login result to the settings screen, which then shows the phone masked. For
        // 13812345678 it keeps the first 3 and last 4 digits: 138****5678.
        shadowOf(a).receiveResult(request.intent, 200, null)
        assertEquals("138****5678", text(a, R.id.tv_phone))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_logout).visibility)
    }

    @Test
    fun logOutClearsTheLoginButKeepsTheAgreement() {
        // Login preferences are written before the activity is built, so it starts in the
        // logged-in state.
        PrefsUtil.put("is_login", true)
        PrefsUtil.put("login_token", "user-1")
        PrefsUtil.put("login_phone", "13912345678")
        val a = settings()
        assertEquals("139****5678", text(a, R.id.tv_phone))
        // logged in: the avatar opens nothing
        a.findViewById<View>(R.id.iv_user).performClick()
        // Null means the avatar started no activity.
        assertNull(shadowOf(a).nextStartedActivity)
        a.findViewById<View>(R.id.tv_logout).performClick()
        assertEquals("点击头像登录", text(a, R.id.tv_phone))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_logout).visibility)
        assertFalse(PrefsUtil.getBoolean("is_login"))
        // Logged-out values read back as empty strings, while the agreement flag survives and the
        // screen stays open.
        assertEquals("", PrefsUtil.getString("login_token"))
        assertEquals("", PrefsUtil.getString("login_phone"))
        assertTrue(AgreementPrefs.isAgreed())
        assertFalse(a.isFinishing)
        a.findViewById<View>(R.id.iv_user).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun revokeConsentClearsAndExitsAfterThreeSeconds() {
        PrefsUtil.put("is_login", true)
        PrefsUtil.put("login_token", "user-2")
        val a = settings()
        a.findViewById<View>(R.id.rl_delete_user).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // idleFor moves the main looper's clock forward and runs only the tasks that fall due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(AgreementPrefs.isAgreed())
        assertFalse(a.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(AgreementPrefs.isAgreed())
        assertFalse(PrefsUtil.getBoolean("is_login"))
        assertEquals("", PrefsUtil.getString("login_token"))
        assertTrue(a.isFinishing)
    }
}
