/*
 * Pairs an HTTP status code with the response body text, which may be null.
 */
package com.renmevia.nearshare.license

data class HttpResponse(val code: Int, val body: String?)
