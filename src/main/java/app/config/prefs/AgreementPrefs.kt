package app.config.prefs

import app.util2.prefs.PrefsStore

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
}
