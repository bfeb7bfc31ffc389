/*
 * Fills in the feedback screen, opened with a title extra, and clicks submit, then checks what
 * StandInServers' back end received and which toast showed. A submit that passes the checks
 * finishes the activity after the network reply, and the test waits for that by draining the main
 * looper between real sleeps. A rejected submit leaves the back end's feedback count unchanged.
 */
package com.obmeren.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.config.prefs.AgreementPrefs
import com.core.application.App
import com.jj.scan.starflash.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers

/** The feedback screen: submit to the back end, and the checks before it. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private lateinit var a: FeedbackActivity

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("feedbackTitle", "投诉举报")
        a = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    private fun type(id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    @Test
    fun submitReachesTheServer() {
        assertEquals("投诉举报", a.findViewById<TextView>(R.id.tv_title).text.toString())
        val before = StandInServers.backend.feedbacks.size
        type(R.id.et_idea, " 扫描很清晰 ")
        // Seven characters are typed, two of them spaces, and the counter shows 5, so it counts
        // the trimmed text; the content sent to the back end is trimmed the same way.
        assertEquals("5/200", a.findViewById<TextView>(R.id.tv_number).text.toString())
        type(R.id.et_phone, "13812345678")
        assertTrue(a.findViewById<View>(R.id.rb_gz).isClickable)
        a.findViewById<View>(R.id.rb_gz).performClick()
        a.findViewById<View>(R.id.tv_commit).performClick()
        // Up to 250 rounds of draining the main looper and sleeping 20 ms; each round after the
        // activity starts finishing does nothing.
        repeat(250) { if (!a.isFinishing) { ShadowLooper.idleMainLooper(); Thread.sleep(20) } }
        assertTrue(a.isFinishing)
        val got = StandInServers.backend.feedbacks
        assertEquals(before + 1, got.size)
        with(got.last()) {
            assertEquals("扫描很清晰", content)
            assertEquals("13812345678", contactInformation)
            // Choosing rb_gz is sent as feedback type 3.
            assertEquals(3, feedbackType)
            assertEquals("xssmC", appSource)
            assertEquals("1.0.0", appVersion)
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun badPhoneOrEmptyContentIsNotSent() {
        val before = StandInServers.backend.feedbacks.size
        type(R.id.et_idea, "内容")
        // An empty phone counts as a bad number and gets the same toast as the malformed ones.
        for (bad in listOf("", "1381234567", "12812345678", "1381234567a")) {
            type(R.id.et_phone, bad)
            a.findViewById<View>(R.id.tv_commit).performClick()
            assertEquals(bad, "请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        }
        type(R.id.et_phone, "13812345678")
        // Content made only of spaces, with a valid phone, gets the empty-content toast instead.
        type(R.id.et_idea, "   ")
        a.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Real time and a drained looper give any request that was sent a chance to land before
        // the count is compared.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(before, StandInServers.backend.feedbacks.size)
        assertFalse(a.isFinishing)
    }
}
