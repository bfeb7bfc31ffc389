package app.util2

import app.util2.prefs.PrefsStore

/**
 * The app's general key-value settings (file "app_prefs"). Missing strings read as "", missing
 * numbers as 0 and missing flags as false.
 */
object PrefsUtil {

    /**
     * A new PrefsStore wraps the file on every access. Android returns the same cached
     * SharedPreferences for one file name.
     */
    private val store get() = PrefsStore.prefs("app_prefs")

    /** The same object, for callers that ask for an instance. */
    @JvmStatic
    fun getInstance(): PrefsUtil = this

    @JvmStatic
    fun put(key: String, value: Any?) = store.put(key, value)

    @JvmStatic
    fun putValue(key: String, value: Any?) = store.put(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = store.put(key, value)

    @JvmStatic
    fun putInt(key: String, value: Int) = store.putInt(key, value)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = store.putBoolean(key, value)

    @JvmStatic
    fun get(key: String): String = getString(key)

    @JvmStatic
    fun getString(key: String): String = store.getString(key, "") ?: ""

    /**
     * A key stored with another type, such as a string, makes getInt throw ClassCastException.
     */
    @JvmStatic
    fun getInt(key: String): Int = store.getInt(key, 0)

    @JvmStatic
    fun getBoolean(key: String): Boolean = store.getBoolean(key, false)

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = store.getBoolean(key, defaultValue)

    @JvmStatic
    fun contains(key: String): Boolean = store.contains(key)
}
