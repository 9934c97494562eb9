/*
 * Shows the membership screen: license status, card-code activation and trial start. Each action
 * runs `MembershipActionEngine` on `Dispatchers.IO` inside `lifecycleScope`, passing this activity
 * so the engine can reach its public views and aliases. Activation needs a `MAIN` session from
 * `LicenseManager`. Without one it stores `pendingAction`, opens `AuthActivity`, and on
 * `RESULT_OK` refreshes the status and focuses the code field. The activate and trial buttons are
 * disabled before work starts, and nothing in this class re-enables them.
 */
package com.renmevia.nearshare.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.R
import com.renmevia.nearshare.license.LicenseManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import app.async.LicenseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.renmevia.nearshare.license.SessionType
import java.text.SimpleDateFormat
import java.util.Locale

class MembershipActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var scrollView: ScrollView

    private lateinit var tvStatus: TextView
    lateinit var tvExpiry: TextView
    private lateinit var tvTrialInfo: TextView
    private lateinit var llCardInput: LinearLayout
    lateinit var etCardCode: EditText
    lateinit var btnActivate: MaterialButton
    lateinit var tvActivateError: TextView
    lateinit var btnTrial: MaterialButton

    private lateinit var viewTrialDivider: View
    private lateinit var llActivated: LinearLayout

    /** The views under the names the membership flows use (the layout's ids as ActivityMembershipBinding binds them). */
    val tvTierBadge: TextView get() = tvStatus
    val tvTrialRemain: TextView get() = tvTrialInfo
    val svMembership: ScrollView get() = scrollView
    val llProductRow: LinearLayout get() = findViewById(R.id.llProductRow)
    val llDeviceSection: LinearLayout get() = findViewById(R.id.llDeviceSection)
    val llDeviceList: LinearLayout get() = findViewById(R.id.llDeviceList)

    /**
     * Set just before opening the auth screen and consumed once by `authLauncher`'s callback.
     */
    var pendingAction: String? = null

    /**
     * Fixed pattern with `Locale.US`, so dates print as four-digit year, two-digit month and
     * two-digit day whatever the device locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches `STARTED`.
     */
    private val authLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val action = pendingAction
        // Cleared whatever the result, so a cancelled login doesn't leave a stale action for the
        // next result.
        pendingAction = null
        if (result.resultCode == RESULT_OK) {
            refreshStatus()
            // Only the `"activation"` action gets extra handling: focus returns to the code field
            // so the user can activate right away.
            if (action == "activation") {
                etCardCode.requestFocus()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership)

        toolbar = findViewById(R.id.toolbar)
        scrollView = findViewById(R.id.scroll_view)
        tvStatus = findViewById(R.id.tv_status)
        tvExpiry = findViewById(R.id.tv_expiry)
        tvTrialInfo = findViewById(R.id.tv_trial_info)
        llCardInput = findViewById(R.id.ll_card_input)
        etCardCode = findViewById(R.id.et_card_code)
        btnActivate = findViewById(R.id.btn_activate)
        tvActivateError = findViewById(R.id.tv_activate_error)
        btnTrial = findViewById(R.id.btn_trial)
        viewTrialDivider = findViewById(R.id.view_trial_divider)
        llActivated = findViewById(R.id.ll_activated)

        toolbar.setNavigationOnClickListener { finish() }
        btnActivate.setOnClickListener { activate() }
        btnTrial.setOnClickListener { startTrial() }

        refreshStatus()
    }

    /**
     * Looked up again from `LicenseProvider` on every call, using the application context so no
     * activity reference is kept.
     */
    private fun licenseManager(): LicenseManager = LicenseProvider.getLicense(applicationContext)
    val licenseManager: LicenseManager get() = licenseManager()

    fun refreshStatus() {
        // The engine is called off the main thread with this activity as its argument.
        lifecycleScope.launch(Dispatchers.IO) { MembershipActionEngine.refresh(this@MembershipActivity) }
    }

    fun launchAuth(action: String) {
        pendingAction = action
        val intent = Intent(this, AuthActivity::class.java).putExtra("extra_pending_action", action)
        authLauncher.launch(intent)
    }

    fun startTrial() {
        btnTrial.isEnabled = false
        lifecycleScope.launch(Dispatchers.IO) { MembershipActionEngine.startTrial(this@MembershipActivity) }
    }

    fun activate() {
        val manager = licenseManager()
        // With no `MAIN` session, the user signs in first, and the typed code stays in the field
        // for the retry.
        if (manager.loadSession(SessionType.MAIN) == null) {
            pendingAction = "activation"
            launchAuth("activation")
            return
        }
        // Normalised in a locale-independent way, so for example " AB12 " becomes "ab12" even on
        // devices whose locale changes how `I` lowercases.
        val code = etCardCode.text.toString().trim().lowercase(Locale.ROOT)
        // Checked after trimming, so input of only spaces also shows the "code required" error.
        if (code.isEmpty()) {
            tvActivateError.text = getString(R.string.membership_code_required)
            tvActivateError.visibility = View.VISIBLE
            return
        }
        tvActivateError.visibility = View.GONE
        // Disabled before launching so a second tap can't start a parallel activation.
        btnActivate.isEnabled = false
        lifecycleScope.launch(Dispatchers.IO) { MembershipActionEngine.activateCard(this@MembershipActivity, code) }
    }

    // Helper: dimension resource in pixels
    private fun dimenPx(id: Int): Int = resources.getDimensionPixelSize(id)
    /**
     * `getDimensionPixelSize` rounds to whole pixels and gives at least 1 px for a non-zero
     * dimension.
     */
    fun getDimensionPx(id: Int): Int = dimenPx(id)

    // Helper: dimension resource in sp
    private fun dimenSp(id: Int): Float = resources.getDimension(id) / resources.displayMetrics.scaledDensity
    /**
     * `getDimension` returns pixels, so dividing by `scaledDensity` yields sp, for example 32 px
     * at a scaled density of 2.0 gives 16 sp.
     */
    fun getDimensionSp(id: Int): Float = dimenSp(id)
}
