package com.obmeren.ocr

import java.io.Serializable

/**
 * The recognised landmark.
 */
class LocationIdentyResult(@get:JvmName("landmark") val landmark: String? = null) : Serializable {
    /** Java-style accessor that the camera screen calls. */
    fun getLandmark(): String? = landmark
}
