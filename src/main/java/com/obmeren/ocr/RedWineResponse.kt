package com.obmeren.ocr

import java.io.Serializable

/**
 * Answer of the red wine recognition.
 */
class RedWineResponse(
    val log_id: Long? = null,
    @get:JvmName("result") val result: RedWineResult? = null
) : Serializable {
    /** Java-style accessor that the camera screen calls. */
    fun getResult(): RedWineResult? = result
}
