package app.result

typealias AppFailure = failures.AppFailure
