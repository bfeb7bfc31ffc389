package app.util.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date texts used in file names.
 */
object DateUtils {

    /** [millis] as "yyyyMMddHHmmss" in the device's time zone. */
    @JvmStatic
    fun format(millis: Long): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(millis))
}
