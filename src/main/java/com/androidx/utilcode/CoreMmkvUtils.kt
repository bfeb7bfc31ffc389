package com.androidx.utilcode

import com.tencent.mmkv.MMKV

/**
 * Flags and values kept in the default MMKV store.
 */
object CoreMmkvUtils {

    @JvmStatic
    fun set(key: String, value: Any?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    /**
     * A key that was never written reads as false.
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key, false)
}
