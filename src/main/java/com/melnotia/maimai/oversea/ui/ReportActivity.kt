/*
 * Lets the user report another user by picking reasons from a checklist, typing a note with a live
 * character counter and attaching photos in a four-column grid; the same screen can also block or
 * unblock that user. onCreate reads the intent extras, binds the views, builds both lists, fetches
 * the reported user's profile to set the block switch, and then registers the photo callbacks.
 * Uploaded photo URLs come back through TakePhotoActivity's result listener and are placed in the
 * photo adapter ahead of a trailing "add" cell marked by type 1099. Submitting collects the
 * selected reasons and every non-placeholder URL and sends them with the extras.
 */
package com.melnotia.maimai.oversea.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.ReportPhoto
import com.melnotia.maimai.net.model.ReportReason
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.HeadView
import com.melnotia.maimai.ui.widget.SettingItemView
import com.melnotia.maimai.ui.widget.SwitchButton
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.WupHelper
import tv.master.module.im.R

class ReportActivity : TakePhotoActivity() {

    private var reportBtn: TextView? = null
    private var reportEdit: EditText? = null
    private var reportCount: TextView? = null
    private var headView: HeadView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Profile of the reported user, filled only by a successful loadData response.
     */
    private var userdata: GetUsrCardRsp? = null
    private var reasonAdapter: ReasonAdapter? = null
    private var photoAdapter: PhotoAdapter? = null
    private var reportBlack: SettingItemView? = null
    private var reportUid: Long = 0L
    private var activityId: Long = 0L
    private var referenceId: Long = 0L
    /**
     * Tracks whether reportUid is currently blocked; set from the profile's eRela and again after
     * each successful relation update, and read by the switch listener to choose block or unblock.
     */
    private var isBlack = false

    /**
     * Comes from the intent; it is sent with the report, and values 2 and 3 set the header title.
     */
    private var type: Int = 0
    /**
     * Rebuilt from the photo adapter on every submit, so it never holds URLs from deleted cells.
     */
    private val photos: ArrayList<String> = ArrayList()

    companion object {
        fun navToReport(context: Context?, type: Int, reportUid: Long) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("reportUid", reportUid)
            context?.startActivity(intent)
        }

