/*
 * Shows the result of a round in a bottom dialog: a success or failure SVGA animation and, on a
 * win, the amount fading in. The dialog closes itself after delay seconds. newInstance sets the
 * public fields directly, so they must be set before the view is created.
 */
package com.melnotia.maimai.baijia

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

/**
 * 百家乐开奖结果的弹框
 */
class ResultFragment : BottomDialog() {

    /**
     * Seconds until auto-dismiss. It is converted to milliseconds below, e.g. 5 becomes 5000.
     */
    public var delay : Int = 5
    public var isWin = false
    public var num : Long = 0

    companion object {
        @JvmStatic
        fun newInstance(delay: Int,isWin : Boolean, num: Long): ResultFragment {
            return ResultFragment().apply {
                this.delay = delay
                this.isWin = isWin
                this.num = num
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bj_result
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The timer starts when the view is created. dismissAllowingStateLoss still closes the
        // dialog if state was already saved by then.
        Handler().postDelayed({
            dismissAllowingStateLoss()
        },delay * 1000L)

        // The failure animation is the default and is replaced only on a win.
        var svga = "bjfail.svga"

        if(!isWin){
            // On a loss the amount text is hidden entirely.
            requireView().findViewById<PowerTextView>(R.id.text)?.visibility = View.GONE
        }else{
            svga = "bjsucc.svga"
            // The text starts fully transparent and fades to opaque over 1000 ms, showing num as
            // plain digits.
            requireView().findViewById<PowerTextView>(R.id.text)?.alpha = 0f
            requireView().findViewById<PowerTextView>(R.id.text)?.text = ""+num
            requireView().findViewById<PowerTextView>(R.id.text)?.animate()?.alpha(1f)?.setDuration(1000)?.start()
        }

        // Both branches load the chosen SVGA file into the same image view.
        GlideUtils.loadSvgaWithFlag(context,requireView().findViewById<ImageView>(R.id.svga),svga,1,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
