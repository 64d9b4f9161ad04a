/*
 * Lets the user rename their regiment. onCreate wires the views first and then fetches a
 * RegimentConfig, whose limitLength sets the input length limit and counter and whose ruleText
 * fills the hint. Save sends the typed name through updateGroupName; on success it sets RESULT_OK
 * and finishes, so a caller that started it for a result can react. Both requests show progress
 * before they start and dismiss it in onFinish, and each is registered through addObserver.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.RegimentConfig
import com.melnotia.maimai.utils.ToastUtils

/**
 * 修改军团名字
 */
class RegimentUpdateNameActivity : BaseActivity() {
    /**
     * Stays null until the config request succeeds; until then every length limit falls back to
     * 10.
     */
    private var regimentConfig: RegimentConfig? = null
    private var nameEt: EditText?=null
    private  var maxNumTv:TextView?=null
    private  var hintTv:TextView?=null


    override fun getLayoutId(): Int {
        return R.layout.activity_regiment_updatename
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView has to run before initData, so that hintTv exists when the config response
        // arrives.
        initView()
        initData()
    }

    private fun initView(){
        nameEt = findViewById(R.id.et_name)
        maxNumTv = findViewById(R.id.tv_max_num)
        hintTv = findViewById(R.id.tv_hint)
        findViewById<View>(R.id.btn_save)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Null or empty text sends no request and shows no progress. Whitespace-only text
                // still passes, because isEmpty only checks the length.
                if(TextUtils.isEmpty(nameEt?.text?.toString())) {
                    return
                }
                showProgress()
                addObserver(RegimentRequests.updateGroupName(nameEt?.text?.toString()).subscribeWith(
                    object : HttpResponseObserver<HttpResponse<Any>>() {
                        override fun onSuccess(response: HttpResponse<Any>?) {
                            super.onSuccess(response)
                            ToastUtils.showToast(R.string.succeed)
                            // The caller reads RESULT_OK in onActivityResult under request code 1.
                            setResult(Activity.RESULT_OK)
                            finish(true)
                        }
                        override fun onFailure(e: BaseException?) {
                            super.onFailure(e)
                            // A failed save only shows the server message; the screen stays open
                            // so the user can retry.
                            e?.showServerMsg()
                        }
                        override fun onFinish() {
                            super.onFinish()
                            dismissProgress()
                        }
                    })
                )

            }
        })
        nameEt?.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // A null editable counts as length 0.
                val len = editable?.length?:0
                if(len<=0){
                    // The filter is replaced on every edit, so a limit that arrives with the
                    // config takes effect on the next change. LengthFilter only blocks new input
                    // and does not trim text that is already longer.
                    nameEt?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(regimentConfig?.limitLength?:10))
                }else{
                    nameEt?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(regimentConfig?.limitLength?:10))

                }
                // The counter shows length over limit; for example, 4 characters with a limit of
                // 12 gives "4/12", or "4/10" before the config loads.
                maxNumTv?.text = StringBuilder().append(len).append('/').append(regimentConfig?.limitLength?:10).toString()
            }
        })
    }

    private fun initData(){
        showProgress()
        addObserver(RegimentRequests.getRegimentConfig().subscribeWith(
            object : HttpResponseObserver<HttpResponse<RegimentConfig>>() {
                override fun onSuccess(response: HttpResponse<RegimentConfig>?) {
                    super.onSuccess(response)
                    // If the response has no data, regimentConfig becomes null again and the limit
                    // falls back to 10.
                    regimentConfig = response?.data
                    hintTv?.text = regimentConfig?.ruleText
                }
                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                }
                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                }
            })
        )
    }

    companion object {
        fun startActivity(activity: Activity?) {
            val intent = Intent(activity, RegimentUpdateNameActivity::class.java)
            if (activity is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The request code 1 is what lets the caller match the RESULT_OK set on a successful
            // save; a null activity launches nothing.
            activity?.startActivityForResult(intent, 1)
            if (activity is Activity) {
                activity.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out)
            }
        }
    }
}
