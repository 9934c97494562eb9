/*
 * The failing ApiResult case, which wraps the AppFailure that describes the error.
 */
package com.renmevia.nearshare.license


data class Failure(val err: AppFailure) : ApiResult()
