/*
 * Immutable value record of strings, a line count and points.
 */
package com.obmeren.ocr

data class Content(
    val dst: String,
    val lineCount: Int,
    val pasteImg: String,
    val points: List<Point>,
    val rect: String,
    val src: String
)
