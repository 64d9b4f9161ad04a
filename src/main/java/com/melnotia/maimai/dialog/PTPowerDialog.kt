/*
 * Builds and shows a configurable dialog fragment with a title, content text, up to two buttons,
 * an optional checkbox row and an optional single- or multi-choice list. The fluent setters only
 * store values in fields, and show() hands the fragment to the activity's fragment manager. When
 * the base dialog reaches onActivityCreated, the code finds the views and applies the stored
 * settings. It hides empty parts, lays the buttons out horizontally or vertically by measured text
 * width, and picks a list adapter. It then wires the click listeners. Selection state lives in the
 * adapter's selectPositions list, which item clicks update and which the confirm button or the
 * auto-dismiss path reports to the callbacks.
 */
package com.melnotia.maimai.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Layout
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import java.io.Serializable
import tv.master.common.R

class PTPowerDialog : BaseDialog() {
    /**
     * Set only by builder(); show() takes the fragment manager from it, so dialogs created any
     * other way have nothing to show on.
     */
    private var fragmentActivity: FragmentActivity? = null
    private var titleMsg: CharSequence? = null
    private var showCloseBtn = false
    private var titleTv: TextView? = null
    private var contentMsg: CharSequence? = null
    private var contentTv: TextView? = null
    private var cancelBtnTxt: CharSequence? = null
    private var cancelBtn: PowerTextView? = null
    /**
     * Starts as the shared companion default; cancel(...) replaces the reference only when a
     * non-null ButtonParam is passed.
     */
    private var cancelBtnParam = CancelButtonParam
    private var onCancelClickListener: View.OnClickListener? = null
    private var sureBtnTxt: CharSequence? = null
    private var sureBtn: PowerTextView? = null
    /**
     * Starts as the shared companion default; sure(...) replaces it only when a non-null
     * ButtonParam is passed.
     */
    private var sureBtnParam = SureButtonParam
    private var onSureClickListener: View.OnClickListener? = null
    private var checkBoxMsg: CharSequence? = null
    private var checkBoxEnable = false
    private var checkBox: CheckBox? = null
    private var closeBtn: View? = null
    private var checkBoxTv: TextView? = null

    /* ================================= 背景透明设置 ================================= */
    private var isTransparentEnable = false


    /* ================================= 列表 ================================= */
    private var showItemList: List<CharSequence>? = null
    /**
     * Preselected list positions. multi() and single() append to this list rather than replace it,
     * so repeated calls accumulate entries; initData copies them into the adapter's
     * selectPositions.
     */
    private var defaultSelectList: MutableList<Int> = mutableListOf()

    private var onMultiListener: OnMultiListener? = null
    private var onSingleListener: OnSingleListener? = null
    private var onCheckListener: OnCheckBoxListener? = null
    private var listRecyclerView: RecyclerView? = null
    private var listAdapter: DialogAdapter? = null
    /**
     * True after multi(), false after single(); whichever was called last decides which listener
     * the confirm button and the auto-dismiss path call.
     */
    private var isMultiSelect = false


    /**
     * Read by the canceledOnTouchOutside() override, which the base dialog consults.
     */
    private var cancelTouchOutside = true

    /* ================================= 公开配置接口 ================================= */
    fun title(id: Int): PTPowerDialog {
        // The resource string is resolved at call time, so the text is captured while the builder
        // is being configured.
        return title(ResourceUtils.getString(id))
    }

    fun title(title: CharSequence?): PTPowerDialog {
        this.titleMsg = title
        return this
    }


    fun content(id: Int): PTPowerDialog {
        return content(ResourceUtils.getString(id))
    }

    fun content(content: CharSequence?): PTPowerDialog {
        this.contentMsg = content
        return this
    }


    fun cancel(id: Int): PTPowerDialog {
        return cancel(ResourceUtils.getString(id))
    }

    fun cancel(cancelTxt: CharSequence?): PTPowerDialog {
        // Passing null params keeps whatever cancelBtnParam already holds, the default unless
        // replaced earlier.
        return cancel(cancelTxt, null, null)
    }

    fun cancel(id: Int, onClickListener: View.OnClickListener?): PTPowerDialog {
        return cancel(ResourceUtils.getString(id), onClickListener)
    }

