// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera).
package androidx.camera.core

/** A failed capture. */
class ImageCaptureException(
    val imageCaptureError: Int,
    message: String,
    cause: Throwable?
) : Exception(message, cause)
