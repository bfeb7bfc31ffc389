/*
 * Tests application startup. Before agreement, checkAgreement shows a consent dialog instead of
 * running its callback, and Koin stays unstarted. Tapping agree runs the callback, stores the flag
 * and starts Koin, and later checks run the callback directly without a dialog. The second test
 * agrees, starts App and resolves five view models through Koin. setUp and tearDown both stop
 * Koin, so each test begins with no global context.
 */
package com.core.application

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.config.prefs.AgreementPrefs
import com.app.feature.login.LoginViewModel
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import com.jj.scan.starflash.vm.SimpleFeedbackViewModelSup
import com.jj.scan.starflash.vm.SimpleInstallAppViewModelSup
import com.jj.scan.starflash.vm.SimpleMainViewModelSup
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServers

/** The application shell: the agreement flag that gates App.start, Koin's view models. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Before
    fun setUp() {
        // Clears any Koin left by an earlier test, so the GlobalContext null check reflects only
        // this test.
        stopKoin()
        StandInServers.startAndConfigure()
    }

    @After
    fun tearDown() = stopKoin()

    private fun start() {
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
    }

    @Test
    fun agreementFlagGatesStartAndLaterChecks() {
        // Fresh Robolectric prefs hold no agreement, so the flag starts false.
        assertFalse(AgreementPrefs.isAgreed())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var runs = 0
        AgreementPrefs.checkAgreement(activity) { runs++ }
        val dialog = ShadowDialog.getLatestDialog()
        // The callback is held, the dialog is up and Koin has not started yet.
        assertTrue(runs == 0 && dialog.isShowing && GlobalContext.getOrNull() == null)
        dialog.findViewById<View>(R.id.tv_consent_agree).performClick()
        assertTrue(runs == 1 && AgreementPrefs.isAgreed())
        assertNotNull(GlobalContext.getOrNull())
        // Clears the recorded dialogs, so the null check below sees only a dialog opened by the
        // second call.
        ShadowDialog.reset()
        AgreementPrefs.checkAgreement(activity) { runs++ }
        assertTrue(runs == 2)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun koinResolvesEveryViewModel() {
        start()
        val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Koin's getViewModel throws when a type has no definition, so each line passing shows
        // that the type is declared in the modules started by App.
        assertNotNull(owner.getViewModel(SimpleMainViewModelSup::class))
        assertNotNull(owner.getViewModel(SimpleFeedbackViewModelSup::class))
        assertNotNull(owner.getViewModel(SimpleInstallAppViewModelSup::class))
        assertNotNull(owner.getViewModel(SimpleCameraViewModel::class))
        assertNotNull(owner.getViewModel(LoginViewModel::class))
    }
}
