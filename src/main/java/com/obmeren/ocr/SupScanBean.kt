package com.obmeren.ocr

/**
 * Answer of the text OCR: the recognised lines.
 */
data class SupScanBean(
    val log_id: Long? = null,
    val words_result_num: Int? = null,
    val words_result: List<WordsResultBean>? = null
)
