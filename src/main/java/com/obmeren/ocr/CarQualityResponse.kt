/*
 * Models a recognition response: the top level carries direction, log id and result count, while
 * WordsResult holds one APillarNumber per named field, each pairing recognized words with a
 * Location box.
 */
package com.obmeren.ocr

import java.io.Serializable

/**
 * Every nested type is Serializable too, because serializing this response also writes those
 * objects and would fail on any that is not.
 */
data class CarQualityResponse(
    val direction: Int,
    val log_id: Long,
    @get:JvmName("words_result") val words_result: com.obmeren.ocr.WordsResult,
    val words_result_num: Int
) : Serializable {
    /** Java-style accessor that the camera screen calls. */
    fun getWords_result() = words_result

    data class WordsResult(
        val A柱型号: APillarNumber,
        val B柱型号: APillarNumber,
        val C柱型号: APillarNumber,
        val 其他型号: APillarNumber,
        val 底盘Vin: APillarNumber,
        val 车型看板: APillarNumber,
        val 车门型号: APillarNumber,
        val 车牌: APillarNumber,
        val 车身外观: APillarNumber,
        val 车身型号: APillarNumber,
        val 车身颜色: APillarNumber,
        val 车辆里程: APillarNumber,
        val 门窗状态: APillarNumber,
        val 门窗脏污: APillarNumber,
        val 门型号: APillarNumber,
        val 仪表情况: APillarNumber
    ): Serializable

    data class APillarNumber(
        val location: Location,
        val words: String
    ): Serializable

    data class Location(
        val height: Int,
        val left: Int,
        val top: Int,
        val width: Int
    ): Serializable
}
