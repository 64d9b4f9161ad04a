/*
 * Offers Snapchat login through a view shown or hidden by the enableSnapchat flag in the commons
 * remote config JSON. The flag is checked on creation and again whenever a
 * FetchFirebaseConfigEvent with a true flag arrives. A click logs analytics, revokes any held
 * token and starts a new token grant, and the SDK reports the outcome to the login state listener
 * attached in onStart and removed in onStop. On success the user's externalId and displayName are
 * fetched, a sign is built from them, and the result goes to the LoginCallBack as LoginType(14);
 * failures reach the callback as errors.
 */
package com.melnotia.maimai.login.fragment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.util.ClipboardUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.events.FetchFirebaseConfigEvent
import com.melnotia.maimai.login.R
import com.melnotia.maimai.login.bean.LoginType
import com.melnotia.maimai.net.model.remoteconfig.CommonConfig
import com.melnotia.maimai.preference.PreferenceRegistry
import com.melnotia.maimai.preference.bean.OneTimePrefBean
import com.melnotia.maimai.utils.MessageUtils
import com.snapchat.kit.sdk.SnapLogin
import com.snapchat.kit.sdk.core.controller.LoginStateController
import com.snapchat.kit.sdk.login.models.UserDataResponse
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SnapchatLoginFragment : BaseFragment(), LoginStateController.OnLoginStateChangedListener {

    private var callback: LoginCallBack? = null

    override fun getLayoutId() = R.layout.fragment_snapchat_login

    override fun onStart() {
        super.onStart()
        val mLoginStateController = SnapLogin.getLoginStateController(mContext)
        mLoginStateController.addOnLoginStateChangedListener(this)
    }

    override fun onStop() {
        super.onStop()
        val mLoginStateController = SnapLogin.getLoginStateController(mContext)
        mLoginStateController.removeOnLoginStateChangedListener(this)
    }

    /**
     * As a sticky main-thread subscriber, it also receives the last posted event when registered;
     * a false flag leaves visibility unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFetchConfig(fetchConfig: FetchFirebaseConfigEvent) {
        if (fetchConfig.flag) {
            showSnapChatButton()
        }
    }

    private fun isSnapChatEnable(): Boolean {

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val commonsStr = remoteConfig.getString("commons")
        // An empty config string, or JSON that parses to null or lacks the flag, counts as
        // disabled.
        return if (TextUtils.isEmpty(commonsStr)) {
            false
        } else {
            val commonConfig = Gson().fromJson(commonsStr, CommonConfig::class.java)
            commonConfig?.enableSnapchat ?: false
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Below KitKat the view is hidden and gets no click listener, so a later config event can
        // still show it but not make it clickable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view?.visibility = View.GONE
            return
        }


        showSnapChatButton()
        view?.setOnClickListener {
            if (!PreferenceRegistry.get((OneTimePrefBean::class.java))!!.isClickSnapchat) {
                AnalyticsTracker.getInstance().logEvent2("FirstClick_Snapchat")
                PreferenceRegistry.get(OneTimePrefBean::class.java)!!.isClickSnapchat = true
            }
            AnalyticsTracker.getInstance().logEvent2("Click_Snapchat")
            snapchatLogin()
        }
    }

    private fun showSnapChatButton() {
        if (isSnapChatEnable()) {
            view?.visibility = View.VISIBLE
        }else{
            view?.visibility = View.GONE
        }
    }


    private fun snapchatLogin() {
        // Revoking first makes each click begin a fresh grant rather than keep a previously
        // granted token.
        SnapLogin.getAuthTokenManager(mContext).revokeToken()
        SnapLogin.getAuthTokenManager(mContext).startTokenGrant()
    }


    override fun onLoginFailed() {
        callback?.onLoginError(LoginType(14), null)
    }

    override fun onLoginSucceeded() {
        // The grant only yields a token; the openId and nickname come from the user data query
        // that follows.
        fetchUserData()
    }

    /**
     * Left empty, so logouts send nothing to the callback.
     */
    override fun onLogout() {

    }

    fun registerLoginCallback(callback: LoginCallBack) {
        this.callback = callback
    }


    private fun fetchUserData() {
        val query = "{me{bitmoji{avatar},displayName,externalId}}"
        val variables: Map<String, Any>? = null
        SnapLogin.fetchUserData(mContext, query, variables, object : FetchUserDataCallback {

            override fun onSuccess(userDataResponse: UserDataResponse?) {
                val loginType = LoginType(14)
                // A missing externalId becomes an empty string, so the sign below is still built;
                // displayName may stay null.
                loginType.openId = userDataResponse?.data?.me?.externalId ?: ""

                loginType.nickName = userDataResponse?.data?.me?.displayName
                // The app id is chosen by ClipboardUtils.isDebugVisible(), the same check that
                // gates DebugFragment.
                val appId =  if (ClipboardUtils.isDebugVisible()) "YOUR_SNAPCHAT_CLIENT_ID_A" else "YOUR_SNAPCHAT_CLIENT_ID_B"
                // The sorted parts are concatenated and hashed into the access token
                var sign = ""
                // Sorting uses String order. For example, appId b, openId a1 and 14 sort to 14,
                // a1, b and concatenate to 14a1b.
                val parts = mutableListOf(appId, loginType.openId, 14.toString())
                parts.sort()
                parts.forEach {
                    sign += it
                }
                var hashCode: String = MessageUtils.normalizeToLowerCase(sign)
                loginType.accessToken = hashCode
                callback?.onLoginSuccess(loginType)


            }

            override fun onFailure(isNetworkError: Boolean, statusCode: Int) {
                // The message is the failed string resource, a colon and the status code; for
                // example, status 401 gives the resource text followed by :401.
                callback?.onLoginError(LoginType(14), ResourceUtils.getString(R.string.failed) + ":" + statusCode)
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
