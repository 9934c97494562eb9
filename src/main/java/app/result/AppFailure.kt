package app.result

typealias AppFailure = app.failure.AppFailure
