package com.obmeren.ocr

/**
 * Data of the picture translation: the text blocks and [pasteImg], the translated picture as
 * Base64.
 */
data class TranslationResponse(
    val from: String? = null,
    val to: String? = null,
    val content: List<Content>? = null,
    val sumSrc: String? = null,
    val sumDst: String? = null,
    val pasteImg: String? = null
)
