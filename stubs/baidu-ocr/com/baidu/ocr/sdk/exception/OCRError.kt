// Stands in for the Baidu OCR Android SDK's OCRError (not served on Maven Central).
package com.baidu.ocr.sdk.exception

/**
 * Failure of an SDK call; [errorCode] 283504 is a network failure.
 */
class OCRError(val errorCode: Int, message: String?) : Exception(message)
