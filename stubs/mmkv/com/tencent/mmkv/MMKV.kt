// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV): its native library cannot load on the host JVM,
// so this small replacement keeps the values in the app's SharedPreferences. Only the called members.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value store over one SharedPreferences file; [initialize] must run before [defaultMMKV].
 */
class MMKV private constructor(private val prefs: SharedPreferences) {

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun encode(key: String, value: Any?): Boolean {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
        return true
    }

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun containsKey(key: String): Boolean = prefs.contains(key)

    companion object {
        private var context: Context? = null
        private var default: MMKV? = null

        /** Remembers the application context; returns the root folder name like the real call. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            // Always "mmkv"; MMKV returns the full path of its root folder.
            return "mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val ctx = context ?: throw IllegalStateException("MMKV.initialize() was not called")
            return default ?: MMKV(ctx.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE)).also { default = it }
        }
    }
}