    fun cancel(cancelTxt: CharSequence?, onClickListener: View.OnClickListener?): PTPowerDialog {
        return cancel(cancelTxt, null, onClickListener)
    }

    fun cancel(id: Int, cancelBtnParams: ButtonParam): PTPowerDialog {
        return cancel(ResourceUtils.getString(id), cancelBtnParams, null)
    }

    fun cancel(cancelTxt: CharSequence?, cancelBtnParams: ButtonParam): PTPowerDialog {
        return cancel(cancelTxt, cancelBtnParams, null)
    }

    fun cancel(
        id: Int,
        cancelBtnParams: ButtonParam?,
        onClickListener: View.OnClickListener?
    ): PTPowerDialog {
        return cancel(ResourceUtils.getString(id), cancelBtnParams, onClickListener)
    }

    fun cancel(
        cancelTxt: CharSequence?,
        cancelBtnParams: ButtonParam?,
        onClickListener: View.OnClickListener?
    ): PTPowerDialog {
        this.cancelBtnTxt = cancelTxt
        this.onCancelClickListener = onClickListener
        // The listener is always overwritten, even with null: cancel("No") after cancel("No", l)
        // drops l, while a null param leaves the previous colors.
        cancelBtnParams?.let { this.cancelBtnParam = cancelBtnParams }
        return this
    }


    fun sure(id: Int): PTPowerDialog {
        return sure(ResourceUtils.getString(id))
    }

    /**
     * Takes String rather than CharSequence, unlike cancel, so styled text has to be converted
     * before it is passed here.
     */
    fun sure(sureTxt: String?): PTPowerDialog {
        return sure(sureTxt, null, null)
    }

    fun sure(id: Int, onClickListener: View.OnClickListener?): PTPowerDialog {
        return sure(ResourceUtils.getString(id), onClickListener)
    }

    fun sure(sureTxt: String?, onClickListener: View.OnClickListener?): PTPowerDialog {
        return sure(sureTxt, null, onClickListener)
    }

    fun sure(id: Int, buttonParam: ButtonParam): PTPowerDialog {
        return sure(ResourceUtils.getString(id), buttonParam)
    }

    fun sure(sureTxt: String?, buttonParam: ButtonParam): PTPowerDialog {
        return sure(sureTxt, buttonParam, null)
    }

    fun sure(
        id: Int,
        sureBtnParams: ButtonParam?,
        onClickListener: View.OnClickListener?
    ): PTPowerDialog {
        return sure(ResourceUtils.getString(id), sureBtnParams, onClickListener)
    }

    fun sure(
        sureTxt: String?,
        sureBtnParams: ButtonParam?,
        onClickListener: View.OnClickListener?
    ): PTPowerDialog {
        this.sureBtnTxt = sureTxt
        this.onSureClickListener = onClickListener
        // As with cancel, a null param keeps the previous colors, but the listener is replaced
        // unconditionally.
        sureBtnParams?.let { this.sureBtnParam = sureBtnParams }
        return this
    }


    /* ================================= 列表选项 ================================= */
    fun multi(
        itemList: List<CharSequence>?,
        onMultiListener: OnMultiListener?
    ): PTPowerDialog {
        return multi(itemList, null, onMultiListener)
    }

    fun multi(
        itemList: List<CharSequence>?,
        defaultSelect: List<Int>?,
        onMultiListener: OnMultiListener?
    ): PTPowerDialog {
        // The list is shown only when this is non-null, so multi(null, ...) still sets multi mode
        // but displays no list.
        showItemList = itemList
        isMultiSelect = true
        this.onMultiListener = onMultiListener
        // Example: multi(items, listOf(0, 2), l) leaves defaultSelectList as [0, 2], and rows 0
        // and 2 are drawn checked on first bind.
        defaultSelect?.let { this.defaultSelectList.addAll(defaultSelect) }

        return this
    }

    fun single(
        itemList: List<CharSequence>?,
        onSingleListener: OnSingleListener?
    ): PTPowerDialog {
        return single(itemList, null, onSingleListener)
    }

