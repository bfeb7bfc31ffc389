package app.util2.prefs

import android.content.Context
import android.content.SharedPreferences
import com.core.application.App

/**
 * One named SharedPreferences file of the app; every write is applied at once.
 */
class PrefsStore(private val sp: SharedPreferences) {

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = sp.getInt(key, defaultValue)

    fun getString(key: String, defaultValue: String?): String? = sp.getString(key, defaultValue)

    fun contains(key: String): Boolean = sp.contains(key)

    /**
     * apply() writes to disk in the background, while reads in this process see the value at once.
     */
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /**
     * A null value removes the key, as SharedPreferences does.
     */
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    /**
     * Stores [value] by its type; null removes the key, other types are stored as text.
     */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            // All changes go into one editor and are committed by the single apply below.
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    companion object {
        /** The store of the given file name, in the application context. */
        @JvmStatic
        fun prefs(name: String): PrefsStore =
            PrefsStore(App.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
