/*
 * Loads the host's price settings from the server and shows the per-minute price, an edit arrow
 * and the order switch. Tapping the price opens HostPriceDialog, which reports back through
 * onSelectPrice; a changed price is posted and the data reloaded. Turning the switch on can first
 * show HostSwithDialog when AppState.showHostSwitchTip is set, and the switch request waits until
 * that dialog is dismissed. After the switch request, success keeps the new state and failure puts
 * the switch and config back. hostPriceConfigData holds the last loaded config.
 */
package com.melnotia.maimai.module.tablive

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.HostPriceConfig
import kotlinx.android.synthetic.main.fragment_host_service.*

class HostServiceFragment : BaseFragment(), HostPriceDialog.OnPriceSelectListener {

    // The price dialog currently open. It is dismissed before a new one is made, so only one shows
    // at a time, and it is also closed when the switch is toggled.
    private var hostPriceConfig: HostPriceDialog? = null
    // Last config passed to setupDataForUI; onSelectPrice checks its price to skip a request when
    // the same price is picked again.
    var hostPriceConfigData: HostPriceConfig? = null
    var hostSwithDialog: HostSwithDialog? = null
    var hostTipsDialog: HostTipsDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_host_service
    }

    // Loads only once the view exists, because setupDataForUI writes straight into the layout's
    // views.
    override fun lazyData() {
        super.onVisible()
        if (view != null) {
            loadData()
        }
    }

    // Reloads each time the fragment becomes visible, so the price and switch follow the server.
    override fun onVisible() {
        super.onVisible()
        loadData()
    }

    fun loadData() {
        // Only a success with non-null data rebuilds the UI; a failure leaves what is already on
        // screen.
        MaiMaiAgent.getHostPriceConfig().subscribe(object : HttpResponseObserver<HttpResponse<HostPriceConfig?>?>() {
            override fun onSuccess(response: HttpResponse<HostPriceConfig?>?) {
                response?.data?.let {
                    setupDataForUI(it)
                }

            }

            override fun onFailure(e: BaseException?) {

            }
        })
    }

    // With a null config no dialog opens.
    private fun showPriceSelcetDialog(config:HostPriceConfig?) {
        if (config == null) return
        hostPriceConfig?.dismiss()
        hostPriceConfig = HostPriceDialog.create(config)
        hostPriceConfig?.show(childFragmentManager, "HostPriceDialog")
    }

    private fun setupDataForUI(config: HostPriceConfig?) {
        hostPriceConfigData = config

        // canUpdatePrice decides whether the arrow that hints at an editable price is shown.
        if (config?.canUpdatePrice!!) {
            price_arrow.visibility = View.VISIBLE
        } else {
            price_arrow.visibility = View.GONE
        }
        var priceText = ResourceUtils.getString(R.string.x_per_minute,  "${config?.price!!}")
        price_min.text = priceText
        setting_switch.setCheckedImmediatelyNoEvent(config?.orderSwitch)
        // Both listeners are set again on every reload, so each one captures the newest config.
        price_container.setOnClickListener {
            showPriceSelcetDialog(config)
        }
        setting_switch.setOnCheckedChangeListener { button, isChecked ->
            hostPriceConfig?.dismissAllowingStateLoss()
            // A new dialog is made on every toggle, but it is shown only when the tip flag is true
            // and the switch is being turned on.
            hostSwithDialog = HostSwithDialog.create()
            //如果开，先调用，是否弹出tips
            if (AppState.showHostSwitchTip.get() as Boolean && isChecked){
                hostSwithDialog?.show(childFragmentManager, "HostSwithDialog")
                // Both the cancel and ok buttons dismiss the dialog, so the request follows either
                // one.
                hostSwithDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                    doSwitchReq(isChecked,config)
                })
            }else{
                doSwitchReq(isChecked,config)
            }
        }
    }







    // On success the switch stays at isChecked. On any failure, config.orderSwitch and the switch
    // go back to !isChecked; for example, turning it on and getting 12009 shows the tips dialog
    // and leaves the switch off.
    private fun doSwitchReq(isChecked: Boolean,config:HostPriceConfig?){
        MaiMaiAgent.updateOrderSwitch(isChecked).subscribe(object : HttpResponseObserver<HttpResponse<String?>?>() {
            override fun onSuccess(response: HttpResponse<String?>?) {
                config?.orderSwitch = isChecked
                setting_switch.setCheckedImmediatelyNoEvent(isChecked)
            }

            override fun onFailure(e: BaseException?) {
                // Codes 12009 and 12010 each get a HostTipsDialog with the server message,
                // replacing any one already open; other errors use showServerMsg.
                if (e?.getmErrCode() == 12009){
                    hostTipsDialog?.dismissAllowingStateLoss()
                    hostTipsDialog = HostTipsDialog.create(12009,e?.message!!)
                    hostTipsDialog?.showAllowingStateLoss(childFragmentManager, "HostTipsDialog")
                }else if(e?.getmErrCode() == 12010){
                    hostTipsDialog?.dismissAllowingStateLoss()
                    hostTipsDialog = HostTipsDialog.create(12010,e?.message!!)
                    hostTipsDialog?.showAllowingStateLoss(childFragmentManager, "HostTipsDialog")
                }else{
                    e?.showServerMsg()!!
                }
                config?.orderSwitch = !isChecked
                setting_switch.setCheckedImmediatelyNoEvent(!isChecked)
            }
        })
    }

    // Called by HostPriceDialog. A successful update reloads the data so the price label shows the
    // new value.
    override fun onSelectPrice(price: Long) {
        if (hostPriceConfigData == null ||hostPriceConfigData?.price == price) {
            return
        }
        MaiMaiAgent.updatePrice(price).subscribe(object : HttpResponseObserver<HttpResponse<String?>?>() {
            override fun onSuccess(response: HttpResponse<String?>?) {
                loadData()
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()!!
            }
        })
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle.
         */
        fun create(): HostServiceFragment {
            return HostServiceFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * 是否使用沉浸式
     */
    override fun useImmersionMode(): Boolean {
        return false
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
