/*
 * Shows a bottom-anchored, full-width dialog with a four-column grid of room games; tapping one
 * launches that game's component, logs a first-time event for some types, then closes the dialog.
 * The companion show() either pushes new data into a visible instance through setGameData or
 * creates a new one whose games and rotate type travel in its arguments. onCreate copies those
 * arguments into fields, and onActivityCreated builds the adapter in initData before setGameData
 * fills it, then styles the window. The adapter rotates the icon of the item whose type equals
 * mRotateType. RoomGame is a Parcelable whose type constructor picks a name and icon, and whose
 * parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.GoldDrawFragment
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.baijia.BJFragment
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.browser.BigWinnerComponentUtils
import com.melnotia.maimai.browser.CarComponentUtils
import com.melnotia.maimai.browser.ComponentLauncher
import com.melnotia.maimai.browser.DiceComponentUtils
import com.melnotia.maimai.browser.LuckyNumberComponentUtils
import com.melnotia.maimai.browser.LudoComponentUtils
import com.melnotia.maimai.browser.RedPackageComponentUtils
import com.melnotia.maimai.browser.VegetableComponentUtils
import com.melnotia.maimai.browser.VoteComponentUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.utils.ViewAnimationUtils

class RoomGameDialog : BaseDialogFragment() {

    /**
     * Stays null until initData runs, so a setGameData call made earlier only stores the rotate
     * type and shows no items.
     */
    private var adapter: PTBaseAdapter<RoomGame, BaseViewHolder>? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Type whose grid icon is animated; null matches no item, because an Int type is never equal
     * to null.
     */
    private var mRotateType: Int? = null
    /**
     * Read only once, in onActivityCreated; later updates from show() go straight to the adapter
     * and do not change this field.
     */
    private var mGames: ArrayList<RoomGame>? = null

    companion object {
        private const val TAG = "RoomGameDialog"
        private const val KEY_GAMES = "games"
        private const val KEY_ROTATE_TYPE = "rotateType"

        /**
         * Does nothing for a null manager. An instance is reused only when it is found under TAG
         * and is visible; otherwise a new dialog is created, even if a hidden one still holds the
         * tag.
         */
        fun show(fragmentManager: FragmentManager?, roomGames: ArrayList<RoomGame>, rotateType: Int) {
            if (fragmentManager == null) {
                return
            }
            val dialog = fragmentManager.findFragmentByTag(TAG)
            if (dialog is RoomGameDialog && dialog.isVisible) {
                dialog.setGameData(roomGames, rotateType)
            } else {
                RoomGameDialog().also {
                    val args = Bundle()
                    args.putParcelableArrayList(KEY_GAMES, roomGames)
                    args.putInt(KEY_ROTATE_TYPE, rotateType)
                    it.arguments = args
                    // Shown under TAG, so the next show() call can find this instance with
                    // findFragmentByTag.
                    it.showAllowingStateLoss(fragmentManager, TAG)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key checks matter because getInt returns 0 for a missing key; without them
        // mRotateType would become 0 rather than staying null.
        if (arguments != null && arguments!!.containsKey(KEY_GAMES)) {
            mGames = arguments?.getParcelableArrayList(KEY_GAMES)
        }
        if (arguments != null && arguments!!.containsKey(KEY_ROTATE_TYPE)) {
            mRotateType = arguments?.getInt(KEY_ROTATE_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_room_game, container, false)
    }

    /**
     * initData must run before setGameData, since setGameData hands the list to the adapter and a
     * null adapter would drop it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        setGameData(mGames, mRotateType)
        initWindow()
    }

    /**
     * Styles the dialog window: transparent background, no dimming behind it, slide animation from
     * the DialogBottomShow style, pinned to the bottom at full width and content height.
     */
    private fun initWindow() {
        val window = dialog?.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes
        params?.windowAnimations = R.style.DialogBottomShow
        params?.dimAmount = 0f
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The attributes are edited on a copy and only take effect when they are assigned back
        // here.
        window?.attributes = params
    }

    private fun initData() {
        recyclerView = findViewById(R.id.rcv_room_game) as RecyclerView?
        recyclerView?.layoutManager = GridLayoutManager(context, 4)

        // Binds each RoomGame into item_dialog_room_game by setting its icon from drawableId and
        // its label from name.
        adapter = object : PTBaseAdapter<RoomGame, BaseViewHolder>(R.layout.item_dialog_room_game) {
            override fun convert(holder: BaseViewHolder?, item: RoomGame?) {
                super.convert(holder, item)
                val icon = holder?.getViewOrNull<ImageView>(R.id.iv_bottom_game_icon)
                val tv = holder?.getViewOrNull<TextView>(R.id.tv_bottom_game_name)
                icon?.setImageResource(item?.drawableId!!)
                tv?.text = item?.name
                // Example: if show() passed rotateType 7 (TYPE_DICE), only the dice tile's icon
                // goes through rotateView; the rest stay still.
                if (item?.type == mRotateType) {
                    ViewAnimationUtils.rotateView(icon, 5)
                }
            }
        }
        adapter?.bindToRecyclerView(recyclerView)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Looks the item up in the dialog's own adapter field rather than the listener's
                // adapter parameter; a type with no branch launches nothing.
                when(this@RoomGameDialog.adapter?.getItem(position)?.type) {
                    // Only the lottery, tarot, roulette, PK and red package branches record a
                    // FirstTimeTracker event.
                    RoomGame.TYPE_LOTTERY -> {
                        // 老虎机
                        ComponentLauncher.toggleLottery(activity, 0)
                        FirstTimeTracker.trackFirstEvent("Click_Dreamvoice")
                    }
                    RoomGame.TYPE_TAROT -> {
                        // 塔罗牌
                        ComponentLauncher.toggleTarot()
                        FirstTimeTracker.trackFirstEvent("Click_Tarot")
                    }
                    RoomGame.TYPE_ROULETTE -> {
                        // 大转盘游戏
                        ComponentLauncher.openRoulette()
                        FirstTimeTracker.trackFirstEvent("Click_Luckywheel")
                    }
                    RoomGame.TYPE_PK -> {
                        // PK广场
                        ComponentLauncher.openPkSquare(activity, 0)
                        FirstTimeTracker.trackFirstEvent("Click_Pk")
                    }
                    RoomGame.TYPE_REDPACKAGE -> {
                        RedPackageComponentUtils.createRedPackage()
                        FirstTimeTracker.trackFirstEvent("Click_LuckyGold_Send")
                    }
                    RoomGame.TYPE_DICE -> {
                        DiceComponentUtils.openDice()
                    }
                    RoomGame.TYPE_VOTE -> {
                        VoteComponentUtils.openVote()
                    }
                    RoomGame.TYPE_VEGETABLE -> {
                        VegetableComponentUtils.openVegetable()
                    }
                    RoomGame.TYPE_CAR -> {
                        CarComponentUtils.openCar()
                    }
                    RoomGame.TYPE_GOLD_DRAW -> {
                        // Gold draw and BJ open as separate fragments on the activity's fragment
                        // manager, not on this dialog's child manager, so they can outlive this
                        // dialog, which is dismissed right after.
                        GoldDrawFragment.newInstance().showAllowingStateLoss(
                            this@RoomGameDialog.activity?.supportFragmentManager, "GoldDrawFragment")
                    }
                    RoomGame.TYPE_LUKY_NUMBER -> {
                        LuckyNumberComponentUtils.openLuckyNumber()
                    }
                    RoomGame.TYPE_BIG_WINNER -> {
                        BigWinnerComponentUtils.openBigWinner()
                    }
                    RoomGame.TYPE_BJ -> {
                        BJFragment.newInstance().showAllowingStateLoss(
                            this@RoomGameDialog.activity?.supportFragmentManager, "BJFragment")
                    }
                    RoomGame.TYPE_LUDO -> {
                        LudoComponentUtils.openLudo()
                    }
                }
                // Runs for every tap, including types with no matching branch, so the grid always
                // closes after a selection.
                dismissAllowingStateLoss()
            }

        })
    }

    /**
     * The rotate type is stored before the list is replaced, so the rows bound by setNewInstance
     * already compare against the new value.
     */
    fun setGameData(games: ArrayList<RoomGame>?, rotateType: Int?) {
        this.mRotateType = rotateType
        adapter?.setNewInstance(games)
    }

    /**
     * One grid entry: a numeric type code plus the display name and drawable resolved from it.
     */
    class RoomGame: Parcelable {
        companion object {
            const val TYPE_LOTTERY = 2
            const val TYPE_TAROT = 3
            const val TYPE_ROULETTE = 4
            const val TYPE_PK = 5
            const val TYPE_REDPACKAGE = 6
            const val TYPE_DICE = 7 //骰子
            const val TYPE_VOTE = 8 //投票
            const val TYPE_VEGETABLE = 9 //蔬菜
            const val TYPE_CAR = 10  //赛车
            const val TYPE_GOLD_DRAW = 11  //金币抽奖
            const val TYPE_LUKY_NUMBER = 12  //LuckyNumber
            const val TYPE_BIG_WINNER = 13  //BigWinner
            const val TYPE_BJ = 14  //BJ
            const val TYPE_LUDO = 15  //LUDO

            @JvmField
            val CREATOR = object : Parcelable.Creator<RoomGame> {
                override fun createFromParcel(parcel: Parcel): RoomGame {
                    return RoomGame(parcel)
                }

                override fun newArray(size: Int): Array<RoomGame?> {
                    return arrayOfNulls(size)
                }
            }
        }

        var drawableId: Int
        var name: String?
        var type: Int

        /**
         * Fills name and icon from the type code; an unlisted type keeps the empty name and
         * drawableId 0.
         */
        constructor(type: Int) {
            this.type = type
            this.name = ""
            this.drawableId = 0

            when (type) {
                TYPE_LOTTERY -> {
                    this.name = ResourceUtils.getString(R.string.room_lottery)
                    this.drawableId = R.drawable.laohuji
                }
                TYPE_TAROT -> {
                    this.name = ResourceUtils.getString(R.string.room_tarot)
                    this.drawableId = R.drawable.ic_room_tarot
                }
                TYPE_ROULETTE -> {
                    this.name = ResourceUtils.getString(R.string.room_roulette)
                    this.drawableId = R.drawable.ic_room_roulette
                }
                TYPE_PK -> {
                    this.name = ResourceUtils.getString(R.string.pk)
                    this.drawableId = R.drawable.pkicon
                }
                TYPE_REDPACKAGE -> {
                    this.name = ResourceUtils.getString(R.string.redpack_luckygolds)
                    this.drawableId = R.drawable.ic_room_game_redpackage
                }
                TYPE_DICE -> {
                    this.name = ResourceUtils.getString(R.string.dice)
                    this.drawableId = R.drawable.ic_room_game_dice
                }
                TYPE_VOTE -> {
                    this.name = ResourceUtils.getString(R.string.vote)
                    this.drawableId = R.drawable.ic_room_game_vote
                }
                TYPE_VEGETABLE -> {
                    this.name = ResourceUtils.getString(R.string.lucky_foods)
                    this.drawableId = R.drawable.ic_room_game_vegetable
                }
                TYPE_CAR -> {
                    this.name = ResourceUtils.getString(R.string.racing)
                    this.drawableId = R.drawable.saiche
                }
                TYPE_GOLD_DRAW -> {
                    this.name = ResourceUtils.getString(R.string.gold_draw)
                    this.drawableId = R.drawable.ic_wheel
                }
                TYPE_LUKY_NUMBER -> {
                    this.name = ResourceUtils.getString(R.string.lucky_number)
                    this.drawableId = R.drawable.ic_room_game_luckynumber
                }
                TYPE_BIG_WINNER -> {
                    this.name = ResourceUtils.getString(R.string.bigwin_finalwinner)
                    this.drawableId = R.drawable.ic_room_game_bigwinner
                }
                TYPE_BJ -> {
                    this.name = ResourceUtils.getString(R.string.Baccarat)
                    this.drawableId = R.drawable.bj_icon
                }
                TYPE_LUDO -> {
                    this.name = ResourceUtils.getString(R.string.ludo)
                    this.drawableId = R.drawable.ic_room_game_ludo
                }
            }
        }

        /**
         * First resolves name and icon from the type, then overwrites both with the parceled
         * values, so the receiver keeps the sender's text and resource id. The reads must stay in
         * the order writeToParcel writes: type, name, drawableId.
         */
        constructor(parcel: Parcel) : this(parcel.readInt()) {
            name = parcel.readString()
            drawableId = parcel.readInt()
        }

        /**
         * 0 means the parcel holds no file descriptors or other special objects.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order here must match the reads in the parcel constructor; changing one
         * without the other shifts every field.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeInt(type)
            dest?.writeString(name)
            dest?.writeInt(drawableId)
        }
    }
}
