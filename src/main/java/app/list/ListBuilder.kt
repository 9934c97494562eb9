package app.list

import android.app.Activity

/** Update-UI helper; the download callbacks report to its activity. */
class ListBuilder(val activity: Activity)
