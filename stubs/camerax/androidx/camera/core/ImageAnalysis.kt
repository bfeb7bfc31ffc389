// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera):
// while bound, the analyzer gets frames made from the picture named by `camera.picture`.
package androidx.camera.core

import android.graphics.Color
import android.util.Size
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/**
 * The analysis use case. While bound and given an analyzer it hands it YUV_420_888 frames made
 * from the stand-in picture, one after the other every [FRAME_INTERVAL_MS] ms, until unbound.
 */
class ImageAnalysis private constructor() : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    @Volatile
    private var running = false
    private var thread: Thread? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        if (running) startFrames()
    }

    fun clearAnalyzer() {
        analyzer = null
    }

    override fun onBind() {
        running = true
        startFrames()
    }

    override fun onUnbind() {
        running = false
        thread?.interrupt()
        thread = null
    }

    private fun startFrames() {
        if (thread != null || analyzer == null) return
        val worker = Thread {
            try {
                while (running) {
                    val exec = executor
                    val current = analyzer
                    val frame = frame()
                    if (exec != null && current != null && frame != null) {
                        val done = Object()
                        var finished = false
                        exec.execute {
                            try {
                                if (running) current.analyze(frame)
                            } finally {
                                synchronized(done) {
                                    finished = true
                                    done.notifyAll()
                                }
                            }
                        }
                        synchronized(done) { while (!finished && running) done.wait(FRAME_INTERVAL_MS) }
                    }
                    Thread.sleep(FRAME_INTERVAL_MS)
                }
            } catch (e: InterruptedException) {
            }
        }
        worker.isDaemon = true
        thread = worker
        worker.start()
    }

    /** A frame (at most 1280 px a side) whose Y plane is the luminance of the picture; U and V are neutral. */
    private fun frame(): ImageProxy? {
        val picture = CameraPicture.bitmap() ?: return null
        val scale = minOf(1f, 1280f / maxOf(picture.width, picture.height))
        val bitmap = if (scale < 1f) {
            android.graphics.Bitmap.createScaledBitmap(
                picture, (picture.width * scale).toInt(), (picture.height * scale).toInt(), true
            )
        } else {
            picture
        }
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val y = ByteArray(w * h)
        for (i in pixels.indices) {
            val c = pixels[i]
            y[i] = ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
        }
        val chroma = ByteArray((w / 2) * (h / 2)) { 128.toByte() }
        return object : ImageProxy {
            override val format = 35
            override val width = w
            override val height = h
            override val planes: Array<ImageProxy.PlaneProxy> = arrayOf(
                plane(y, w, 1), plane(chroma, w / 2, 1), plane(chroma.copyOf(), w / 2, 1)
            )
            override val imageInfo = object : ImageInfo {
                // rotationDegrees is always 0 in this stub, whereas CameraX reports the frame's
                // rotation relative to the target rotation.
                override val rotationDegrees = 0
            }
            /**
             * An empty close() frees nothing here, and new frames keep arriving whether it is
             * called or not; in CameraX the analyzer receives no further frames until the current
             * image is closed.
             */
            override fun close() {}
        }
    }

    private fun plane(data: ByteArray, stride: Int, pixel: Int) = object : ImageProxy.PlaneProxy {
        override val buffer: ByteBuffer = ByteBuffer.wrap(data)
        override val rowStride = stride
        override val pixelStride = pixel
    }

    class Builder {
        /**
         * The resolution and rotation given to this builder are ignored; frames always come from
         * the picture, capped at 1280 px a side.
         */
        fun setTargetResolution(size: Size): Builder = this
        fun setTargetRotation(rotation: Int): Builder = this
        fun build(): ImageAnalysis = ImageAnalysis()
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 300L
    }
}
