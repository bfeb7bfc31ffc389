/*
 * Starts MainActivity with tag "splash" after agreeing and starting App, then taps home-screen
 * buttons. Each tap is checked by reading the next started intent: its target class, and the int
 * extra that picks the feature. That extra is contentType for LLASSTH and displayType for
 * FunctionalDisplayActivity. The second test clears the agreement after start-up and checks which
 * buttons wait for the consent dialog.
 */
package com.evrerio.wwqqq.hhooommm

import android.content.Intent
import android.view.View
import app.config.prefs.AgreementPrefs
import com.core.application.App
import com.evrerio.wwqqq.iinneee.LLASSTP
import com.evrerio.wwqqq.kkkssa.daaae.FunctionalDisplayActivity
import com.evrerio.wwqqq.mmeerra.LLASSTH
import com.evrerio.wwqqq.rasstttt.LLASSUA
import com.jj.scan.starflash.R
import com.obmeren.app.MainActivity
import com.obmeren.ui.activity.FeedbackActivity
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
import standin.server.StandInServers

/** The home screen: its buttons and the agreement gate in front of the features. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
        main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("tag", "splash")).setup().get()
    }

    /**
     * Returns the intent started by the click, or null if none was started. Reading
     * nextStartedActivity removes it, so each tap sees only its own.
     */
    private fun tap(id: Int): Intent? {
        main.findViewById<View>(id).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun buttonsOpenTheirScreens() {
        assertEquals(LLASSTP::class.java.name, tap(R.id.tv_setting)!!.component!!.className)
        val report = tap(R.id.ly_report)!!
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        assertEquals("投诉举报", report.getStringExtra("feedbackTitle"))
        assertEquals(LLASSUA::class.java.name, tap(R.id.iv_pzfy)!!.component!!.className)
        // Button-to-contentType pairs. Each button opens LLASSTH, and only the extra differs.
        mapOf(R.id.iv_wdsm to 0, R.id.iv_dzzj to 1, R.id.ly_wztq to 2, R.id.ly_hjsb to 3, R.id.ly_ewmsm to 4, R.id.ly_dbsb to 8)
            .forEach { (id, type) ->
                val i = tap(id)!!
                assertEquals(LLASSTH::class.java.name, i.component!!.className)
                assertEquals(type, i.getIntExtra("contentType", -1))
            }
        // Button-to-displayType pairs for FunctionalDisplayActivity. ly_rxtx's 22 is the type the
        // effect screen test opens with.
        mapOf(R.id.ly_rxtx to 22, R.id.ly_tplshf to 11, R.id.ly_nlbh to 4, R.id.ly_fgzh to 23, R.id.ly_tpld to 10)
            .forEach { (id, type) ->
                val i = tap(id)!!
                assertEquals(FunctionalDisplayActivity::class.java.name, i.component!!.className)
                assertEquals(type, i.getIntExtra("displayType", -1))
            }
    }

    @Test
    fun agreementGateHoldsFeaturesUntilAgreed() {
        // The flag is cleared after MainActivity is already running, so the gate is checked per
        // tap, not at start-up.
        AgreementPrefs.setAgreed(false)
        // settings is not behind the gate
        assertEquals(LLASSTP::class.java.name, tap(R.id.tv_setting)!!.component!!.className)
        // a feature asks first; disagreeing opens nothing
        assertNull(tap(R.id.ly_rxtx))
        // Disagreeing closes the dialog without starting the held screen and leaves the flag
        // false.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_consent_disagree).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(AgreementPrefs.isAgreed())
        ShadowDialog.reset()
        assertNull(tap(R.id.ly_hjsb))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_consent_agree).performClick()
        assertTrue(AgreementPrefs.isAgreed())
        // Agreeing starts the held screen. 3 is ly_hjsb's contentType from the map above.
        assertEquals(3, shadowOf(main).nextStartedActivity.getIntExtra("contentType", -1))
        // once agreed, no more dialog
        ShadowDialog.reset()
        // With the flag set, the tap starts the screen at once.
        assertEquals(22, tap(R.id.ly_rxtx)!!.getIntExtra("displayType", -1))
        assertNull(ShadowDialog.getLatestDialog())
    }
}
