package app.net.remote.api.service

import com.google.gson.GsonBuilder
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Base of the Retrofit clients: builds OkHttp (changed by [configure]) and Retrofit with Gson,
 * with the base URL of the given hostType.
 */
abstract class BaseRetrofitClient {

    /**
     * Creates the Retrofit service [service] against the server of [hostType].
     */
    fun <T> createService(service: Class<T>, hostType: Int): T {
        // The cloud interceptor is added before configure, so interceptors added by a subclass run
        // after it and see the rewritten URL.
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(cloudHostInterceptor)
        // configure runs on every createService call, so each service gets its own OkHttp client.
        configure(builder)
        return Retrofit.Builder()
            .baseUrl(hostOf(hostType))
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .build()
            .create(service)
    }

    /**
     * Lets a subclass change the client before it is built.
     */
    open fun configure(builder: OkHttpClient.Builder) {}

    companion object {
        /** The cloud host that the absolute URLs of [ApiService] name. */
        private const val CLOUD_HOST = "https://aip.baidubce.com/"

        /**
         * The app's own back end. No host of it is named in the code, so the default is the plain
         * host of the app's agreement pages.
         */
        private const val SERVER_HOST = "https://h5.examplecorp.example/"

        /**
         * Base URL of [hostType]: 1 = the app's back end (`server.url`), 3 = the cloud AI host
         * (`cloud.url`).
         */
        @JvmStatic
        fun hostOf(hostType: Int): String = when (hostType) {
            // A property without a trailing slash gets one, because Retrofit rejects a base URL
            // whose path does not end in '/'.
            3 -> System.getProperty("cloud.url", CLOUD_HOST)
            else -> System.getProperty("server.url", SERVER_HOST)
        }.let { if (it.endsWith("/")) it else "$it/" }

        /**
         * Sends the absolute cloud URLs to the host of `cloud.url` (scheme, host, port and path
         * prefix), so that a stand-in can answer them.
         */
        private val cloudHostInterceptor = Interceptor { chain ->
            val request = chain.request()
            val url = request.url
            // Read on every request, so a changed cloud.url property applies without rebuilding
            // the client.
            val cloud = hostOf(3).toHttpUrl()
            // Only requests to the default cloud host are moved; requests to the app's back end
            // pass through unchanged.
            if (url.host != CLOUD_HOST.toHttpUrl().host) {
                chain.proceed(request)
            } else {
                // For example, a cloud.url with path '/mock/' gives the prefix '/mock', and
                // '/rest/2.0/ocr/v1/seal' becomes '/mock/rest/2.0/ocr/v1/seal'. With the default
                // cloud.url the prefix is empty, and the query string is kept.
                val prefix = cloud.encodedPath.trimEnd('/')
                val moved = url.newBuilder()
                    .scheme(cloud.scheme)
                    .host(cloud.host)
                    .port(cloud.port)
                    .encodedPath(prefix + url.encodedPath)
                    .build()
                chain.proceed(request.newBuilder().url(moved).build())
            }
        }
    }
}
