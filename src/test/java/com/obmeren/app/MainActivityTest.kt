/*
 * Drives the main screen under Robolectric after the same setup a splash launch would leave
 * behind: servers configured, agreement stored, App started, then MainActivity launched with the
 * "tag" extra set to "splash". A lambda reads whatever fragment sits in the main container, so
 * each tab click is checked by fragment type, visibility and the document tab's selected state.
 */
package com.obmeren.app

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import app.config.prefs.AgreementPrefs
import com.core.application.App
import com.evrerio.wwqqq.hhooommm.HomeFragment
import com.evrerio.wwqqq.iinneee.DocumentListFragment
import com.jj.scan.starflash.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServers

/** The main screen after the splash: its two tabs. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Stops the global Koin context after the test so that a later test can start the app again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun mainScreenSwitchesTabs() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("tag", "splash")).setup().get()
        // This lambda is read again on each call because a tab click replaces the fragment in the
        // container.
        val shown: () -> Fragment? = { main.supportFragmentManager.findFragmentById(R.id.fl_main_container) }
        assertTrue(shown() is HomeFragment)
        main.findViewById<View>(R.id.tv_tab_document).performClick()
        assertTrue(shown() is DocumentListFragment && shown()!!.view!!.isShown)
        assertTrue(main.findViewById<View>(R.id.tv_tab_document).isSelected)
        main.findViewById<View>(R.id.tv_tab_home).performClick()
        assertTrue(shown() is HomeFragment && shown()!!.view!!.isShown)
        assertFalse(main.findViewById<View>(R.id.tv_tab_document).isSelected)
    }
}
