package app.util.core

import app.util2.PrefsUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Lists kept in the preferences as JSON, for example the saved pictures under "templates"
 * (newest first).
 */
class DataStore private constructor() {

    /** Returns the list stored under [key], or an empty list. */
    fun <T> getDataList(key: String): MutableList<T> {
        val json = PrefsUtil.getString(key)
        if (json.isNullOrEmpty()) {
            return ArrayList()
        }
        // Malformed JSON throws from Gson. The JSON text null gives an empty list.
        return Gson().fromJson<MutableList<T>>(json, object : TypeToken<ArrayList<T>>() {}.type)
            ?: ArrayList()
    }

    /** Stores [list] under [key], replacing what was there. */
    fun <T> putDataList(key: String, list: List<T>) {
        // An empty list is stored as "[]", which reads back as an empty list.
        PrefsUtil.putString(key, Gson().toJson(list))
    }

    /** Same as [putDataList]. */
    fun <T> setDataList(key: String, list: List<T>) {
        putDataList(key, list)
    }

    companion object {
        /**
         * The instance is created on first use, and every caller shares it.
         */
        private val store by lazy { DataStore() }

        @JvmStatic
        fun getInstance(): DataStore = store
    }
}
