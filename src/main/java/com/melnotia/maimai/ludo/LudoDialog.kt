package com.melnotia.maimai.ludo

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.ludo.fragment.LudoCreateFragment
import com.melnotia.maimai.ludo.fragment.LudoJoinFragment

/**
 * The bottom panel of the room's ludo game: the create page while no game is waiting or
 * running, the join page (seats, start) once one is.
 */
class LudoDialog : BaseDialog() {

    companion object {
        private const val TAG = "LudoDialog"
        private const val KEY_CREATE = "create"

        fun show(fragmentManager: FragmentManager?, create: Boolean): LudoDialog? {
            if (fragmentManager == null) {
                return null
            }
            (fragmentManager.findFragmentByTag(TAG) as? LudoDialog)?.dismissAllowingStateLoss()
            val dialog = LudoDialog()
            dialog.arguments = Bundle().apply { putBoolean(KEY_CREATE, create) }
            dialog.showAllowingStateLoss(fragmentManager, TAG)
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ludo_dialog
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams) {
        params.gravity = Gravity.BOTTOM
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            showPage(arguments?.getBoolean(KEY_CREATE) ?: true)
        }
    }

    /**
     * Puts the create page (true) or the join page (false) into the panel.
     */
    fun showPage(create: Boolean) {
        val page = if (create) LudoCreateFragment() else LudoJoinFragment()
        childFragmentManager.beginTransaction()
            .replace(R.id.ludo_dialog_container, page)
            .commitAllowingStateLoss()
    }
}
