/*
 * Shows a three-button rating prompt and records the answer in AppState. ok1 sets scoreNoMore and
 * the shared gotoScore flag, then opens a store details page and leaves the dialog open. ok2
 * stores today's day of year in scoreDay and closes the dialog. ok3 sets scoreNoMore and closes
 * it. Every dismissal also writes the current day of year to scoreDay.
 */
package com.melnotia.maimai.module.mine

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

import java.util.Calendar

class ScoreDialogFragment : BaseDialog() {

    companion object {
        /**
         * The dialog takes no parameters, so it attaches an empty argument bundle.
         */
        fun newInstance(): ScoreDialogFragment {
            val args: Bundle = Bundle()
            val fragment = ScoreDialogFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * This flag lives in the companion, so it is shared by all instances for the whole process
         * and survives dialog destruction. Only ok1 sets it to true here.
         */
        private var gotoScore = false
        fun setGotoScore(isGotoScore:Boolean){
            this.gotoScore = isGotoScore
        }

        fun isGotoScore():Boolean{
            return gotoScore
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_score_select
    }

    override fun bindMessages(): Boolean {

        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<PowerTextView>(R.id.ok1).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                AppState.scoreNoMore.set(true)
                // Any failure to build or start the store intent, such as no app handling market
                // links, is ignored. scoreNoMore and gotoScore are already set by then.
                try {
                    setGotoScore(true)
                    val uri =
                        Uri.parse("market://details?id=com.melnotia.kito")
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(it)
                } catch (ignore: Throwable) {
                }
            }

        })
        requireView().findViewById<PowerTextView>(R.id.ok2).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // DAY_OF_YEAR runs from 1 to 366 and restarts each year, so a stored 45 matches
                // the 45th day of any year.
                AppState.scoreDay.set(Calendar.getInstance()
                    .get(Calendar.DAY_OF_YEAR)
                )
                dismissAllowingStateLoss()
            }

        })
        requireView().findViewById<PowerTextView>(R.id.ok3).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                AppState.scoreNoMore.set(true)
                dismissAllowingStateLoss()
            }

        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, so after ok2 scoreDay is written twice with the same day,
        // and ok3 updates it as well.
        AppState.scoreDay.set(Calendar.getInstance()
            .get(Calendar.DAY_OF_YEAR)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
