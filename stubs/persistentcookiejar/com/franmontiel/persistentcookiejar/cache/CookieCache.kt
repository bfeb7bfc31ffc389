// Stands in for PersistentCookieJar's CookieCache (com.github.franmontiel:PersistentCookieJar),
// not served on Maven Central.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/**
 * The cookies a jar holds in memory.
 */
interface CookieCache : MutableIterable<Cookie> {
    fun addAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
}
