package app.feature.core.api

/**
 * Result of an [UploadClient] upload. The result is the Base64 image the server sends back.
 * A caller overrides either [onSuccess] or [onResult]; by default [onSuccess] hands over to
 * [onResult].
 */
interface UploadCallback {
    /** Called with the Base64 image data of the processed picture. */
    fun onSuccess(path: String) {
        // Overriding onSuccess without calling super means onResult is never called.
        onResult(path)
    }

    /** Same result as [onSuccess], for callers that take it as a nullable string. */
    fun onResult(resultPath: String?) {
    }

    /** Called when the request fails or the server answers without an image. */
    fun error()
}
