package common

/** MainActivity's name for the update-UI helper. */
typealias ListBuilder = app.list.ListBuilder
