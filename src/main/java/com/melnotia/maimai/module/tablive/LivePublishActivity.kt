/*
 * Lets the user compose and publish a live activity: it loads topics and requirements from the
 * server into two lists, tracks the user's picks in `topics` (zero or one) and `reqs` (up to
 * three), and collects a start time, a fans flag and a text. The start time lives in one companion
 * `Calendar` that the date dialog and then the time dialog write into, and that `publish` reads.
 * Both picker fragments call back into their host, so they must be shown from a
 * `LivePublishActivity`. A successful publish closes the screen and posts two bus events.
 */
package com.melnotia.maimai.module.tablive

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.LiveJoinEvent
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityPublish
import com.melnotia.maimai.net.model.live.ActivityRequire
import com.melnotia.maimai.net.model.live.ActivityTopic
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils

import java.util.Calendar

class LivePublishActivity : TakePhotoActivity() {

    /**
     * Created in setupRecyclerView, which runs after initView, so both adapters are null until
     * then; each row's highlight depends on whether its item is in `topics` or `reqs`.
     */
    var reqAdapter: ReqAdapter? = null
    private var topicAdapter: TopicAdapter? = null
    /**
     * The chosen topic. The click handler keeps at most one entry, and publish sends the id of the
     * first one.
     */
    val topics = arrayListOf<ActivityTopic>()
    /**
     * The chosen requirements, capped at three by the click handler. Their ids are sent in the
     * order they were tapped.
     */
    val reqs = arrayListOf<ActivityRequire>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        // The calendar lives in the companion object, so a fresh opening resets it to the current
        // time plus 30 minutes. This runs before initView, so the label shows the same time.
        if (savedInstanceState == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.add(Calendar.MINUTE,30)
        }
        initView()
        setupRecyclerView()
        loadData()
    }

    /**
     * Both lists use the same item layout and react only to taps on its `live_item_publish` view.
     */
    private fun setupRecyclerView() {
        topicAdapter = TopicAdapter() 
        reqAdapter = ReqAdapter()
        topicAdapter?.bindToRecyclerView(findViewById(R.id.topic_recycler_view))
        reqAdapter?.bindToRecyclerView(findViewById(R.id.req_recycler_view))

        topicAdapter?.addChildClickViewIds(R.id.live_item_publish)
        topicAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val topic = adapter.getItem(position) as ActivityTopic
            // Tapping the selected topic deselects it, and tapping another replaces it. The list
            // therefore acts as a single choice that can also be empty.
            if (topics.contains(topic)){
                topics.remove(topic)
            }else{
                topics.clear()
                topics.add(topic)
            }
            // A full refresh is needed so the row that was highlighted before is also redrawn as
            // unselected.
            adapter.notifyDataSetChanged()
        }

        reqAdapter?.addChildClickViewIds(R.id.live_item_publish)
        reqAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val require = adapter.getItem(position) as ActivityRequire
            if (reqs.contains(require)){
                reqs.remove(require)
            }else{
                // A fourth pick is refused with a toast and leaves the list and rows unchanged.
                // Deselecting is never blocked.
                if (reqs.size>=3){
                    ToastUtils.showToast("must <= 3")
                    return@setOnItemChildClickListener
                }
                reqs.add(require)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the rows of both lists with the server config. Old rows are cleared first so a
     * repeated load does not duplicate them, but the selections in `topics` and `reqs` are kept.
     */
    private fun loadData() {
        addObserver(MaiMaiAgent.activityConfig().subscribeWith(object : HttpResponseObserver<HttpResponse<ActivityPublish>>() {
            override fun onSuccess(data: HttpResponse<ActivityPublish>?) {
                topicAdapter?.data?.clear()
                reqAdapter?.data?.clear()
                topicAdapter?.addData(data?.data?.topicList!!)
                reqAdapter?.addData(data?.data?.requireList!!)
            }

            override fun onFailure(e: BaseException?) {
                // `!= true` covers both a null exception and showServerMsg returning false, so the
                // generic toast appears unless a server message was shown.
                if (e?.showServerMsg() != true){
                    ToastUtils.showToast(R.string.failed)
                }
            }

        }))
    }

    private fun initData() {

    }

    /**
     * Whether to notify fans. The call_fans image flips it and swaps its icon to match, and
     * publish sends the value as it is.
     */
    var callFans = false

    private fun initView() {
        findViewById<FrameLayout>(R.id.datetime).setOnClickListener {
            showDatePickerDialog()
        }
        // Shows the calendar's time when the screen opens; onSetDatetime updates the label after
        // later changes.
        findViewById<TextView>(R.id.live_datetime).text = DateTimeUtils.formatShortDateTime(calendar.time)
        findViewById<ImageView>(R.id.call_fans).setOnClickListener {
            if (callFans) {
                callFans = false
                findViewById<ImageView>(R.id.call_fans).setImageResource(R.drawable.call_fans)
            } else {
                callFans = true
                findViewById<ImageView>(R.id.call_fans).setImageResource(R.drawable.call_fans_select)
            }
        }
        findViewById<EditText>(R.id.report_ed).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Counts the characters of the whole text, so 12 typed characters show "12/100".
                findViewById<TextView>(R.id.report_count).text = "${editable.toString().length}/100"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<PowerTextView>(R.id.report_btn).setOnClickListener {
            publish()
        }

    }

    /**
     * A topic is required, but requirements are optional: with none picked, an empty id list is
     * sent.
     */
    private fun publish() {
        if (topics.size < 1){
            ToastUtils.showToast(R.string.please_choose_topic)
            return
        }
        val reqIds = arrayListOf<Int>()
        for (req in reqs){
            reqIds.add(req.requireId)
        }
        // The start time is sent in seconds, and integer division truncates, so 90,500 ms becomes
        // 90. The arguments are topic id, seconds, fans flag, report text and requirement ids.
        addObserver(MaiMaiAgent.activityPublish(
                topics[0].topicId,
                calendar.timeInMillis/1000,
                callFans,
                findViewById<EditText>(R.id.report_ed).text.toString(),
                reqIds
                ).subscribeWith(object : HttpResponseObserver<HttpResponse<String>>(){
            override fun onSuccess(data: HttpResponse<String>?) {
                ToastUtils.showToast(R.string.succeed)
                // The screen is finished before LivePublishEvent and LiveJoinEvent are posted to
                // bus subscribers.
                finish()
                EventBusHelper.postMessage(LivePublishEvent())
                EventBusHelper.postMessage(LiveJoinEvent())

            }

            override fun onFailure(e: BaseException?) {
                // Mirrors loadData: the generic toast is shown only when showServerMsg returns
                // false.
                if (!e?.showServerMsg()!!){
                    ToastUtils.showToast(R.string.failed)
                }
            }

        }))
    }

    /**
     * Each row shows the topic name, with the accent background and white text when the topic is
     * in `topics` and grey otherwise. As an inner class it reads the activity's selection
     * directly.
     */
    inner class TopicAdapter : PTBaseAdapter<ActivityTopic, BaseViewHolder>(R.layout.activity_item_public) {

        override fun convert(helper: BaseViewHolder?, item: ActivityTopic?) {
            convertItem(helper, item)
        }

        protected fun convertItem(helper: BaseViewHolder?, item: ActivityTopic?) {
            helper?.setText(R.id.live_item_publish, item?.topic)
            val re = helper?.getViewOrNull(R.id.live_item_publish) as PowerTextView?
            if (topics.contains(item)){
                re?.bgColor = Color.parseColor("#FF04DEC8")
                re?.setTextColor(Color.parseColor("#FFFFFFFF"))
            }else{
                re?.bgColor = Color.parseColor("#FFF5F5F5")
                re?.setTextColor(Color.parseColor("#FF6C7887"))
            }

        }

    }

    /**
     * Works like TopicAdapter, but for requirements, and checks membership in `reqs`.
     */
    inner class ReqAdapter : PTBaseAdapter<ActivityRequire, BaseViewHolder>(R.layout.activity_item_public) {


        override fun convert(helper: BaseViewHolder?, item: ActivityRequire?) {
            convertItem(helper, item)
        }

        protected fun convertItem(helper: BaseViewHolder?, item: ActivityRequire?) {
            helper?.setText(R.id.live_item_publish, item?.require)
            val re = helper?.getViewOrNull(R.id.live_item_publish) as PowerTextView?
            if (reqs.contains(item)){
                re?.bgColor = Color.parseColor("#FF04DEC8")
                re?.setTextColor(Color.parseColor("#FFFFFFFF"))
            }else{
                re?.bgColor = Color.parseColor("#FFF5F5F5")
                re?.setTextColor(Color.parseColor("#FF6C7887"))
            }

        }
    }

    /**
     * Called only from DatePickerFragment.onDateSet, so choosing a date always leads on to
     * choosing a time.
     */
    fun showTimePickerDialog(){
        TimePickerFragment().show(supportFragmentManager,"timePicker")
    }

    fun showDatePickerDialog(){
        DatePickerFragment().show(supportFragmentManager,"datePicker")
    }

    /**
     * Called by TimePickerFragment once both date and time are written. It uses the same formatter
     * as initView.
     */
    fun onSetDatetime(){
        findViewById<TextView>(R.id.live_datetime).text = DateTimeUtils.formatShortDateTime(calendar.time)
    }

    /**
     * A nested class with no reference to the activity. It reaches the shared state through the
     * companion calendar and its host through `activity`.
     */
    class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        //当TimePickerDialog弹窗点击set时回调方法
        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            calendar.set(Calendar.HOUR_OF_DAY,hourOfDay)
            // These calls leave the date chosen in the date dialog intact, and seconds and
            // milliseconds keep their earlier values.
            calendar.set(Calendar.MINUTE,minute)
            (activity as LivePublishActivity).onSetDatetime()

        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // 以 calendar 的时间作为 picker 的默认值，是否 24 小时制跟随系统设置
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            return TimePickerDialog(activity, this, hour, minute, DateFormat.is24HourFormat(activity))
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    class DatePickerFragment : DialogFragment(),DatePickerDialog.OnDateSetListener {

        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            (activity as LivePublishActivity).showTimePickerDialog()
            // Date picker months are zero-based like Calendar.MONTH, so the value is stored
            // unchanged; March, for example, arrives as 2. Hour and minute keep their earlier
            // values until the time dialog sets them.
            calendar.set(year,month,dayOfMonth)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Opens on the calendar's current date, which onCreate sets to now plus 30 minutes on
            // a fresh launch.
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            return DatePickerDialog(activity!!,this,year,month,day)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    /**
     * Sets a white status bar in light mode, then returns false.
     */
    override fun useImmersionMode(): Boolean {
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.white))
        StatusBarUtils.setLightMode(this, true)
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_live_publish
    }

    companion object {
        // 发布时间，日期和时间选择弹窗共用
        val calendar: Calendar = Calendar.getInstance()

        /**
         * Launches the screen with no extras, so a fresh launch resets the shared calendar in
         * onCreate.
         */
        fun navPublish(context: Context?) {
            val intent = Intent(context, LivePublishActivity::class.java)
            context?.startActivity(intent)
        }

    }

}
