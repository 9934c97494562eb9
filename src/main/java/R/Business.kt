package R

import failures.AppFailure

/**
 * Business error carrying the server's code and message.
 */
data class Business(val code: String, val msg: String) : AppFailure()
