package com.obmeren.ocr

/**
 * A corner of a translated text block, in pixels.
 */
data class Point(val x: Int, val y: Int)
