/*
 * Keeps one process-wide cookie jar: cookies are held in a SetCookieCache and persisted to
 * SharedPreferences through cookiePersistor, which is built from the application context when the
 * object is first used.
 */
package app.util.core

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.core.application.App as LLASSTC

object CookieStore {
    val cookiePersistor: SharedPrefsCookiePersistor = SharedPrefsCookiePersistor(LLASSTC.getContext())
    private val cookieJar: PersistentCookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)
    fun getCookieJar(): PersistentCookieJar {
        return cookieJar
    }

    /** Deletes the stored cookies (a logout). */
    fun clear() {
        cookiePersistor.clear()
    }
}
