/*
 * Gson wrapper that nests a CommonResult under data, which is null when the key is missing.
 */
package com.lorrolia.app.data.model

data class CommonDataResult(
    val data: CommonResult? = null
)
