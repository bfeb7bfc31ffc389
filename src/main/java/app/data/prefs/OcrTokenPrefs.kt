package app.data.prefs

import app.util2.prefs.PrefsStore

/**
 * Whether the last cloud OCR token request succeeded (store "app_config", key "ocr_token_status").
 * Kept apart from the privacy-agreement flag of app.config.prefs.AgreementPrefs: a failed token
 * request must not withdraw the user's consent.
 */
object OcrTokenPrefs {

    /**
     * Stays false until a successful token request stores true.
     */
    fun isTokenValid(): Boolean = PrefsStore.prefs("app_config").getBoolean("ocr_token_status", false)

    fun setTokenValid(valid: Boolean) = PrefsStore.prefs("app_config").putBoolean("ocr_token_status", valid)
}
