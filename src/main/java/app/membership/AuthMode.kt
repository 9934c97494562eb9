package app.membership

/** The two tabs of the sign-in screen. */
enum class AuthMode { LOGIN, REGISTER }
