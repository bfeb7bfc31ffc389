package app.net.remote.api.service

import app.util.core.CookieStore as CookieJarProvider
import okhttp3.OkHttpClient

/**
 * Each instance builds its Retrofit service for the given hostType, with a cookie jar attached to
 * the client.
 */
class ApiClient(hostType: Int) : CookieStore(){
    val service : FeedbackRepository by lazy {
        createService(FeedbackRepository::class.java, hostType)
    }

    override fun configure(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJarProvider.getCookieJar())
    }
}
