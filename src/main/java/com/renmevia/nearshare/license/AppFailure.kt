package com.renmevia.nearshare.license


/**
 * Why a licence API call failed: an HTTP status, a business error from the server, or unknown
 * (network or unreadable reply).
 */
abstract class AppFailure {
    companion object {
        /** Text shown to the user for a failure. */
        @JvmStatic
        fun describe(failure: AppFailure): String = when (failure) {
            is Business -> failure.msg.ifBlank { failure.code }
            is HttpErrorStatus -> "服务器错误（HTTP ${failure.code}）"
            else -> "网络异常，请稍后重试"
        }

        @JvmStatic
        fun toMessage(failure: AppFailure): String = describe(failure)

        /** Signing tag of a stored session slot. */
        @JvmStatic
        fun sessionKey(type: SessionType): String = "nearshare.session." + type.name.lowercase()
    }
}
