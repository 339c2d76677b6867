/*
 * Generic response envelope holding a status code, a message and typed payload data.
 */
package com.ixlebex.fixed_assets.base

import androidx.annotation.Keep

@Keep
data class RequestResult<T>(
    val code: Int,
    val message: String,
    val data: T
)
