/*
 * Holds the icon, name and count views of one group card so a recycled card view can be rebound
 * without building them again, with equality and hashing over those three views.
 */
package app.async

import android.widget.ImageView
import android.widget.TextView

class GroupCardHolder(
    val ivIcon: ImageView,
    val tvName: TextView,
    val tvCount: TextView,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is GroupCardHolder) {
            return false
        }
        if (this.ivIcon != other.ivIcon) {
            return false
        }
        if (this.tvName != other.tvName) {
            return false
        }
        if (this.tvCount != other.tvCount) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val iVIcon = this.ivIcon.hashCode()
        val tVName = this.tvName.hashCode()
        // Combines the three hashes as (icon * 31 + name) * 31 + count; with hashes 1, 2 and 3
        // that is (31 + 2) * 31 + 3 = 1026.
        return this.tvCount.hashCode() + ((tVName + (iVIcon * 31)) * 31)
    }

    public override fun toString(): String {
        return "GroupCardHolder(ivIcon=" + this.ivIcon + ", tvName=" + this.tvName + ", tvCount=" + this.tvCount + ')'
    }
}