    fun single(
        itemList: List<CharSequence>?,
        defaultSelect: Int?,
        onSingleListener: OnSingleListener?
    ): PTPowerDialog {
        showItemList = itemList
        isMultiSelect = false
        this.onSingleListener = onSingleListener
        // Example: single(items, 1, l) adds 1, so the second row starts highlighted.
        defaultSelect?.let { this.defaultSelectList.add(defaultSelect) }

        return this
    }



    /* ================================= 底部Checkbox ================================= */

    fun checkBox(id: Int, defaultEnable: Boolean, onCheckBoxListener: OnCheckBoxListener): PTPowerDialog {
        return checkBox(ResourceUtils.getString(id), defaultEnable, onCheckBoxListener)
    }

    /**
     * A null or empty message hides the checkbox row, and the confirm button then skips onCheck.
     */
    fun checkBox(checkBoxMsg: CharSequence?, defaultEnable: Boolean, onCheckBoxListener: OnCheckBoxListener): PTPowerDialog {
        this.checkBoxMsg = checkBoxMsg
        this.checkBoxEnable = defaultEnable
        this.onCheckListener = onCheckBoxListener
        return this
    }

    /* ================================= 外部Control ================================= */

    fun cancelTouchOutside(cancelTouchOutside: Boolean): PTPowerDialog {
        this.cancelTouchOutside = cancelTouchOutside
        return this
    }

    fun cancelable(cancelable: Boolean): PTPowerDialog {
        // Sets the DialogFragment property directly, which governs back-press dismissal.
        this.isCancelable = cancelable
        return this
    }

    fun transparent(isTransparent: Boolean): PTPowerDialog {
        isTransparentEnable = isTransparent
        return this
    }

    fun closeVisible(showCloseBtn: Boolean): PTPowerDialog {
        this.showCloseBtn = showCloseBtn
        return this
    }

    fun dismissListener(dismissListener: DialogInterface.OnDismissListener?): PTPowerDialog {
        // Delegates to the base dialog's setOnDismissListener, so the listener is registered
        // before show().
        setOnDismissListener(dismissListener)
        return this
    }

    /**
     * Fixed dialog width of 290dp in pixels; the 124dp per-button threshold in initData is sized
     * against it.
     */
    override fun getWidth(): Int = ResourceUtils.dpToPx(290F)

    override fun canceledOnTouchOutside(): Boolean = cancelTouchOutside

    override fun isTransparent(): Boolean = isTransparentEnable


    fun show(): PTPowerDialog {
        // Shows with state loss allowed, under TAG.
        showAllowingStateLoss(fragmentActivity?.supportFragmentManager, TAG)
        return this
    }


    /* ================================= DialogInternal ================================= */

