package app.feature.core.api

import app.net.remote.api.service.BaseRetrofitClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Upload client of the AI photo features: posts a Base64 picture to the cloud host
 * (`BaseRetrofitClient.hostOf(3)`, setting `cloud.url`) at [PATH] and answers the Base64 image that
 * comes back. The callback runs on OkHttp's worker thread.
 */
class UploadClient {

    /**
     * Uploads [imageBase64] for feature [type] (age change, stretch repair, style transfer, image
     * motion); [option] is the variant (for example "jzcartoon") and [age] the target age.
     */
    fun uploadCartoon(
        type: Int,
        imageBase64: String,
        imageUrl: String,
        option: String,
        age: Int,
        style: String,
        callback: UploadCallback
    ) {
        // Same request as upload; the name only differs.
        upload(type, imageBase64, imageUrl, option, age, style, callback)
    }

    /**
     * Uploads [imageBase64] for feature [type] with the given [style] (portrait effects).
     */
    fun upload(
        type: Int,
        imageBase64: String,
        imageUrl: String,
        option: String,
        age: Int,
        style: String,
        callback: UploadCallback
    ) {
        val body = JSONObject()
            .put("type", type)
            .put("image", imageBase64)
            .put("imageUrl", imageUrl)
            .put("option", option)
            .put("age", age)
            .put("style", style)
            .toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(BaseRetrofitClient.hostOf(3).trimEnd('/') + "/" + PATH)
            .post(body)
            .build()
        // The call is asynchronous. Both callbacks run on an OkHttp thread, so UI work must be
        // posted to the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.error()
            }

            override fun onResponse(call: Call, response: Response) {
                val image = try {
                    // use closes the response, and with it the connection, on every path.
                    response.use {
                        // An empty or non-JSON body throws here. The catch turns that into an
                        // error.
                        val json = JSONObject(it.body?.string() ?: "")
                        // Success needs both an HTTP 2xx and code 0; a missing code counts as -1.
                        if (it.isSuccessful && json.optInt("code", -1) == 0) {
                            // A missing data object or image gives "", which is reported as an
                            // error.
                            json.optJSONObject("data")?.optString("image", "") ?: ""
                        } else ""
                    }
                } catch (e: Exception) {
                    ""
                }
                // Each response leads to exactly one of error or onSuccess.
                if (image.isEmpty()) callback.error() else callback.onSuccess(image)
            }
        })
    }

    companion object {
        /** Endpoint path under the cloud host. */
        const val PATH = "api/image/effect"

        /**
         * One client, built on first use and shared by all uploads, so its connection pool is
         * reused.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        }
    }
}
