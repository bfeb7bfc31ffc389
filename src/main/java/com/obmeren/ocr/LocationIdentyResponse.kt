package com.obmeren.ocr

import java.io.Serializable

/**
 * Answer of the landmark recognition.
 */
class LocationIdentyResponse(
    val log_id: Long? = null,
    @get:JvmName("result") val result: LocationIdentyResult? = null
) : Serializable {
    /** Java-style accessor that the camera screen calls; an empty result when none came back. */
    fun getResult(): LocationIdentyResult = result ?: LocationIdentyResult()
}
