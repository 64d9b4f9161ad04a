/*
 * A centred dialog that lets the user pick a duration and reports the result through a
 * Callback<Int, String>. Close reports (-1, "-1") and OK reports (1, the text currently in the
 * duration view); both then dismiss the dialog. Tapping the select area opens a DurationPopup, and
 * its choice is written into the duration view. So OK returns the last picked value, or the
 * layout's initial text if nothing was picked. The callback must be set before the user taps,
 * because each tap reads the field at that moment.
 */
package com.melnotia.maimai.pk2

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.pk.R
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.Callback

class SelectDurationDialog : BaseDialog() {
    /**
     * When null, Close and OK only dismiss the dialog and report nothing.
     */
    var callback: Callback<Int, String>? = null
    open fun setOnCallback(callback: Callback<Int, String>) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Needs the inflated view because every lookup uses requireView(), so it runs from
     * onViewCreated.
     */
    fun setupView() {
        val close = requireView().findViewById<ImageView>(R.id.close)
        close?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Code -1 marks a cancel, in contrast to code 1 sent by OK.
                callback?.onCallback(-1, "-1")
                dismissAllowingStateLoss()
            }
        })
        val ok = requireView().findViewById<PowerTextView>(R.id.ok)
        ok?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reads the text when the button is tapped, so the result is a string, not a
                // number.
                callback?.onCallback(1, requireView().findViewById<TextView>(R.id.duration).text.toString())
                dismissAllowingStateLoss()
            }
        })
        val select = requireView().findViewById<PowerFrameLayout>(R.id.select)
        select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A new popup is built on every tap and anchored to the tapped view by show(v).
                val popup = DurationPopup(
                    activity,
                    5,
                    object : Callback<Int, Int> {
                        override fun onCallback(index: Int, duration: Int) {
                            updateDuration(index, duration)
                        }

                        // Only the chosen duration is shown; the index argument is ignored.
                        private fun updateDuration(index: Int, duration: Int) {
                            val tv = requireView().findViewById<TextView>(R.id.duration)
                            tv.text = duration.toString()
                        }
                    })
                popup.show(v)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_pk2_duration
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun getWidth(): Int {
        // Together with the centre gravity set below, this gives a content-sized box floating in
        // the middle of the window.
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindMessages(): Boolean {
        return false
    }

    companion object {
        fun create(): SelectDurationDialog {
            val dialog = SelectDurationDialog()
            // An empty Bundle is attached as the arguments; this dialog reads no arguments itself.
            val bundle = Bundle()
            dialog.setArguments(bundle)
            return dialog
        }
    }
}
