// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera).
package androidx.camera.core

import java.nio.ByteBuffer

/** One camera frame. */
interface ImageProxy : AutoCloseable {
    val format: Int
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>
    val imageInfo: ImageInfo
    override fun close()

    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }
}

/** Facts about a frame. */
interface ImageInfo {
    val rotationDegrees: Int
}
