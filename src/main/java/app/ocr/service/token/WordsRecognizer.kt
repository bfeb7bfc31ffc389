package app.ocr.service.token

import android.app.Activity
import android.util.Base64
import app.net.remote.api.service.BaseRetrofitClient
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.net.URLEncoder

/**
 * Text recognition of one picture by the cloud OCR (general_basic), with the token fetched last.
 */
object WordsRecognizer {
    /** The cloud token that the requests carry; set by whoever fetched it. */
    @Volatile
    var token: String? = null

    /**
     * One client serves all calls and is built on first use, so its connection pool is shared.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Sends the picture at [path] and gives the answer's JSON text to [callback] (null when the
     * request failed), on a worker thread.
     */
    fun recognizeWords(activity: Activity, path: String, callback: (String?) -> Unit) {
        Thread {
            val result = try {
                // The whole file is read into memory; NO_WRAP keeps the Base64 text on one line.
                val image = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
                val body = FormBody.Builder().add("image", image).build()
                // hostOf(3) always ends in '/', so the path is appended without one. A null token
                // is sent as an empty value.
                val url = BaseRetrofitClient.hostOf(3) + "rest/2.0/ocr/v1/general_basic?access_token=" +
                    URLEncoder.encode(token ?: "", "UTF-8")
                // use closes the response. A non-2xx answer still passes its body text on, not
                // null.
                client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
                    it.body?.string()
                }
            } catch (e: Exception) {
                null
            }
            // The callback runs on this worker thread; callers switch threads themselves.
            callback(result)
        }.start()
    }
}