        // Extras left out by the shorter overloads are read back as 0 by initData.
        fun navToReport(context: Context?, type: Int, reportUid: Long, activityId: Long) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("reportUid", reportUid)
            intent.putExtra("activityId", activityId)
            context?.startActivity(intent)
        }

        fun navToReport(context: Context?, type: Int, reportUid: Long, activityId: Long, referenceId: Long) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("reportUid", reportUid)
            intent.putExtra("activityId", activityId)
            intent.putExtra("referenceId", referenceId)
            context?.startActivity(intent)
        }
    }

    /**
     * Only the first reason is built with true; the adapter draws a selected icon from each item's
     * selected flag.
     */
    fun getData(): List<ReportReason> {
        val mData = ArrayList<ReportReason>()
        mData.add(ReportReason(BaseApplication.getStringRes(R.string.Porn), true))
        mData.add(ReportReason(BaseApplication.getStringRes(R.string.Illegal)))
        mData.add(ReportReason(BaseApplication.getStringRes(R.string.Violence)))
        mData.add(ReportReason(BaseApplication.getStringRes(R.string.Spam)))
        return mData
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_im_report
    }

    /**
     * Order matters: initData must run before initView, which reads type and isBlack, and initView
     * must run before setupRecyclerView, which uses the recyclerView it finds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        initData()

        initView()

        setupRecyclerView()

        setupPhotoRecyclerView()

        loadData()
        // Set after initView's empty listener. Blocking first asks for confirmation in a dialog,
        // while unblocking runs at once.
        val report_black = findViewById<SettingItemView>(R.id.report_black)
        report_black.setSwitchListener(View.OnClickListener {
            if (!isBlack){
                PTPowerDialog.builder(this)
                        .content(R.string.after_block_you_will_cannot)
                        .cancel(R.string.cancel)
                        .sure(R.string.blackened,View.OnClickListener { addBlack(true) })
                        .show()
            }else{
                addBlack(false)
            }

        })

        setResultListener(object : TakePhotoActivity.PhotoResultListener {
            override fun onTakeFailed(errorCode: Int) {

            }

            override fun onUploadSuccess(errorCode: Int, realPath: String?, url: String?) {
                dismissProgress()

                // Example: [A, B, C, +] has size 4, so the + is removed and D goes in at index 3,
                // giving [A, B, C, D] with no add cell left.
                if (photoAdapter!!.data.size == 4) {
                    // Replace the trailing "add" placeholder with the uploaded photo
                    if (photoAdapter!!.data[3].type == 1099) {
                        photoAdapter!!.data.removeAt(3)
                    }
                    val reportPhoto = ReportPhoto()
                    reportPhoto.url=url
                    photoAdapter!!.data.add(3, reportPhoto)
                    photoAdapter!!.notifyDataSetChanged()
                } else {
                    // With fewer than four cells the photo goes just before the trailing add cell,
                    // e.g. [A, +] becomes [A, D, +].
                    val reportPhoto = ReportPhoto()
                    reportPhoto.url=url
                    photoAdapter!!.data.add(photoAdapter!!.data.size - 1, reportPhoto)
                    photoAdapter!!.notifyDataSetChanged()
                }
            }

            // A failed upload only hides the progress shown in onPhotoTaken; the grid is left
            // unchanged.
            override fun onUploadFailed(errorCode: Int, realPath: String?) {
                dismissProgress()
            }

            override fun onPhotoTaken(errorCode: Int, imagePath: String?) {
                showProgress()
            }

        })
    }

    /**
     * b chooses the list: true puts reportUid in the add list and false puts it in the delete
     * list, while the other list stays null. The switch and isBlack change only when the server
     * reports success.
     */
    private fun addBlack(b: Boolean) {
        var add: MutableList<Long>? = null
        var delete: MutableList<Long>? = null
        if (b){
            add = arrayListOf(reportUid)
        }else {
            delete = arrayListOf(reportUid)
        }
        showProgress()
        addObserver(MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid, 1, add, delete).subscribeWith(object : HttpResponseObserver<HttpResponse<EditRelaListRsp>>() {
            override fun onSuccess(response: HttpResponse<EditRelaListRsp>) {
                dismissProgress()
                if (response.success) {
                    ToastUtils.showToast(R.string.succeed)
                    val report_black = findViewById<SettingItemView>(R.id.report_black)
                    report_black.setSwitch(b)
                    isBlack = b
                }
            }

            override fun onFailure(e: BaseException) {
                e.printStackTrace()
                dismissProgress()
                // When showServerMsg returns true, the generic failure toast is skipped.
                if (e.showServerMsg()) {
                    return
                }
                ToastUtils.showToast(R.string.failed)
            }
        }))
    }

    /**
     * The grid starts with one placeholder cell, which the photo callbacks and the delete handler
     * keep at the end.
     */
    private fun setupPhotoRecyclerView() {

        val gridLayoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.recycler_view_photos)!!.layoutManager = gridLayoutManager
        photoAdapter = PhotoAdapter()
        findViewById<RecyclerView>(R.id.recycler_view_photos)!!.adapter = photoAdapter
        val reportPhoto = ReportPhoto()
        reportPhoto.type=1099
        photoAdapter!!.addData(reportPhoto)
        photoAdapter?.addChildClickViewIds(R.id.report_photo_add, R.id.report_del, R.id.report_photo_add)
        // Example: deleting position 1 from the full grid [A, B, C, D] gives [A, C, D, +];
        // deleting position 0 from [A, B, +] gives [B, +].
        photoAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.report_del) {
                // A full list has no "add" placeholder, so put it back after removing a photo
                if (photoAdapter!!.data.size == 4 && photoAdapter!!.data[3].type != 1099) {
                    photoAdapter!!.data.removeAt(position)
                    val reportPhoto = ReportPhoto()
                    reportPhoto.type=1099
                    photoAdapter!!.data.add(reportPhoto)
                } else {
                    photoAdapter!!.data.removeAt(position)
                }
                photoAdapter!!.notifyDataSetChanged()

            } else if (view.id == R.id.report_photo_add) {
                // Starts photo capture; the result comes back through the listener registered in
                // onCreate.
                showTakePhotoDialog(1007)
            }
        }
    }

    /**
     * Tapping a reason flips its selected flag and redraws only that row, so any number of reasons
     * can be selected at once.
     */
    fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager=layoutManager
        reasonAdapter = ReasonAdapter(getData())
        recyclerView!!.adapter=reasonAdapter
        reasonAdapter?.setOnItemClickListener{ adapter, view, position ->
            val item = reasonAdapter?.getItem(position)
            item?.selected=!item!!.selected
            reasonAdapter?.notifyItemChanged(position)
        }
    }


    fun setUserdata(userdata: GetUsrCardRsp?) {
        this.userdata = userdata
    }

    fun getUserdata(): GetUsrCardRsp? {
        return userdata
    }

    /**
     * The profile fetch decides the initial block state: eRela == 1 is treated as blocked. On
     * failure the switch keeps the unchecked state that initView set.
     */
    private fun loadData() {
        addObserver(MaiMaiAgent.userProfile(UserSession.getUid(), reportUid).subscribeWith(object : HttpResponseObserver<HttpResponse<GetUsrCardRsp>>() {
            override fun onSuccess(response: HttpResponse<GetUsrCardRsp>) {
                if (response.success) {
                    setUserdata(response.data)
                    isBlack = getUserdata()?.eRela == 1

                    val report_black = findViewById<SettingItemView>(R.id.report_black)
                    val switchBlack: SwitchButton = report_black.getSwitchButton()
                    switchBlack.setChecked(isBlack)
                }
            }

            override fun onFailure(e: BaseException) {
            }

        }))
    }

    private fun initView() {
        headView = findViewById(R.id.report_head)
        recyclerView = findViewById(R.id.recycler_view)
        reportBtn = findViewById(R.id.report_btn)
        reportEdit = findViewById(R.id.report_ed)
        reportCount = findViewById(R.id.report_count)
        reportBlack = findViewById(R.id.report_black)
        reportEdit!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The counter only shows the current length against 100; nothing here trims the
                // text.
                reportCount!!.text = String.format("%s", "${s.toString().length}/100")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })


        // Both types set the same title; any other type keeps whatever title the layout defines.
        if (type == 3) {
            this.headView!!.setTitleText(getString(R.string.report))
        } else if (type == 2) {
            this.headView!!.setTitleText(getString(R.string.report))
        }
        this.reportBlack!!.setSwitch(isBlack)
        // Placeholder listener; onCreate replaces it with the real block/unblock handler.
        this.reportBlack!!.setSwitchListener(View.OnClickListener { })

        reportBtn!!.setOnClickListener { report() }
    }

    /**
     * Missing extras default to 0, so a screen opened by the two-argument navToReport sends 0 for
     * activityId and referenceId.
     */
    private fun initData() {
        if (intent != null) {
            type = intent.getIntExtra("type", 0)
            reportUid = intent.getLongExtra("reportUid", 0L)
            activityId = intent.getLongExtra("activityId", 0L)
            referenceId = intent.getLongExtra("referenceId", 0L)
        }
    }

    /**
     * Reasons are joined with a trailing semicolon after each one, e.g. selecting the first and
     * last gives "<Porn text>;<Spam text>;". The request is never sent when no reason is selected.
     */
    private fun report() {
        photos.clear()
        for (datum in photoAdapter!!.data) {
            if (datum.type != 1099) {
                photos.add(datum.url)
            }
        }
        var size = 0
        val reasonbuilder = StringBuilder()
        for (datum in reasonAdapter!!.data) {
            if (datum.selected){
                reasonbuilder.append(datum.text).append(";")
                size++
            }
        }
        if (size < 1){
            ToastUtils.showToast(R.string.select_reason)
            return
        }
        addObserver(MaiMaiAgent.supportAccusationAccuse(
                this.reportUid,
                this.type,
                reasonbuilder.toString(),
                this.reportEdit!!.text.toString(),
                this.photos,
                activityId,
                referenceId
        ).subscribe({ value ->
            val response = value as HttpResponse<ChangeRoomTypeRsp>
            if (response.success) {
                ToastUtils.showToast(R.string.succeed)
                // Success closes the screen. Code 400 shows the server message; any other
                // failure or error shows a generic failure toast.
                finish()
                return@subscribe
            }
            if (response.code == 400) {
                ToastUtils.showToast(response.message)
            } else {
                ToastUtils.showToast(R.string.failed)
            }

        }, { ToastUtils.showToast(R.string.failed) }))
    }

    /**
     * The given list is copied into a mutable list, which the adapter then owns; item clicks
     * toggle selected on these copies.
     */
    inner class ReasonAdapter(list: List<ReportReason>) :
            BaseQuickAdapter<ReportReason, BaseViewHolder>(R.layout.report_reason, list.toMutableList()) {

        override fun convert(helper: BaseViewHolder, item: ReportReason) {
            helper.setText(R.id.text_reason, item.text)
            val reasonSelected = helper.getViewOrNull<ImageView>(R.id.reason_selected)
            if (item.selected) {
                reasonSelected?.setImageResource(R.drawable.reason_select)
            } else {
                reasonSelected?.setImageResource(R.drawable.reason_unselected)
            }
        }

    }


    /**
     * Add-cell items hide the photo and delete icon and show the add frame. INVISIBLE rather than
     * GONE keeps every cell the same size in the grid.
     */
    inner class PhotoAdapter :
            BaseQuickAdapter<ReportPhoto, BaseViewHolder>(R.layout.report_photo) {

        override fun convert(helper: BaseViewHolder, item: ReportPhoto) {
            val reportPhoto = helper.getViewOrNull<ImageView>(R.id.report_photo)
            val reportPhotoDel = helper.getViewOrNull<ImageView>(R.id.report_del)
            val reportPhotoAdd = helper.getViewOrNull<FrameLayout>(R.id.report_photo_add)
            if ( item.type == 1099){
                reportPhoto?.visibility = View.INVISIBLE
                reportPhotoDel?.visibility = View.INVISIBLE
                reportPhotoAdd?.visibility = View.VISIBLE
            }else{
                reportPhoto?.visibility = View.VISIBLE
                reportPhotoDel?.visibility = View.VISIBLE
                reportPhotoAdd?.visibility = View.INVISIBLE
                // Photo cells load their URL with a corner radius of 5.
                GlideUtils.loadImageWithRadius(this@ReportActivity, reportPhoto,item.url, 5)
            }
        }

    }
}
