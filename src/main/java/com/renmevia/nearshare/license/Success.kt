/*
 * Carries the payload of a successful API call together with the server time in seconds.
 */
package com.renmevia.nearshare.license

data class Success(
    val data: Any?,
    val serverTimeSec: Long,
) : ApiResult()
