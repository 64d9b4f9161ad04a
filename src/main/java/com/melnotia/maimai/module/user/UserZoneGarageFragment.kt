/*
 * Shows a user's garage of cars in a four-column grid, loading them from the server in pages of
 * seven and appending each page. onCreate reads the uid from the arguments built by getBundle.
 * onActivityCreated then finds the views, sets up the adapter, footer and click handlers, and
 * starts the first fetch. isLoading is shared by fetchGarage and its callbacks, so taps on the
 * more view are ignored while a request is pending. Tapping a car's play icon opens
 * HorsePlayDialog with that car's effect, audio, id and name.
 */
package com.melnotia.maimai.module.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.HorseInfo
import com.melnotia.maimai.net.model.jce.ZoneGarage

class UserZoneGarageFragment : BaseFragment() {

    companion object {
        private const val KEY_UID = "KEY_UID"
        /**
         * Callers pass this Bundle as the fragment's arguments, and onCreate reads the uid back
         * under the same key.
         */
        fun getBundle(uid: Long): Bundle {
            val bundle = Bundle()
            bundle.putLong(KEY_UID, uid)
            return bundle
        }
    }

    /**
     * Stays 0 when the arguments carry no uid, and that 0 is what gets requested.
     */
    private var uid = 0L
    private var garageRcv: RecyclerView? = null
    private var moreView: View? = null
    private var garageAdapter: ZoneGarageAdapter? = null
    /**
     * Set by fetchGarage and cleared in both the success and failure callbacks.
     */
    private var isLoading = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_zone_garage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey(KEY_UID) == true) {
            uid = arguments?.getLong(KEY_UID) ?: 0
        }
    }

    /**
     * The order matters: the views must exist before listeners are attached, and the first fetch
     * reads the adapter that initListener creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        garageRcv = findViewById(R.id.rcv_garage) as RecyclerView?
        moreView = findViewById(R.id.view_more)
    }

    private fun initListener() {
        val gridLayoutManager = GridLayoutManager(context, 4)
        garageRcv?.layoutManager = gridLayoutManager
        garageAdapter = ZoneGarageAdapter()
        garageAdapter?.bindToRecyclerView(garageRcv)
        garageAdapter?.addChildClickViewIds(R.id.iv_play)
        garageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_play -> {
                    val garageCar = garageAdapter?.getItem(position)
                    val horseInfo = HorseInfo()
                    horseInfo.effectUrl = garageCar?.effectUrl
                    horseInfo.audioUrl = garageCar?.audioUrl
                    // A missing car gives horseId 0.
                    horseInfo.horseId = garageCar?.equipId ?: 0
                    horseInfo.name = garageCar?.name
                    HorsePlayDialog.show(activity?.supportFragmentManager, horseInfo)
                }
            }
        }

        // The footer's buy button opens the store page in a web view; it is attached as the
        // adapter's footer.
        val footerView = LayoutInflater.from(context).inflate(R.layout.fragment_zone_garage_bottom, null)
        footerView?.findViewById<View>(R.id.btn_buy)?.setOnClickListener {
            Navigator.openWebViewWithView(activity, "", UrlConfig.UrlStrings.storeListWithIdUrl, null)
        }
        garageAdapter?.footerViewAsFlow = true
        garageAdapter?.setFooterView(footerView)
        moreView?.setOnClickListener { fetchGarage() }
        // Cleared before the first call so that fetchGarage's guard does not skip the initial
        // load.
        isLoading = false
        fetchGarage()
    }

    // Loads the next page of cars, starting after the ones already shown;
    // the "more" view is hidden once everything has been loaded.
    private fun fetchGarage() {
        if (isLoading) return
        isLoading = true
        val uid = this@UserZoneGarageFragment.uid
        val adapter = garageAdapter
        // The offset is the number of cars already in the adapter, so after two full pages start
        // is 14.
        val start = adapter?.data?.size ?: 0
        val count = 7
        this.addObserver(
            MaiMaiAgent.getZoneGarage(uid, start, count)
                .subscribeWith(object : HttpResponseObserver<HttpResponse<ZoneGarage>>() {
                    override fun onSuccess(t: HttpResponse<ZoneGarage>?) {
                        super.onSuccess(t)
                        isLoading = false
                        val curNum = garageAdapter?.data?.size ?: 0
                        val added = t?.data?.list?.size ?: 0
                        // The count is taken before addData, so the new page is added to it. For
                        // example, 7 shown plus 5 returned against a total of 12 gives 12 >= 12,
                        // which hides the more view. A missing total counts as 0, so the view is
                        // hidden.
                        if (curNum + added >= (t?.data?.total ?: 0)) {
                            moreView?.visibility = View.GONE
                        }
                        t?.data?.list?.let { it1 ->
                            garageAdapter?.addData(it1)
                        }
                    }

                    // On failure the more view is hidden, which leaves no way to retry from this
                    // screen.
                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        isLoading = false
                        moreView?.visibility = View.GONE
                    }
                })
        )
    }

    /**
     * Has no body; loading begins in initListener.
     */
    private fun initData() {
    }
}
