package com.scanapp.model.result

/**
 * Outcome of a request: [Success] with its data, or [Error] with the exception that ended it.
 */
sealed class ApiResult<out T> {
    /** The request answered; [data] may be null when the server sent none. */
    data class Success<out T>(val data: T?) : ApiResult<T>()

    /** The request failed. */
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
