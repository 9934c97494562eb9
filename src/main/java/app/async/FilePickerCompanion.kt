package app.async

/** The type of FilePickerActivity's companion object (showGroups, showCustomSourceDialog). */
interface FilePickerCompanion
