package app.async

/** The type under which the Java callers hold MainActivity.Companion. */
interface MainCompanion
