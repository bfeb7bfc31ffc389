// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera).
package androidx.camera.core

import android.util.Size

/** The preview use case: while bound it shows the stand-in picture on its surface provider. */
class Preview private constructor() : UseCase() {
    /** Where the preview is drawn. */
    fun interface SurfaceProvider {
        /**
         * Takes a bitmap, where CameraX passes a SurfaceRequest.
         */
        fun onSurfaceRequested(picture: android.graphics.Bitmap?)
    }

    private var provider: SurfaceProvider? = null
    private var bound = false

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        this.provider = provider
        if (bound) provider?.onSurfaceRequested(CameraPicture.bitmap())
    }

    override fun onBind() {
        bound = true
        provider?.onSurfaceRequested(CameraPicture.bitmap())
    }

    override fun onUnbind() {
        bound = false
    }

    class Builder {
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetResolution(size: Size): Builder = this
        fun build(): Preview = Preview()
    }
}
