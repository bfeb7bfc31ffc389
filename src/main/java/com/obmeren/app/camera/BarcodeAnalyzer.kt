/*
 * Decodes QR codes from CameraX frames. analyze skips any frame not in YUV_420_888, extractYPlane
 * copies the luminance rows into a reused array without row padding, and ZXing binarizes and
 * decodes that copy. Each accepted frame ends in a resultHandler call with the text or the
 * exception's message.
 */
package com.obmeren.app.camera

import android.graphics.ImageFormat
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlin.math.min

internal class BarcodeAnalyzer(
                                 private val resultHandler: (String?) -> Unit) : ImageAnalysis.Analyzer {
    /**
     * Reused across frames; extractYPlane replaces it only when the plane's byte count changes.
     */
    private var yData = ByteArray(0)
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }
    override fun analyze(image: ImageProxy) {
        if (ImageFormat.YUV_420_888 != image.format) {
            Log.e("BarcodeAnalyzer", "expect YUV_420_888, now = " + image.format)
            image.close()
            return
        }
        val data = extractYPlane(image)
        val height = image.height
        val width = image.width
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        // Closing before decoding is possible because the luminance is already copied into yData.
        image.close()
        val input = BinaryBitmap(HybridBinarizer(source))
        try {
            resultHandler(reader.decodeWithState(input).text)
        } catch (e: Exception) {
            // The handler takes String?, so an exception without a message is passed on as null.
            resultHandler(e.message)
        }
    }

    fun extractYPlane(proxy: ImageProxy): ByteArray {
        val yPlane = proxy.planes[0]
        val buffer = yPlane.buffer
        buffer.rewind()
        val data: ByteArray
        val remaining = buffer.remaining()
        if (yData.size != remaining) {
            Log.w("BarcodeAnalyzer", "swap buffer since size " + yData.size + " != " + remaining)
            data = ByteArray(remaining)
            yData = data
        } else {
            data = yData
        }
        var offset = 0
        for (h in 0 until proxy.height) {
            buffer.get(data, offset, proxy.width)
            offset += proxy.width
            // skip the padding at the end of each row
            buffer.position(min(remaining, buffer.position() - proxy.width + yPlane.rowStride))
        }
        return data
    }
}
