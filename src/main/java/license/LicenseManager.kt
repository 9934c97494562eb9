package license

/** The local server's name for the licence holder (app.async.LicenseProvider). */
internal typealias LicenseManager = app.async.LicenseProvider
