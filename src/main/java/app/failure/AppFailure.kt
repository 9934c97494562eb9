package app.failure

/** Base of the results that the update check hands back: LatestUpdate and each UpdateStatus. */
abstract class AppFailure
