package app.async

import android.view.View

/**
 * Views of a received-files row that show its selection: the check box and the mark inside it.
 */
class SelectionHolder(val checkView: View, val badgeView: View)
