package com.renmevia.nearshare.ui

import android.content.Context
import app.membership.AuthClickListener
import app.membership.AuthMode
import app.membership.cardActivator
import app.membership.membershipRefresher
import app.membership.membershipStatusLoader
import kotlinx.coroutines.coroutineScope

/** The actions of the sign-in and membership screens, each run through its flow in app.membership. */
object MembershipActionEngine {

    /** One sign-in or registration as the form gives it; the form's own fields and views carry the outcome. */
    class AuthorizeRequest(
        val mode: AuthMode,
        val context: Context,
        val activity: AuthActivity,
        val username: String,
        val password: String,
        val confirmPassword: String,
        val onLoading: (Boolean) -> Unit,
        val onSuccess: () -> Unit,
        val onError: (String) -> Unit,
    )

    /** The submit click of the form: its checks, the loading state, the request and the result. */
    fun authorize(request: AuthorizeRequest) = AuthClickListener(request.activity, 3).onClick(request.activity.window.decorView)

    suspend fun refresh(activity: MembershipActivity) = coroutineScope { membershipRefresher(activity) }

    suspend fun startTrial(activity: MembershipActivity) = membershipStatusLoader(activity)

    suspend fun activateCard(activity: MembershipActivity, code: String) = cardActivator(activity, code)
}
