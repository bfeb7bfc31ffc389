package app.tools.util

import app.util.core.isMobile

/**
 * Mainland mobile-number checks of the login and feedback screens (11 digits, 1 then 3-9).
 */
object PhoneUtils {

    /**
     * Both names go through isMobile, so they always agree.
     */
    fun isPhoneValid(phone: String): Boolean = isMobile(phone)

    fun isPhoneNumber(phone: String): Boolean = isMobile(phone)
}
