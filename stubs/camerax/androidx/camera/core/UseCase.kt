// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera).
package androidx.camera.core

/** A use case that can be bound to the stand-in camera. */
abstract class UseCase {
    internal open fun onBind() {}
    internal open fun onUnbind() {}
}
