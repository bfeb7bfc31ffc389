// Stands in for the Baidu OCR Android SDK's OnResultListener (not served on Maven Central).
package com.baidu.ocr.sdk

import com.baidu.ocr.sdk.exception.OCRError

/**
 * Answer of an SDK call: [onResult] on success, [onError] on failure.
 */
interface OnResultListener<T> {
    fun onResult(result: T)
    fun onError(error: OCRError)
}
