/*
 * For kind 1, scrolls the membership screen so that its card-code field sits at the top; any other
 * kind does nothing.
 */
package app.runnable

import android.graphics.Rect
import com.renmevia.nearshare.ui.MembershipActivity

/** Posted scrolls; kind 1 brings the membership screen's card-code field into view. */
class ScrollRunnable(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        if (kind != 1) return
        val activity = target as MembershipActivity
        val field = Rect()
        activity.etCardCode.getDrawingRect(field)
        // The rect is moved from the field's own coordinates into the scroll view's, so its top is
        // the scroll offset that brings the field up.
        activity.svMembership.offsetDescendantRectToMyCoords(activity.etCardCode, field)
        activity.svMembership.smoothScrollTo(0, field.top)
    }
}
