package image.compress.core

import android.content.Context
import android.net.Uri
import top.zibin.luban.Luban
import java.io.File

/**
 * The app's image compressor, over Luban. The callers build it in four forms, all doing the same
 * work: [with] + [load]/[ignoreBy]/[setCompressListener]/[launch]; [getUploader] + [path]/
 * [progress]/[callback]/[start]; [newRepository] + [setLevel]/[start] with a [CompressCallback];
 * [create] + [setCount]/[setCallback] with an [ImageCallback] (setting that callback starts it).
 * Results come on the main thread.
 */
class ImageCompressor private constructor(private val context: Context) {

    /** Told when a compression starts, gives a file, or fails. */
    interface OnCompressListener {
        fun onStart() {}
        fun onSuccess(file: File)
        fun onError(e: Throwable)
    }

    /** The listener of the uploader form: the compressed picture arrives in [onPhotoFile]. */
    interface PhotoFileListener {
        fun onStart()
        fun onPhotoFile(file: File)
        fun onError(e: Throwable)
    }

    /** The listener of the repository form. */
    interface CompressCallback {
        fun onStart()
        fun onSuccess(file: File?)
        fun onError(e: Throwable?)
    }

    /** The listener of the create form. */
    interface ImageCallback {
        fun onFileReady(file: File?)
        fun onStart()
        fun onError(e: Throwable)
    }

    /**
     * A File, a Uri, a path string or null; newRepository and create may set any of these.
     */
    private var source: Any? = null

    /** The picture to compress, as a path. */
    var path: String?
        get() = source?.toString()
        set(value) {
            source = value
        }

    /** Pictures up to this many KB are handed back uncompressed. */
    var progress: Int = 100

    /** The listener of the uploader form. */
    var callback: PhotoFileListener? = null

    private var listener: OnCompressListener? = null

    fun load(path: String?): ImageCompressor = apply { source = path }

    fun ignoreBy(size: Int): ImageCompressor = apply { progress = size }

    fun setCompressListener(listener: OnCompressListener?): ImageCompressor = apply { this.listener = listener }

    fun setLevel(level: Int): ImageCompressor = apply { }

    fun setCount(count: Int): ImageCompressor = apply { }

    fun launch() {
        // The listener is taken when the job starts; setting another one afterwards does not reach
        // this compression.
        val l = listener
        run(object : top.zibin.luban.OnCompressListener {
            override fun onStart() { l?.onStart() }
            override fun onSuccess(file: File) { l?.onSuccess(file) }
            override fun onError(e: Throwable) { l?.onError(e) }
        })
    }

    fun start() {
        // The property is read once here; a callback set later misses this run.
        val l = callback
        run(object : top.zibin.luban.OnCompressListener {
            override fun onStart() { l?.onStart() }
            override fun onSuccess(file: File) { l?.onPhotoFile(file) }
            override fun onError(e: Throwable) { l?.onError(e) }
        })
    }

    fun start(l: CompressCallback?) {
        run(object : top.zibin.luban.OnCompressListener {
            override fun onStart() { l?.onStart() }
            override fun onSuccess(file: File) { l?.onSuccess(file) }
            override fun onError(e: Throwable) { l?.onError(e) }
        })
    }

    /**
     * Named like a setter, but it starts the compression at once with this callback.
     */
    fun setCallback(l: ImageCallback?) {
        run(object : top.zibin.luban.OnCompressListener {
            override fun onStart() { l?.onStart() }
            override fun onSuccess(file: File) { l?.onFileReady(file) }
            override fun onError(e: Throwable) { l?.onError(e) }
        })
    }

    private fun run(l: top.zibin.luban.OnCompressListener) {
        // ignoreBy and the listener are read now, so changes made after starting apply only to the
        // next start.
        val luban = Luban.with(context).ignoreBy(progress).setCompressListener(l)
        // File and Uri go to Luban's own overloads; anything else, null included, goes as a
        // string.
        when (val s = source) {
            is File -> luban.load(s)
            is Uri -> luban.load(s)
            else -> luban.load(s?.toString())
        }
        // Each call starts a separate compression; starting twice compresses and reports twice.
        luban.launch()
    }

    companion object {
        @JvmStatic
        fun with(context: Context): ImageCompressor = ImageCompressor(context)

        @JvmStatic
        fun getUploader(context: Context): ImageCompressor = ImageCompressor(context)

        @JvmStatic
        fun newRepository(context: Context, source: Any?): ImageCompressor =
            ImageCompressor(context).apply { this.source = source }

        @JvmStatic
        fun create(context: Context, source: Any?): ImageCompressor =
            ImageCompressor(context).apply { this.source = source }
    }
}
