package app.common.util

import android.content.Context
import android.graphics.Bitmap
import app.util.core.ImageCodec
import app.util.core.ImageFiles

/** Base64 text to bytes (see [ImageCodec.decode]). */
fun decodeBase64(data: String): ByteArray = ImageCodec.decode(data)

/** Image bytes to a bitmap, or null (see [ImageFiles.loadBitmap]). */
fun decodeBitmap(bytes: ByteArray): Bitmap? = ImageFiles.loadBitmap(bytes)

/** The bytes of the file at [path] (see [ImageFiles.toFile]). */
fun readFileBytes(path: String?): ByteArray = ImageFiles.toFile(path)

/** Saves [bitmap] to the app's picture folder and returns its path (see [ImageFiles.saveBitmap]). */
fun saveBitmap(bitmap: Bitmap, context: Context): String? = ImageFiles.saveBitmap(bitmap, context)

/** The file path form of [path] that the compressor takes (see [ImageFiles.toPath]). */
fun toFileUri(path: String?): String = ImageFiles.toPath(path)
