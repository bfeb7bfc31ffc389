// Stands in for PersistentCookieJar's SetCookieCache (com.github.franmontiel:PersistentCookieJar),
// not served on Maven Central.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/**
 * In-memory cookies, one per name, domain and path (a newer cookie replaces the older one).
 */
class SetCookieCache : CookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    override fun addAll(cookies: Collection<Cookie>) {
        cookies.forEach { this.cookies[keyOf(it)] = it }
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        cookies.forEach { this.cookies.remove(keyOf(it)) }
    }

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()

    /**
     * The library's key also counts the secure and host-only flags.
     */
    private fun keyOf(cookie: Cookie) = "${cookie.name}|${cookie.domain}|${cookie.path}"
}
