/*
 * Hosts the Facebook login button and forwards each outcome to a LoginCallBack. onActivityCreated
 * registers a callback with Facebook's LoginManager and makes the whole fragment view start a
 * login that asks for public_profile. The result comes back through onActivityResult, which hands
 * it to the CallbackManager so the registered callback fires. Success, cancel and error all report
 * a LoginType of 11, and registerLoginCallBack must be called before a result arrives.
 */
package com.melnotia.maimai.login.fragment

import android.content.Intent
import android.os.Bundle
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.login.R
import com.melnotia.maimai.login.bean.LoginType
import com.melnotia.maimai.preference.PreferenceRegistry
import com.melnotia.maimai.preference.bean.OneTimePrefBean

/**
 * Facebook sign-in button. The access token Facebook grants goes to the callback as a
 * LoginType(11); the login screen then exchanges it for a session on the app's server.
 */
class FacebookLoginFragment : BaseFragment() {

    /**
     * Null until registerLoginCallBack is called; while it is null, each outcome is silently
     * dropped.
     */
    private var callBack: LoginCallBack? = null

    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun getLayoutId() = R.layout.fragment_facebook_login

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val facebookType = LoginType(11)
                // If the result has no access token, the success reports a null accessToken.
                facebookType.accessToken = result.accessToken?.token
                callBack?.onLoginSuccess(facebookType)
            }

            override fun onCancel() {
                callBack?.onLoginCancel(LoginType(11))
            }

            override fun onError(error: FacebookException) {
                // The exception's message may be null, and it is passed on as it is.
                callBack?.onLoginError(LoginType(11), error.message)
            }
        })
        // The whole root view acts as the button.
        view?.setOnClickListener {
            // The first-click event is logged only while isClickFacebook is false, and the flag is
            // then set. The !! throws if the registry returns no bean.
            if (!PreferenceRegistry.get(OneTimePrefBean::class.java)!!.isClickFacebook) {
                AnalyticsTracker.getInstance().logEvent2("FirstClick_Facebook")
                PreferenceRegistry.get(OneTimePrefBean::class.java)!!.isClickFacebook = true
            }
            AnalyticsTracker.getInstance().logEvent2("Click_Facebook")
            // Passing the fragment routes Facebook's result to this fragment's onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the registered FacebookCallback would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun registerLoginCallBack(callBack: LoginCallBack) {
        this.callBack = callBack
    }
}
