package com.obmeren.ocr

import java.io.Serializable

/**
 * The recognised wine; [hasdetail] 0 means the wine was not found.
 */
class RedWineResult(
    val wineNameCn: String? = null,
    val wineNameEn: String? = null,
    val countryCn: String? = null,
    val regionCn: String? = null,
    val subRegionCn: String? = null,
    val wineryCn: String? = null,
    val classifyByColor: String? = null,
    val classifyBySugar: String? = null,
    val color: String? = null,
    val grapeCn: String? = null,
    val tasteTemperature: String? = null,
    val description: String? = null,
    @get:JvmName("hasdetail") val hasdetail: Int = 0
) : Serializable {
    /** Java-style accessor that the camera screen calls. */
    fun getHasdetail(): Int = hasdetail
}
