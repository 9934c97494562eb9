/*
 * Wraps update info as an AppFailure subtype, printed as Latest(info=...).
 */
package app.update

import com.renmevia.nearshare.license.AppFailure
import com.renmevia.nearshare.update.UpdateInfo

data class LatestUpdate(val info: UpdateInfo) : AppFailure() {
    override fun toString(): String = "Latest(info=$info)"
}