    override fun getLayoutId(): Int = R.layout.dialog_ptpower

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: initView must find the views before initData fills them. initData creates
        // listAdapter before initListener attaches the item-click listener to it; in the other
        // order, list taps would never be handled.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Every view lookup is nullable and is used with ?. afterwards, so a view the layout lacks
        // is silently skipped.
        titleTv = findViewById(R.id.tv_dialog_title)
        contentTv = findViewById(R.id.tv_dialog_content)
        listRecyclerView = findViewById(R.id.rcv_dialog_list)
        cancelBtn = findViewById(R.id.btn_dialog_cancel)
        sureBtn = findViewById(R.id.btn_dialog_ok)
        closeBtn = findViewById(R.id.btn_dialog_close)
        checkBox = findViewById(R.id.cb_dialog_box)
        checkBoxTv = findViewById(R.id.tv_dialog_boxmsg)
    }

    private fun initData() {
        /**
         * 处理标题显示
         */
        if (titleMsg.isNullOrEmpty()) {
            titleTv?.visibility = View.GONE
        } else {
            titleTv?.visibility = View.VISIBLE
            titleTv?.text = titleMsg
        }

        /**
         * 处理内容显示
         */
        if (contentMsg.isNullOrEmpty()) {
            contentTv?.visibility = View.GONE
        } else {
            contentTv?.visibility = View.VISIBLE
            contentTv?.text = contentMsg

            // Content colour depends on the title: darker when the content stands alone, lighter
            // grey when it sits under a title.
            if (titleMsg.isNullOrEmpty()) {
                contentTv?.setTextColor(Color.parseColor("#3E4145"))
            } else {
                contentTv?.setTextColor(Color.parseColor("#A8B0BA"))
            }
        }

        /**
         * 处理弹框确认取消按钮
         */
        if (cancelBtnTxt.isNullOrEmpty()) {
            cancelBtn?.visibility = View.GONE
        } else {
            cancelBtn?.visibility = View.VISIBLE
            cancelBtn?.text = cancelBtnTxt
            // Colours come from cancelBtnParam, which is the companion default unless cancel(...)
            // supplied one.
            cancelBtn?.setBgColor(cancelBtnParam.btnBgColor)
            cancelBtn?.setTextColor(cancelBtnParam.textColor)
        }

        if (sureBtnTxt.isNullOrEmpty()) {
            sureBtn?.visibility = View.GONE
        } else {
            sureBtn?.visibility = View.VISIBLE
            sureBtn?.text = sureBtnTxt
            sureBtn?.setBgColor(sureBtnParam.btnBgColor)
            sureBtn?.setTextColor(sureBtnParam.textColor)
        }


        /**
         * 处理底部按钮布局逻辑
         */
        var layout_dialog_btn = findViewById<LinearLayout?>(R.id.layout_dialog_btn)
        // This cast requires the button row's parent to give it LinearLayout params; any other
        // type throws ClassCastException.
        var layoutParams: LinearLayout.LayoutParams? =
            layout_dialog_btn?.layoutParams as LinearLayout.LayoutParams?
        var sureLayoutParams: LinearLayout.LayoutParams? =
            sureBtn?.layoutParams as LinearLayout.LayoutParams?

        if (!cancelBtnTxt.isNullOrEmpty() && !sureBtnTxt.isNullOrEmpty()) {
            // Measures each label's unwrapped width with the paint of the button that will draw
            // it.
            var cancelBtnTxtWidth = Layout.getDesiredWidth(cancelBtnTxt, cancelBtn?.paint);
            var sureBtnTxtWidth = Layout.getDesiredWidth(sureBtnTxt, sureBtn?.paint ?: null);

            // Example: if either label measures over 124dp, the buttons stack full-width with 40dp
            // side margins and 14dp above the confirm button. Otherwise they sit side by side with
            // 14dp row margins and a 14dp gap before the confirm button.
            if (cancelBtnTxtWidth > ResourceUtils.dpToPx(124F)
                || sureBtnTxtWidth > ResourceUtils.dpToPx(124F)
            ) {
                // 文字内容 超过默认BTN宽度， btn竖排显示
                layout_dialog_btn?.orientation = LinearLayout.VERTICAL
                layoutParams?.marginStart = ResourceUtils.dpToPx(40F)
                layoutParams?.marginEnd = ResourceUtils.dpToPx(40F)
                sureBtn?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                cancelBtn?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

                sureLayoutParams?.topMargin = ResourceUtils.dpToPx(14F)
            } else {
                // 两个btn横排显示
                layout_dialog_btn?.orientation = LinearLayout.HORIZONTAL
                layoutParams?.marginStart = ResourceUtils.dpToPx(14F)
                layoutParams?.marginEnd = ResourceUtils.dpToPx(14F)
                sureLayoutParams?.marginStart = ResourceUtils.dpToPx(14F)

            }
        } else {
            // With zero or one button, the row gets wider 55dp side margins so the single button
            // stays narrow.
            layoutParams?.marginStart = ResourceUtils.dpToPx(55F)
            layoutParams?.marginEnd = ResourceUtils.dpToPx(55F)
        }

        // Reassigning the params makes the margin changes take effect.
        layout_dialog_btn?.layoutParams = layoutParams

        /**
         * 配置CheckBox
         */
        val layout_dialog_checkbox = findViewById<View?>(R.id.layout_dialog_checkbox)

        if (checkBoxMsg.isNullOrEmpty()) {
            layout_dialog_checkbox?.visibility = View.GONE
        } else {
            // Applies the default state passed to checkBox() only when the row is visible.
            checkBox?.isChecked = checkBoxEnable
            layout_dialog_checkbox?.visibility = View.VISIBLE
            checkBoxTv?.text = checkBoxMsg

        }


        /**
         * 配置列表显示
         */
        showItemList?.let { list ->
            listRecyclerView?.visibility = View.VISIBLE

            // The adapter follows the buttons, not multi()/single(). With no buttons, the
            // pill-style adapter is used and the button row is hidden, so a tap selects and
            // dismisses. With any button, the checkbox-style adapter is used and the choice is
            // reported on confirm.
            if (cancelBtnTxt.isNullOrEmpty() && sureBtnTxt.isNullOrEmpty()) {
                listAdapter = SingleAdapter()
                layout_dialog_btn?.visibility = View.GONE
            } else {
                listAdapter = MultiAdapter()
            }

            // Both adapters override bindToRecyclerView to add 10dp spacing between rows.
            listAdapter?.bindToRecyclerView(listRecyclerView)
            if (defaultSelectList.size > 0) {
                // The preselection is copied in before the data is set, so the first bind already
                // draws those rows as selected.
                listAdapter?.selectPositions?.addAll(defaultSelectList)
            }
            // The adapter receives its own mutable copy, so the caller's list is not handed to it.
            listAdapter?.setNewInstance(list.toMutableList())
        }
    }

    private fun initListener() {
        cancelBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The caller's listener gets the button view, and the dialog is dismissed even
                // when no listener was set.
                onCancelClickListener?.onClick(cancelBtn)
                dismissAllowingStateLoss()
            }
        })
        sureBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isMultiSelect) {
                    // Reports the adapter's live list in tap order. It may be empty, or null when
                    // no list was configured and listAdapter was never created.
                    onMultiListener?.onSelect(listAdapter?.selectPositions)
                } else {
                    // In single mode the callback fires only if something is selected; index 0 is
                    // the selection because single mode clears the list before adding.
                    if ((listAdapter?.selectPositions?.size ?: 0) >= 1) {
                        onSingleListener?.onSelect(
                            ListUtils.getOrNull(
                                listAdapter?.selectPositions,
                                0
                            )
                        )
                    }
                }
                // The checkbox state is reported only when its row was shown.
                if (!checkBoxMsg.isNullOrEmpty()) {
                    onCheckListener?.onCheck(checkBox?.isChecked)
                }
                // Call order: list callback, checkbox callback, caller's listener, then dismiss.
                onSureClickListener?.onClick(sureBtn)
                dismissAllowingStateLoss()
            }
        })


        // Attached only when a list was configured, since listAdapter is otherwise null.
        listAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (!cancelBtnTxt.isNullOrEmpty() || !sureBtnTxt.isNullOrEmpty()) {
                    //多选
                    if (isMultiSelect) {
                        // Toggles membership. On MutableList<Int>, remove(position) removes the
                        // value, not an index. Example: [2] with a tap on 2 becomes [], then a tap
                        // on 5 gives [5]; only the tapped row is redrawn.
                        if (listAdapter?.selectPositions?.contains(position) == true) {
                            listAdapter?.selectPositions?.remove(position)
                        } else {
                            listAdapter?.selectPositions?.add(position)
                        }
                        listAdapter?.notifyItemChanged(position)
                    } else {//单选
                        // Clearing and then adding keeps at most one entry; a full refresh is
                        // needed so the previously highlighted row is redrawn too.
                        listAdapter?.selectPositions?.clear()
                        listAdapter?.selectPositions?.add(position)
                        listAdapter?.notifyDataSetChanged()
                    }
                } else { //自动单选，选中后直接消失
                    // Same single-selection update as above, used when there are no buttons and a
                    // tap both selects and closes.
                    listAdapter?.selectPositions?.clear()
                    listAdapter?.selectPositions?.add(position)
                    listAdapter?.notifyDataSetChanged()

                    // The callback and dismiss are posted so the selection redraw from
                    // notifyDataSetChanged can run first. If multi() configured the dialog,
                    // onMultiListener gets the tapped position as a one-item list; otherwise
                    // onSingleListener gets it.
                    listRecyclerView?.post(object : Runnable {
                        override fun run() {
                            if (isMultiSelect) {
                                onMultiListener?.onSelect(listOf(position))
                            } else {
                                onSingleListener?.onSelect(position)
                            }
                            dismissAllowingStateLoss()
                        }
                    })
                }
            }
        })

        closeBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })

    }


    /**
     * Holds colour ints for a button background and its label; being Serializable lets it be
     * stored in a Bundle.
     */
    class ButtonParam(
        var btnBgColor: Int = 0,
        var textColor: Int = 0
    ) : Serializable


    interface OnMultiListener {
        /**
         * @param list 选择下标列表
         */
        fun onSelect(list: List<Int>?)
    }

    interface OnSingleListener {
        /**
         * @param position 单个选择下标
         */
        fun onSelect(position: Int?)
    }

    fun interface OnCheckBoxListener {
        /**
         * @param onCheck CheckBox当前选中状态
         */
        fun onCheck(onCheck: Boolean?)
    }


    abstract class DialogAdapter(layoutResId: Int) :
        PTBaseAdapter<CharSequence, BaseViewHolder>(layoutResId) {
        /**
         * Positions in adapter coordinates, shared by the dialog's click handlers and each
         * adapter's convert.
         */
        var selectPositions: MutableList<Int> = mutableListOf()
    }

    inner class SingleAdapter : DialogAdapter(R.layout.dialog_ptpower_item_single) {

        override fun bindToRecyclerView(recyclerView: RecyclerView?) {
            super.bindToRecyclerView(recyclerView)
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // The first row gets no top offset, so the 10dp appears only between rows.
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = ResourceUtils.dpToPx(10F)
                    }
                }
            })
        }

        override fun convert(holder: BaseViewHolder?, item: CharSequence?) {
            super.convert(holder, item)

            // adapterPosition is read at bind time; a null holder gives a null position, which
            // contains() never matches.
            val position = holder?.adapterPosition
            val tv_item_list_name = holder?.getViewOrNull<PowerTextView>(R.id.tv_item_list_name)
            tv_item_list_name?.text = item

            // Selected rows reuse the confirm button's cyan, and unselected rows reuse the cancel
            // button's grey colours.
            if (selectPositions.contains(position)) {
                tv_item_list_name?.setBgColor(Color.parseColor("#10E1E6"))
                tv_item_list_name?.setTextColor(ResourceUtils.getColor(R.color.white))
            } else {
                tv_item_list_name?.setBgColor(Color.parseColor("#E9EAF0"))
                tv_item_list_name?.setTextColor(Color.parseColor("#858C94"))
            }
        }
    }

    inner class MultiAdapter : DialogAdapter(R.layout.dialog_ptpower_item_multi) {
        override fun bindToRecyclerView(recyclerView: RecyclerView?) {
            super.bindToRecyclerView(recyclerView)
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Same rule as the single adapter: a 10dp gap above every row except the
                    // first.
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = ResourceUtils.dpToPx(10F)
                    }
                }
            })
        }

        override fun convert(holder: BaseViewHolder?, item: CharSequence?) {
            super.convert(holder, item)
            val position = holder?.adapterPosition
            val tv_item_list_name = holder?.getViewOrNull<TextView>(R.id.tv_item_list_name)
            val cb_item_checkbox = holder?.getViewOrNull<CheckBox>(R.id.cb_item_checkbox)

            tv_item_list_name?.text = item
            // The checkbox only mirrors selectPositions; the dialog's item-click listener, not the
            // checkbox, changes the selection.
            cb_item_checkbox?.isChecked = selectPositions.contains(position)
        }
    }

    companion object {
        private const val TAG = "PTPowerDialog"

        /**
         * Shared default colour pairs, referenced by every dialog that does not pass its own
         * ButtonParam.
         */
        val SureButtonParam =
            ButtonParam(
                Color.parseColor("#10E1E6"),
                Color.parseColor("#ffffff")
            )

        val CancelButtonParam =
            ButtonParam(
                Color.parseColor("#E9EAF0"),
                Color.parseColor("#858C94")
            )

        /**
         * Each call creates a fresh dialog, so configuration never carries over between dialogs,
         * and it is the only place fragmentActivity is set.
         */
        fun builder(fragmentActivity: FragmentActivity?): PTPowerDialog {
            val ptPowerDialog = PTPowerDialog()
            ptPowerDialog.fragmentActivity = fragmentActivity
            return ptPowerDialog
        }
    }
}
