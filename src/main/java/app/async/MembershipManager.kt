package app.async

import com.renmevia.nearshare.license.Verdict
import android.content.Context
import com.renmevia.nearshare.license.LicenseManager

/** The membership side of the licence: its status is the one Verdict that LicenseManager keeps. */
class MembershipManager private constructor(private val license: LicenseManager) {
    val status: Verdict get() = license.verdict

    companion object {
        fun get(context: Context) = MembershipManager(LicenseProvider.getLicense(context))
    }
}
