package com.obmeren.ocr

import java.io.Serializable

/**
 * Recognised text: one line of the OCR answer, or the whole text of one page.
 */
data class WordsResultBean(var words: String) : Serializable
