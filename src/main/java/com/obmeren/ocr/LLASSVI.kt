package com.obmeren.ocr

/**
 * One language of the translation language wheel: [content] is the name shown ("英语"),
 * [lable] the code sent to the translation service ("en"). A blank pair pads the wheel's ends.
 */
data class LLASSVI(val content: String, val lable: String)
