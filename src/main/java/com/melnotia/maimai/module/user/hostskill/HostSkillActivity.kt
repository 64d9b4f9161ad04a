/*
 * Shows the skills of the user whose uid arrives in the launch intent. It loads them from the
 * server and reloads them after the add dialog closes. onCreate reads the uid, binds the adapter,
 * wires the add and delete buttons, then runs the first fetchHostSkill. The uid field is shared by
 * the adapter, every request and the owner check that decides whether the add button is shown.
 */
package com.melnotia.maimai.module.user.hostskill

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.HostSkill
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_hostskill.*

class HostSkillActivity : BaseActivity() {

    private var skillAdapter: HostSkillAdapter?= null

    override fun getLayoutId() = R.layout.activity_hostskill

    companion object {

        private const val KEY_UID = "uid"

        /**
         * Does nothing when context is null; otherwise the uid is passed as a long extra under
         * KEY_UID.
         */
        fun startActivity(context: Context?, uid: Long ) {
            context?.run {
                val intent = Intent(this, HostSkillActivity::class.java)
                intent.putExtra(KEY_UID, uid)
                Navigator.startActivityWithTransition(this, intent, null)
            }
        }
    }

    // Stays 0 until onCreate reads the intent.
    private var uid = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or a null intent both give 0.
        uid = intent?.getLongExtra(KEY_UID,0) ?: 0
        skillAdapter = HostSkillAdapter().apply {
            setUid(this@HostSkillActivity.uid)
            bindToRecyclerView(talent_recyclerView)
        }
        findViewById<PowerTextView>(R.id.btn_add)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The list is fetched again only after the dialog is dismissed, so a newly added
                // skill appears; if show returns null, no listener is set and no fetch follows.
                AddSkillDialog.show(supportFragmentManager)?.setOnDismissListener(object:DialogInterface.OnDismissListener{
                    override fun onDismiss(dialog: DialogInterface?) {
                        fetchHostSkill()
                    }
                })
            }
        })

        // Child clicks reach the listener below only for view ids registered here.
        skillAdapter?.addChildClickViewIds(R.id.btn_delete)
        skillAdapter?.setOnItemChildClickListener(object:OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Captures the adapter and the tapped item at click time, so the delete callback
                // removes from the same adapter; a null item sends skillId 0.
                var skillAdapter = skillAdapter
                var skill = skillAdapter?.getItem(position) as HostSkill?
                when(view.id) {
                    R.id.btn_delete -> {
                        PTPowerDialog.builder(this@HostSkillActivity)
                            .content(R.string.delete_or_not)
                            .cancel(R.string.cancel)
                            .sure(R.string.sure,View.OnClickListener {
                                // Paired with dismissProgress in onFinish.
                                showProgress()
                                addObserver(MaiMaiAgent.delHostSkill(skill?.skillId ?: 0).subscribeWith(object : HttpResponseObserver<HttpResponse<Any>>(){
                                    override fun onSuccess(response: HttpResponse<Any>?) {
                                        super.onSuccess(response)
                                        ToastUtils.showToast(R.string.succeed)
                                        // Removes only that row locally instead of fetching the
                                        // whole list again.
                                        skillAdapter?.remove(position)
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        super.onFailure(e)
                                        e?.showServerMsg()
                                    }
                                    override fun onFinish() {
                                        super.onFinish()
                                        dismissProgress()
                                    }
                                }))
                            })
                            .show()
                    }
                }
            }
        })
        // The first load runs after all listeners are attached.
        fetchHostSkill()
    }

    private fun fetchHostSkill() {
        addObserver(MaiMaiAgent.getHostSkill(uid).subscribeWith(object : HttpResponseObserver<HttpResponse<MutableList<HostSkill>>>() {
            override fun onSuccess(response: HttpResponse<MutableList<HostSkill>>?) {
                super.onSuccess(response)
                // A null response or null data clears the list; otherwise the adapter gets a
                // mutable copy of the data.
                skillAdapter?.setNewInstance(if (response != null && response.data != null) response.data?.toMutableList() else null)
                // Only the owner of the profile may add skills
                findViewById<PowerTextView>(R.id.btn_add)?.let {
                   // When there is no user info, the button is hidden, as it is for any uid other
                   // than the current user's.
                   var userInfo = AppState.userInfo.get()
                    if (userInfo != null && userInfo.lUid == uid) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                skillAdapter?.let {
                    // A fresh empty layout is inflated at the end of each fetch; the adapter shows
                    // it whenever its list is empty.
                    it.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_hostskill_empty, null))
                }
            }
        }))
    }
}
