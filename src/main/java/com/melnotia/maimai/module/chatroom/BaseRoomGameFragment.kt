/*
 * Base for game fragments shown inside a RoomTopLayout. The fragment registers as that layout's
 * intercept listener while its view exists. interceptTouch consumes any touch whose screen
 * position falls outside the game's visible area, and calls onClickOutSide so the subclass can
 * close the game.
 */
package com.melnotia.maimai.module.chatroom

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.ui.widget.RoomTopLayout

/**
 * @Description:   游戏Fragment基类。主要是允许本游戏在点击在本游戏外部区域时候拦截，退出本游戏Fragment
 */
public abstract class BaseRoomGameFragment : BaseFragment(), RoomTopLayout.InterceptListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Making the root clickable lets it consume taps inside the game area.
        view.isClickable = true
        if (view.parent is RoomTopLayout) {
            (view.parent as RoomTopLayout).addInterceptListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (view?.parent is RoomTopLayout) {
            (view?.parent as RoomTopLayout).removeInterceptListener(this)
        }
    }

    abstract fun onClickOutSide()

    override fun interceptTouch(event: MotionEvent?): Boolean {
        //点击在游戏外侧，退出游戏
        val x = event?.rawX?.toInt()
        val y = event?.rawY?.toInt()

        var rect = Rect()
        onClickView()?.getGlobalVisibleRect(rect)
        // An empty rect, as when the view is not visible on screen, never counts as outside, so
        // the touch is not consumed.
        return if (x != null && y != null && !rect.isEmpty && !rect.contains(x, y)) {
            onClickOutSide()
            true
        } else {
            false
        }
    }

    open fun onClickView(): View? {
        return view
    }


}
