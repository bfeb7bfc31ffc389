package app.config.prefs

import android.app.Activity
import app.util2.prefs.PrefsStore
import com.core.application.App

object AgreementPrefs {

    fun getAgreementStatus(): Boolean {
        val prefs = PrefsStore.prefs("app_config")

        // Defaults to false, so a user with no stored answer counts as not having agreed.
        return prefs.getBoolean("agreement_status", false)
    }

    fun setAgreementStatus(isAgree: Boolean) {
        val prefs = PrefsStore.prefs("app_config")
        prefs.putBoolean("agreement_status", isAgree)
    }

    fun resetAgreement(isAgree: Boolean) {
    }

    /** Whether the user agreed to the privacy policy (the stored agreement status). */
    fun isAgreed(): Boolean = getAgreementStatus()

    fun setAgreed(isAgree: Boolean) = setAgreementStatus(isAgree)

    /** The same object, for callers that ask for an instance. */
    fun instance(): AgreementPrefs = this

    /**
     * Runs [block] when the user has agreed; otherwise shows the consent dialog first and runs
     * [block] only after the user agrees there.
     */
    fun checkAgreement(activity: Activity, block: () -> Unit) {
        if (isAgreed()) {
            block()
            return
        }
        app.consent.view.dialog.ConsentDialog.show(activity, object : app.consent.view.dialog.ConsentDialog.Listener() {
            override fun onAgree() {
                setAgreed(true)
                (App.getInstance() as App).start()
                block()
            }

            override fun onDisagree() {}
        })
    }
}
