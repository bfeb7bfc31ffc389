// Stands in for PersistentCookieJar's CookiePersistor (com.github.franmontiel:PersistentCookieJar),
// not served on Maven Central.
package com.franmontiel.persistentcookiejar.persistence

import okhttp3.Cookie

/**
 * Keeps cookies across restarts.
 */
interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
    fun clear()
}
