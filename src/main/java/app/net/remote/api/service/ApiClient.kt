/*
 * Supplies one lazily built ApiService for the given host type. Its OkHttp client is configured
 * with the shared CookieStore cookie jar.
 */
package app.net.remote.api.service

import app.util.core.CookieStore as CookieJarProvider
import okhttp3.OkHttpClient

class ApiClient(hostType: Int) : BaseRetrofitClient(){
    /**
     * Built on first access, then reused.
     */
    val service : ApiService by lazy {
        createService(ApiService::class.java, hostType)
    }

    override fun configure(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJarProvider.getCookieJar())
    }
}
