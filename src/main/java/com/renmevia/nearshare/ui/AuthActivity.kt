/*
 * Runs the sign-in and registration form, whose login and register tabs share one set of fields
 * and differ only in the confirm-password row and the submit label. The tabs set `mode` and call
 * `refreshTabs`, which redraws the form for that mode. `submit` hands the typed values and three
 * callbacks to `MembershipActionEngine.authorize`. Through these callbacks `setLoading` toggles
 * the button, success returns `RESULT_OK` to the caller, and a failure message appears in
 * `tvError`. Every view is `lateinit` and bound in `onCreate`, so `refreshTabs` and `setLoading`
 * must not run before it.
 */
package com.renmevia.nearshare.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renmevia.nearshare.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import app.membership.AuthMode

class AuthActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var tabLogin: TextView
    private lateinit var tabRegister: TextView
    private lateinit var etUsername: EditText
    lateinit var etPassword: EditText
    private lateinit var etConfirmPassword: EditText
    private lateinit var llConfirmPassword: View
    private lateinit var btnSubmit: MaterialButton
    lateinit var tvError: TextView

    /**
     * Starts as `LOGIN`, and `refreshTabs`, `setLoading` and `submit` all read it, so a tab tap is
     * the only thing in this class that changes what the form submits.
     */
    var mode = AuthMode.LOGIN

    /** The form's fields under the names the sign-in flow reads them by. */
    val etEmail: EditText get() = etUsername
    val etPasswordConfirm: EditText get() = etConfirmPassword

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        toolbar = findViewById(R.id.toolbar)
        tabLogin = findViewById(R.id.tab_login)
        tabRegister = findViewById(R.id.tab_register)
        etUsername = findViewById(R.id.et_username)
        etPassword = findViewById(R.id.et_password)
        etConfirmPassword = findViewById(R.id.et_confirm_password)
        llConfirmPassword = findViewById(R.id.ll_confirm_password)
        btnSubmit = findViewById(R.id.btn_submit)
        tvError = findViewById(R.id.tv_auth_error)

        // Finishing without `setResult` leaves the caller with the default `RESULT_CANCELED`.
        toolbar.setNavigationOnClickListener { finish() }
        tabLogin.setOnClickListener { mode = AuthMode.LOGIN; refreshTabs() }
        tabRegister.setOnClickListener { mode = AuthMode.REGISTER; refreshTabs() }
        btnSubmit.setOnClickListener { submit() }

        // Applies the initial `LOGIN` mode, so the confirm row is hidden and the button is
        // labelled before any tap.
        refreshTabs()
    }

    fun refreshTabs() {
        val isRegister = mode == AuthMode.REGISTER
        tabLogin.isSelected = !isRegister
        tabRegister.isSelected = isRegister
        llConfirmPassword.visibility = if (isRegister) View.VISIBLE else View.GONE
        btnSubmit.text = getString(if (isRegister) R.string.auth_register_btn else R.string.auth_login_btn)
        // Switching tabs also hides any error left from the previous mode.
        tvError.visibility = View.GONE
    }

    private fun submit() {
        tvError.visibility = View.GONE
        // Only the username is trimmed, and the password is passed exactly as typed, surrounding
        // spaces included.
        val username = etUsername.text.toString().trim()
        val password = etPassword.text.toString()

        // The confirm field's text is sent in both modes, even when its row is hidden in `LOGIN`.
        MembershipActionEngine.authorize(MembershipActionEngine.AuthorizeRequest(
            mode = mode,
            context = this,
            activity = this,
            username = username,
            password = password,
            confirmPassword = etConfirmPassword.text.toString(),
            onLoading = { setLoading(it) },
            onSuccess = { setResult(Activity.RESULT_OK); finish() },
            onError = { message -> tvError.text = message; tvError.visibility = View.VISIBLE },
        ))
    }

    /**
     * When loading ends, the label is rebuilt from the current `mode`, not restored from a saved
     * value.
     */
    fun setLoading(loading: Boolean) {
        btnSubmit.isEnabled = !loading
        btnSubmit.text = when {
            loading -> getString(R.string.membership_fetching)
            mode == AuthMode.REGISTER -> getString(R.string.auth_register_btn)
            else -> getString(R.string.auth_login_btn)
        }
    }

    companion object
}
