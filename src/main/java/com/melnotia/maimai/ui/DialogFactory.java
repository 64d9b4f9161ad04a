/*
 * Holds shared style callbacks and factory methods for dialogs from the circledialog package. Each
 * style is an anonymous implementation whose ʻ method fills a params object with a dimension from
 * the app's resources and a colour parsed from a hex string. Each factory creates a new
 * com.mylhyl.circledialog.u2bc_2.u2bb_2 on the given activity, chains a fixed mix of these styles
 * and returns the chained result. The style objects are static and shared by every dialog that
 * uses them.
 */
package com.melnotia.maimai.ui;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.params.InputParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.mylhyl.circledialog.u2bb.u2bb_2;
import com.mylhyl.circledialog.u2bb.u2bc_2;
import com.mylhyl.circledialog.u2bb.u2bd;
import com.mylhyl.circledialog.u2bb.u2be;
import com.mylhyl.circledialog.u2bb.u2c6;
import com.mylhyl.circledialog.u2bb.u2c8;
import com.melnotia.maimai.base.BaseApplication;

import tv.master.common.R;

public class DialogFactory {
    /**
     * Resources are looked up each time ʻ runs, not when the class loads.
     */
    public static u2be itemsPrimaryStyle = new u2be() {

        @Override
        public void ʻ(ItemsParams params) {
            params.ˉ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16);
            params.ˈ = Color.parseColor("#3774ff");
        }
    };

    /**
     * Same as itemsPrimaryStyle except for the colour string.
     */
    public static u2be itemsDangerStyle = new u2be() {

        @Override
        public void ʻ(ItemsParams params) {
            params.ˉ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16);
            params.ˈ = Color.parseColor("#ff3a3a");
        }
    };

    public static u2c8 titlePrimaryStyle = new u2c8() {

        @Override
        public void ʻ(TitleParams params) {
            params.ʽ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16);
            params.ʾ = Color.parseColor("#3774ff");
        }
    };

    /**
     * Uses the dp14 dimension, where the other title and item styles use dp16.
     */
    public static u2c8 titleSecondaryStyle = new u2c8() {

        @Override
        public void ʻ(TitleParams params) {
            params.ʽ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp14);
            params.ʾ = Color.parseColor("#828282");
        }
    };

    public static u2bb_2 buttonCancelStyle = new u2bb_2() {

        @Override
        public void ʻ(ButtonParams params) {
            params.ˆ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16);
            params.ʿ = Color.parseColor("#666666");
        }
    };

    /**
     * buttonPrimaryStyle and buttonAccentStyle differ only in the case of the hex digits, which
     * parseColor ignores, so they give the same colour.
     */
    public static u2bb_2 buttonPrimaryStyle = new u2bb_2() {

        @Override
        public void ʻ(ButtonParams params) {
            params.ˆ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16);
            params.ʿ = Color.parseColor("#3774FF");
        }
    };

    public static u2bb_2 buttonAccentStyle = new u2bb_2() {

        @Override
        public void ʻ(ButtonParams params) {
            params.ˆ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16);
            params.ʿ = Color.parseColor("#3774ff");
        }
    };

    public static u2c6 textStyle = new u2c6() {


        @Override
        public void ʻ(TextParams params) {
            // A new four-int array is made on every call, so dialogs never share one array.
            params.ʻ = new int[]{50, 0, 50, 60};
            params.ˆ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp15);
            params.ʿ = Color.parseColor("#212121");
        }
    };

    /**
     * 底部弹出窗口
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showBottomDialog(FragmentActivity activity) {
        // Differs from the other pickers by using buttonPrimaryStyle and a DialogParams callback
        // that assigns R.style.DialogBottomShow.
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(true)
                .ʼ(true)
                .ʻ(itemsPrimaryStyle)
                .ʼ(buttonPrimaryStyle)
                .ʻ(new u2bc_2() {

                    @Override
                    public void ʻ(DialogParams params) {
                        params.ˈ = R.style.DialogBottomShow;
                    }
                })
                ;
    }

    /**
     * 中间弹出窗口
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showCenterDialog(FragmentActivity activity) {
        // Same chain as showBasicDialog plus a DialogParams callback that changes nothing.
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(true)
                .ʼ(true)
                .ʻ(itemsPrimaryStyle)
                .ʼ(buttonCancelStyle)
                .ʻ(new u2bc_2() {

                    @Override
                    public void ʻ(DialogParams params) {
                    }
                });
    }

    /**
     * 基本样式，居中
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showBasicDialog(FragmentActivity activity) {
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(true)
                .ʼ(true)
                .ʻ(itemsPrimaryStyle)
                .ʼ(buttonCancelStyle);
    }

    /**
     * 危险操作样式，选项为红色
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showDangerDialog(FragmentActivity activity) {
        // Same as showBasicDialog but with itemsDangerStyle.
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(true)
                .ʼ(true)
                .ʻ(itemsDangerStyle)
                .ʼ(buttonCancelStyle);
    }

    /**
     * 输入对话框
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showInputDialog(FragmentActivity activity) {
        // Passes false to the first boolean call where the other pickers pass true, fills the
        // input params inline and applies both buttonCancelStyle and buttonAccentStyle.
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(false)
                .ʼ(true)
                .ʻ(new u2bd() {

                    @Override
                    public void ʻ(InputParams params) {
                        params.ʿ = R.color.transparent;
                        params.ˋ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp15);
                        params.ˎ = Color.parseColor("#212121");
                        params.ʾ = Color.parseColor("#666666");
                    }
                })
                .ʼ(buttonCancelStyle)
                .ʻ(buttonAccentStyle);
    }

    /**
     * 确定框，一个按钮
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showConfirmDialog(FragmentActivity activity) {
        // Passes the confirm string with a null View.OnClickListener. Its inline text callback
        // differs from textStyle only in the second array value, 80 instead of 0.
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(BaseApplication.getStringRes(R.string.confirm), (View.OnClickListener) null)
                .ʻ(new u2c6() {

                    @Override
                    public void ʻ(TextParams params) {
                        params.ʻ = new int[]{50, 80, 50, 60};
                        params.ˆ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp15);
                        params.ʿ = Color.parseColor("#212121");
                    }
                })
                .ʻ(buttonAccentStyle);
    }

    /**
     * 文本框，只有一个按钮，无标题
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showConfirmOnlyDialog(FragmentActivity activity) {
        // Same as showConfirmDialog but with the shared textStyle, whose second array value is 0.
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(BaseApplication.getStringRes(R.string.confirm), (View.OnClickListener) null)
                .ʻ(textStyle)
                .ʻ(buttonAccentStyle);
    }

    /**
     * 文本框，无标题
     */
    public static com.mylhyl.circledialog.u2bc_2.u2bb_2 showTextDialog(FragmentActivity activity) {
        // Its text callback matches showConfirmDialog's except for the colour string. It has no
        // confirm string and adds buttonCancelStyle through ʼ.
        return new com.mylhyl.circledialog.u2bc_2.u2bb_2(activity)
                .ʻ(new u2c6() {


                    @Override
                    public void ʻ(TextParams params) {
                        params.ʻ = new int[]{50, 80, 50, 60};
                        params.ˆ = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp15);
                        params.ʿ = Color.parseColor("#222222");
                    }
                })
                .ʻ(buttonAccentStyle)
                .ʼ(buttonCancelStyle);
    }

}
