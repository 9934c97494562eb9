package app.update

/** Result of UpdateDownloadTask's download: a file (DownloadedApk) or one of the failures. */
abstract class DownloadResult {
    object DownloadFailed : DownloadResult()
    object VerificationFailed : DownloadResult()
}
