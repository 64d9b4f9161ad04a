/*
 * Shows one recharge reward in a dialog. create() stores the Reward in the arguments bundle under
 * "reward", onCreate reads it back into the reward field, and onViewCreated fills the gift image,
 * name, amount, description and count from that field. Because onViewCreated only reads the field,
 * the dialog should be built through create() so the arguments exist before onCreate runs.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

class TotalRechargeDetailDialog : BaseDialog() {

    /**
     * Stays null when no reward was passed, and then onViewCreated leaves every view at its layout
     * defaults.
     */
    var reward:Reward?=null

    companion object factory{
        fun create(reward: Reward?):TotalRechargeDetailDialog{
            val dialog=TotalRechargeDetailDialog()
            dialog.arguments= Bundle()
            // A null reward is stored as well, so onCreate reads back null and the cast to Reward?
            // still succeeds.
            dialog.arguments?.putSerializable("reward",reward)
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reward= arguments?.getSerializable("reward")as Reward?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reward?.run {
            GlideUtils.loadImage(activity, requireView().findViewById<ImageView>(R.id.gift_img), img)
            requireView().findViewById<TextView851>(R.id.name).text = rewardName
            requireView().findViewById<TextView>(R.id.recharge_gold).text = amount.toString()
            requireView().findViewById<TextView>(R.id.desc).text = desc
            //number
            num.run {
                if (this>0){
                    requireView().findViewById<PowerTextView>(R.id.day)?.visibility=View.VISIBLE
                    if (!TextUtils.isEmpty(unit)){
                        requireView().findViewById<PowerTextView>(R.id.day)?.run {
                            text="$num $unit"
                        }
                    }else{
                        requireView().findViewById<PowerTextView>(R.id.day)?.run {
                            text="x $num"
                        }
                    }
                }else{
                    requireView().findViewById<PowerTextView>(R.id.day)?.visibility=View.GONE
                }
            }
        }
    }

    override fun bindMessages(): Boolean {
       return false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_total_item_show
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
