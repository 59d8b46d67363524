/*
 * Wraps a request outcome: success stores data with errcode 0, error keeps the caller's code and
 * optional message, and networkError uses code -1 with "Network error" when no message is given.
 */
package com.lorrolia.app.network.model

data class ApiResult<T>(
    val success: Boolean,
    val data: T? = null,
    val errcode: Int = -1,
    val errorMsg: String? = null
) {
    companion object {
        fun <T> success(data: T): ApiResult<T> = ApiResult(success = true, data = data, errcode = 0)
        fun <T> error(errcode: Int, msg: String? = null): ApiResult<T> =
            ApiResult(success = false, data = null, errcode = errcode, errorMsg = msg)
        fun <T> networkError(msg: String? = null): ApiResult<T> =
            ApiResult(success = false, data = null, errcode = -1, errorMsg = msg ?: "Network error")
    }
}
