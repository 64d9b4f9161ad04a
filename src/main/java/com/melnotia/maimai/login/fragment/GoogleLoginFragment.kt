/*
 * Runs Google sign-in from a button. A click logs analytics, builds sign-in options that ask for
 * an ID token, ID, profile and email, and starts the sign-in activity. onActivityResult then turns
 * the returned account or ApiException into a success, cancel or error call on the LoginCallBack
 * set through registerLoginCallBack. Results that arrive before any callback is registered are
 * dropped.
 */
package com.melnotia.maimai.login.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.login.R
import com.melnotia.maimai.login.bean.LoginType
import com.melnotia.maimai.preference.PreferenceRegistry
import com.melnotia.maimai.preference.bean.OneTimePrefBean
import com.melnotia.maimai.utils.DeviceUtils

class GoogleLoginFragment : BaseFragment() {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the sign-in result.
     */
    private val RC_SIGN_IN = 9001

    private var callBack: LoginCallBack? = null


    override fun getLayoutId() = R.layout.fragment_google_login

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val btn = findViewById<View>(R.id.btn_login_google)

        btn?.setOnClickListener {
            // The OneTimePrefBean flag makes FirstClick_Google fire only on the first recorded
            // click, while Click_Google fires on every click.
            if (!PreferenceRegistry.get(OneTimePrefBean::class.java)!!.isClickGoogle) {
                AnalyticsTracker.getInstance().logEvent2("FirstClick_Google")
                PreferenceRegistry.get(OneTimePrefBean::class.java)!!.isClickGoogle = true
            }
            AnalyticsTracker.getInstance().logEvent2("Click_Google")
            // The ID token is requested for one of two server client ids, picked by
            // DeviceUtils.isKitolite().
            val serverClientId = if (DeviceUtils.isKitolite())  "YOUR_GOOGLE_SERVER_CLIENT_ID_A" else "YOUR_GOOGLE_SERVER_CLIENT_ID_B"
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .requestId()
                    .requestProfile()
                    .requestEmail()
                    .build()
            val mGoogleSignInActivity = activity
            val mGoogleSignInClient = if (mGoogleSignInActivity != null) GoogleSignIn.getClient(mGoogleSignInActivity, signInOptions) else null
            val signInIntent = mGoogleSignInClient?.signInIntent
            startActivityForResult(signInIntent!!, RC_SIGN_IN)


        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult returns the account on success and throws ApiException otherwise,
                // which sends control to the catch branch.
                val account = task.getResult(ApiException::class.java)
                val googleSignInType = LoginType(13)
                // The ID token, possibly null, is handed on as the access token of a
                // LoginType(13).
                googleSignInType.accessToken = account?.idToken
                callBack?.onLoginSuccess(googleSignInType)

            } catch (e: ApiException) {
                e.printStackTrace()
                // A status code equal to RESULT_CANCELED's or to 12501 is reported as a cancel;
                // any other code becomes an error carrying the exception message.
                if (e.statusCode == Status.RESULT_CANCELED.statusCode || e.statusCode == 12501) {

                    callBack?.onLoginCancel(LoginType(13))

                } else {

                    callBack?.onLoginError(LoginType(13), e.message)
                }
            }
        }
    }

    fun registerLoginCallBack(callBack: LoginCallBack) {
        this.callBack = callBack
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
