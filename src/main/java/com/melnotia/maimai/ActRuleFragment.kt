/*
 * Bottom-sheet dialog that shows the activity rules as up to four images fetched from the server.
 * Once the view exists, onViewCreated wires the back button and starts one getGDrule request, and
 * the success callback hands each returned URL to GlideUtils for the image view at the same
 * position.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.ui.glide.GlideUtils
import kotlinx.android.synthetic.main.fragment_act_rule.*

/**
 * Use the [ActRuleFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ActRuleFragment : BottomDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_act_rule
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
        // where plain dismiss would throw.
        back_btn?.setOnClickListener { dismissAllowingStateLoss() }
        loadData()
    }

    // Loads up to four rule images into the matching image views
    private fun loadData(){
      MaiMaiAgent.getGDrule().subscribe(object : HttpResponseObserver<HttpResponse<List<String>>>() {
          override fun onSuccess(result: HttpResponse<List<String>>?) {
              // The index picks the view, so the first URL goes to rule1; entries past index 3
              // match no branch and are dropped, and with fewer than four the remaining views stay
              // empty. A null response or data list loads nothing.
              result?.data?.forEachIndexed { index, s ->
                  when (index){
                      0 ->{
                          GlideUtils.loadImage(activity, rule1, s)
                      }
                      1 ->{
                          GlideUtils.loadImage(activity, rule2, s)
                      }
                      2 ->{
                          GlideUtils.loadImage(activity, rule3, s)
                      }
                      3 ->{
                          GlideUtils.loadImage(activity, rule4, s)
                      }

                  }
              }
          }

      })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Creates a new instance of this fragment with empty arguments.
         */
        @JvmStatic
        fun newInstance() =
            ActRuleFragment().apply {
                // The empty Bundle still makes arguments non-null, so the let in onCreate runs
                // with nothing to read.
                arguments = Bundle().apply {
                }
            }
    }
}
