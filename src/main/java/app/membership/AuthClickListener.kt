/*
 * One click handler serves the whole auth screen, and the action code given at construction picks
 * what it does. Code 0 closes the activity. Codes 1 and 2 switch the mode to login or register and
 * redraw the tabs. Any other code validates the form and submits it. Submission turns the loading
 * state on, then runs authRequestCoroutine on the IO dispatcher in the activity's lifecycleScope,
 * which ties the request to the activity's lifetime.
 */
package app.membership

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.ui.AuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthClickListener(private val activity: AuthActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = this.activity
        when (action) {
            0->{activity.finish()}
            1->{
                activity.mode = AuthMode.LOGIN
                activity.refreshTabs()
            }
            2->{
                activity.mode = AuthMode.REGISTER
                activity.refreshTabs()
            }
            else -> {
                val username = activity.etEmail.text.toString().trim()
                val password = activity.etPassword.text.toString()

                // This check is deliberately loose: any non-empty string containing "@" passes as
                // an email, for example "x@".
                if (username.isEmpty() || !username.contains("@") || password.isEmpty()) {
                    activity.tvError.text = "请输入有效的邮箱地址和密码"
                    activity.tvError.visibility = View.VISIBLE
                }else{
                    // The confirmation field is compared only when registering. The return leaves
                    // onClick before loading is switched on, so a mismatch does not leave the
                    // screen stuck in the loading state.
                    if (activity.mode == AuthMode.REGISTER) {
                        val confirm = activity.etPasswordConfirm.text.toString()
                        if (password != confirm) {
                            activity.tvError.text = "两次输入的密码不一致"
                            activity.tvError.visibility = View.VISIBLE
                            return
                        }
                    }

                    // authResultCoroutine switches loading off again once either a success or a
                    // failure comes back.
                    activity.setLoading(true)
                    activity.lifecycleScope.launch(Dispatchers.IO) {authRequestCoroutine(activity, username, password)}

                }
            }
        }
    }
}
