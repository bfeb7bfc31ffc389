// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera).
package androidx.camera.core

/** Which lens to use; the stand-in sees the same picture through both. */
class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(0)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}
