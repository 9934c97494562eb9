package app.callback

/** DialogActionListener's name for the drawer callback that receives the saved value. */
internal typealias Function1Callback = app.async.MainActivityUiCallback
