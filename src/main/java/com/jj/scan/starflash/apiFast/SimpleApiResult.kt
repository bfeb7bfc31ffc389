package com.jj.scan.starflash.apiFast

import app.data.dao.dao.dao.ApiException

data class SimpleApiResult<T>(val code: Int, val message: String, val data: T?) {

    /**
     * 接口数据
     */
    fun apiData(): T? {
        // Only code 200 yields data, which may still be null; any other code throws ApiException
        // carrying the code and message.
        when (code) {
            200 -> return data
            else -> throw ApiException(code, message)
        }
    }
}
