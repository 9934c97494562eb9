/*
 * An AppFailure variant that carries a code string and a message string.
 */
package com.renmevia.nearshare.license


data class Business(val code: String, val msg: String) : AppFailure()
