// Stands in for the Baidu OCR Android SDK's OCR entry point (not served on Maven Central): the token
// call goes to the cloud host of the system property `cloud.url` (default https://aip.baidubce.com/).
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * Gets the cloud access token with the key pair, as the SDK does.
 */
class OCR private constructor() {

    /**
     * Asks the token service (POST oauth/2.0/token with grant_type, client_id and client_secret)
     * on a worker thread and answers [listener] there.
     */
    fun initAccessTokenWithAkSk(
        listener: OnResultListener<AccessToken>,
        context: Context?,
        ak: String?,
        sk: String?
    ) {
        Thread {
            try {
                // The cloud.url property can point the token call at another host, which the SDK
                // itself does not offer.
                val base = System.getProperty("cloud.url", "https://aip.baidubce.com/")
                val url = base.toHttpUrl().newBuilder().addPathSegments("oauth/2.0/token").build()
                val body = FormBody.Builder()
                    .add("grant_type", "client_credentials")
                    .add("client_id", ak ?: "")
                    .add("client_secret", sk ?: "")
                    .build()
                val text = OkHttpClient().newCall(Request.Builder().url(url).post(body).build())
                    .execute().use { it.body?.string() ?: "" }
                val json = JSONObject(text)
                val token = json.optString("access_token")
                if (token.isNotEmpty()) {
                    listener.onResult(AccessToken(token))
                } else {
                    listener.onError(OCRError(ERROR_AUTH, json.optString("error_description", text)))
                }
            } catch (e: IOException) {
                listener.onError(OCRError(ERROR_NETWORK, e.message))
            } catch (e: Exception) {
                listener.onError(OCRError(ERROR_AUTH, e.message))
            }
        }.start()
    }

    companion object {
        private const val ERROR_NETWORK = 283504
        private const val ERROR_AUTH = 110
        private val instance = OCR()

        @JvmStatic
        fun getInstance(context: Context?): OCR = instance
    }
}
