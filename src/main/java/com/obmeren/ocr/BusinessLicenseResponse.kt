package com.obmeren.ocr

import java.io.Serializable

/**
 * Implements Serializable so the whole response can be passed as a Serializable extra.
 */
data class BusinessLicenseResponse(
    var log_id: String? = null,
    val words_result_num: Int,
    val direction: Int,
    @get:JvmName("words_result") var words_result: BusinessLicenseResult? = null
) : Serializable {
    /** Java-style accessor that the camera screen calls. */
    fun getWords_result() = words_result
}
