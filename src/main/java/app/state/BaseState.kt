package app.state

/** Result of UpdateDownloadTask's download: a file (AuthActivityCompanion) or one of the failures. */
abstract class BaseState {
    object DownloadFailed : BaseState()
    object VerificationFailed : BaseState()
}
