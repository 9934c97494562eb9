/*
 * Wraps a CheckRespView as a BaseState, and toString prints it as Success(view=...).
 */
package com.renmevia.nearshare.license


data class CheckSuccess(val view: CheckRespView) : BaseState() {
    override fun toString(): String = "Success(view=$view)"
}
