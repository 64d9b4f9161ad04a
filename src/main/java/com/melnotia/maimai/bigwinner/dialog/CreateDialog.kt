/*
 * Shows a dialog where the user picks a stake from BigWinnerManager.instance.levelAmount and
 * creates a game with it. Choosing an amount from the SelectNumPop dropdown updates both the
 * amount text and a level label. The selected amount is read back from the text view and sent to
 * BigWinnerRequests.createGame. On success, the returned game is stored in the manager, this
 * dialog closes and the manager's openDialog is called.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.bigwinner.BigWinnerManager
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.BigWinnerGame
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import kotlinx.android.synthetic.main.dialog_bigwin_create.*

class CreateDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_bigwin_create
    }

    override fun getWidth(): Int {
        return ResourceUtils.dp(268f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListener()
        // The dialog starts on the first amount with level 1; an empty list leaves the amount
        // blank.
        tv_select_num?.text = ListUtils.getOrNull(BigWinnerManager.instance.levelAmount, 0)?.toString()?:""
        tv_level?.text = ResourceUtils.getString(R.string.bigwin_levelx,"1")
    }

    private fun initListener() {
        layout_select_num?.setOnClickListener {
            if (!ListUtils.isEmpty(BigWinnerManager.instance.levelAmount)) {
                val selectNumPop = SelectNumPop(context, getSelectGold(), BigWinnerManager.instance.levelAmount) { adapter, _, position ->
                    tv_select_num?.text = ListUtils.getOrNull(BigWinnerManager.instance.levelAmount, position).toString()
                    // Position is zero-based and the level is one-based, so picking position 2
                    // shows level 3.
                    tv_level?.text = ResourceUtils.getString(R.string.bigwin_levelx,(position+1).toString())
                }
                selectNumPop.showDropDown(layout_select_num)
            }
        }
        btn_cancel?.setOnClickListener {  dismissAllowingStateLoss() }
        btn_ok?.setOnClickListener {
            // The text currently in tv_select_num is the value sent to the server.
            addObserver(BigWinnerRequests.createGame(getSelectGold())
                    .subscribeWith(object : HttpResponseObserver<HttpResponse<BigWinnerGame>>() {
                        override fun onSuccess(response: HttpResponse<BigWinnerGame>?) {
                            super.onSuccess(response)
                            // The game is stored before this dialog is dismissed and before
                            // openDialog is called.
                            BigWinnerManager.instance.gameInfo = response?.data
                            dismissAllowingStateLoss()
                            BigWinnerManager.instance.openDialog()
                        }

                        override fun onFailure(e: BaseException?) {
                            super.onFailure(e)
                            e?.showServerMsg()
                        }
                    }))
        }
    }

    // Blank text, or any character that is not a digit (such as "-" or ","), gives 0. For example,
    // "500" gives 500.
    private fun getSelectGold():Int = if (!TextUtils.isEmpty(tv_select_num?.text) && TextUtils.isDigitsOnly(tv_select_num?.text)) tv_select_num.text.toString().toInt() else 0

    // Returning false means taps outside do not close the dialog; only the cancel button or a
    // successful create does.
    override fun canceledOnTouchOutside(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "CreateDialog"
        fun show(supportFragmentManager: FragmentManager?) {
            val fragment = supportFragmentManager?.findFragmentByTag(TAG)
            // If a CreateDialog with this tag is already visible, nothing happens. A hidden one
            // with the tag does not block a new dialog.
            if (fragment != null && fragment is CreateDialog && fragment.isVisible) {
                return
            }
            val dialog = CreateDialog()
            dialog.showAllowingStateLoss(supportFragmentManager, TAG)
        }
    }

}
