/*
 * Offers a lazily built shared Gson and the theme id stored in MMKV, which defaults to AppTheme.
 */
package app.util.core

import com.jj.scan.starflash.R
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

val gson by lazy { Gson() }
fun currentTheme() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
