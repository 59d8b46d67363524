/*
 * Pairs an integer status with an optional TransferInfo payload, defaulting to 0 and null.
 */
package com.lorrolia.app.data.model

data class TransferResponse(
    val data   : TransferInfo? = null,
    val status : Int           = 0
)
