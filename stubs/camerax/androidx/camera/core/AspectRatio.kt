// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera).
package androidx.camera.core

/** Aspect ratio constants. */
object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}
