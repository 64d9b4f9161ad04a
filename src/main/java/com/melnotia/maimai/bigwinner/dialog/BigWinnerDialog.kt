/*
 * Shows the big-winner game as a bottom panel of eight seats above a swappable content area. Seats
 * are drawn from BigWinnerManager's game info, and StateNotify pushes redraw them. While a round's
 * result is showing, the seats are not redrawn and the newest game is held in pendingGame instead.
 * A RoundNotify swaps in GameResultFragment for the top earner and plays each seated player's
 * result one after another. When that fragment's finish animation ends, the held game is applied,
 * the seats are redrawn and GameNormalFragment returns.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.animation.Animator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.GridLayout
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.bigwinner.BigWinnerManager
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.BigWinnerGame
import com.melnotia.maimai.bigwinner.bean.GameResult
import com.melnotia.maimai.bigwinner.fragment.GameNormalFragment
import com.melnotia.maimai.bigwinner.fragment.GameResultFragment
import com.melnotia.maimai.bigwinner.notify.RoundNotify
import com.melnotia.maimai.bigwinner.notify.StateNotify
import com.melnotia.maimai.bigwinner.widget.SeatView
import com.melnotia.maimai.utils.SimpleAnimatorListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The big-winner panel: the seats of the current game, the join/start/exit buttons
 * (GameNormalFragment) and, after a round is drawn, each seat's result followed by the round's
 * summary (GameResultFragment).
 */
class BigWinnerDialog : BaseDialog() {

    companion object {
        private const val TAG = "BigWinnerDialog"
        /**
         * Players beyond the eighth get no seat.
         */
        private const val SEAT_COUNT = 8
        /**
         * The gap between the start of one seat's result and the start of the next.
         */
        private const val RESULT_STEP_MILLIS = 600L

        fun show(fragmentManager: FragmentManager?): BaseDialog? {
            if (fragmentManager == null) {
                return null
            }
            // Any dialog already shown under this tag is dismissed first, so a second call
            // replaces it rather than stacking two panels.
            val old = fragmentManager.findFragmentByTag(TAG)
            if (old is BigWinnerDialog) {
                old.dismissAllowingStateLoss()
            }
            val dialog = BigWinnerDialog()
            dialog.showAllowingStateLoss(fragmentManager, TAG)
            return dialog
        }
    }

    private val seats = ArrayList<SeatView>()

    /** The game as pushed while a round's result shows; it applies once the result is over. */
    private var pendingGame: BigWinnerGame? = null

    override fun getLayoutId(): Int = R.layout.bigwin_dialog

    override fun bindMessages(): Boolean = true

    override fun setupLayoutParams(params: WindowManager.LayoutParams) {
        // Anchors the panel to the bottom of the screen; the width stays match parent, as set by
        // BaseDialog.
        params.gravity = Gravity.BOTTOM
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val grid = view.findViewById<GridLayout>(R.id.layout_bigwin_seats)
        // A seat's index equals the index of the player it shows, which both updateSeats and
        // onRoundNotify rely on.
        for (index in 0 until SEAT_COUNT) {
            val seat = SeatView(view.context, index)
            seats.add(seat)
            grid?.addView(seat)
        }
        view.findViewById<View>(R.id.btn_bigwin_rank)?.setOnClickListener { RankDialog.show(childFragmentManager) }
        view.findViewById<View>(R.id.btn_bigwin_record)?.setOnClickListener { RecordDialog.show(childFragmentManager) }
        updateSeats(false)
        showNormal()
    }

    private fun showNormal() {
        setFragment(GameNormalFragment::class.java, R.id.layout_bigwin_content, "GameNormalFragment")
    }

    /**
     * Seats follow the current game's players in order; the rest are empty.
     */
    private fun updateSeats(withAnim: Boolean) {
        val players = BigWinnerManager.instance.gameInfo?.players
        for ((index, seat) in seats.withIndex()) {
            // With 3 players, seats 0 to 2 are filled and seats 3 to 7 get null; a null players
            // list empties all eight seats.
            seat.setUser(players?.getOrNull(index), withAnim)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStateNotify(stateNotify: StateNotify) {
        // While a result shows, the seats stay as they are. A push with a null game is then
        // dropped, and only the newest non-null game is kept.
        if (!BigWinnerManager.instance.isShowIngResult) {
            updateSeats(true)
        } else if (stateNotify.game != null) {
            pendingGame = stateNotify.game
        }
    }

    /**
     * Each seated player's result shows in turn; the last one ends the sequence, then the summary
     * runs and the panel goes back to the game.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoundNotify(roundNotify: RoundNotify) {
        val results = roundNotify.results ?: return
        if (results.isEmpty()) {
            return
        }
        // The largest amount wins; on a tie, maxByOrNull keeps the first such result in list
        // order.
        val winner: GameResult? = results.maxByOrNull { it.amount }
        val fragment = setFragment(
            GameResultFragment::class.java, R.id.layout_bigwin_content, "GameResultFragment",
            GameResultFragment.getBundle(winner)
        ) as GameResultFragment?
        fragment?.finishListener = object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                BigWinnerManager.instance.isShowIngResult = false
                // The held game replaces the manager's game info before the seats are redrawn from
                // it.
                pendingGame?.let { BigWinnerManager.instance.gameInfo = it }
                pendingGame = null
                // If the dialog was closed during the result, view work is skipped, but the flag
                // and game info are still updated.
                if (isAdded) {
                    updateSeats(false)
                    showNormal()
                }
            }
        }
        val players = BigWinnerManager.instance.gameInfo?.players
        var step = 0
        var lastSeat: SeatView? = null
        for ((index, seat) in seats.withIndex()) {
            // Seats with no player, or whose player has no result, are skipped without using a
            // step. With results for seats 0, 1 and 3, the delays are 0, 600 and 1200 ms.
            val player = players?.getOrNull(index) ?: continue
            val result = results.firstOrNull { it.uid == player.uid } ?: continue
            seat.startResultAnim(result, step * RESULT_STEP_MILLIS)
            lastSeat = seat
            step++
        }
        // startResultAnim clears the flag, so the last seat is marked afterwards
        lastSeat?.isLast = true
    }
}
