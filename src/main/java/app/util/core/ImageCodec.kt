package app.util.core

import android.util.Base64

/**
 * Base64 codec of the pictures sent to and received from the AI photo service.
 */
object ImageCodec {

    /** Base64 text (with or without line breaks) to bytes; null gives no bytes. */
    fun decode(data: String?): ByteArray =
        if (data.isNullOrEmpty()) ByteArray(0) else Base64.decode(data, Base64.DEFAULT)

    /** Bytes to Base64 text without line breaks; null gives "". */
    fun encode(bytes: ByteArray?): String =
        if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)
}
