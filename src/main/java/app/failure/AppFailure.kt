package app.failure

/** The one failure base type (failures.AppFailure), also the base of the update check's results. */
typealias AppFailure = failures.AppFailure
