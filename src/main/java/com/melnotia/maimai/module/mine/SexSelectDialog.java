/*
 * Shows a centred dialog with two tappable sex rows and a confirm button. Tapping a row highlights
 * its icon and label, greys out the other pair and stores a code in selectedSex. Confirm sends a
 * gender UpdateUserinfoEvent carrying that code. The dialog closes only when an
 * UpdateUserinfoSuccessEvent arrives; a failure event just hides the progress indicator and leaves
 * the choice open for another try.
 */
package com.melnotia.maimai.module.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SexSelectDialog extends BaseDialogFragment {
    PowerTextView confirmButton;

    /**
     * Holds 0 until a row is tapped. Tapping the ll_sex_male row sets it to 2 and tapping the
     * ll_sex_female row sets it to 1; confirm treats 0 as no choice.
     */
    private int selectedSex;

    public static SexSelectDialog newInstance() {
        SexSelectDialog dialog = new SexSelectDialog();
        Bundle b = new Bundle();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_sex_select, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bind();
        Window dialogWindow = getDialog().getWindow();
        // 0x000000 has a zero alpha byte, so the window background is fully transparent and only
        // the layout's own drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is fixed at 270 dp converted to pixels for the current screen, while the
        // height wraps the content.
        params.width = ResourceUtils.dp2px(mActivity, 270);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        confirmButton = (PowerTextView) findViewById(R.id.help_confirm);

        View llMale = this.findViewById(R.id.ll_sex_male);
        View llFeMale = this.findViewById(R.id.ll_sex_female);
        ImageView ivMale = (ImageView) findViewById(R.id.iv_sex_male);
        ImageView ivFeMale = (ImageView) findViewById(R.id.iv_sex_female);
        TextView tvMale = (TextView) findViewById(R.id.tv_sex_male);
        TextView tvFemale = (TextView) findViewById(R.id.tv_sex_female);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row tapped, a toast asks for a choice and nothing is sent. Codes 1 and 2
                // send the same gender event with the stored code; any other value matches no case
                // and sends nothing.
                if(selectedSex == 0) {
                    ToastUtils.showToast(R.string.please_select_sex);
                } else {
                    switch (selectedSex) {
                        case 1:
                            sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Gender, selectedSex));
                            break;
                        case 2:
                            sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Gender, selectedSex));
                            break;
                    }
                }
            }
        });
        llMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights this row and resets the other, so after any sequence of taps exactly
                // one row looks selected and selectedSex matches it.
                ivMale.setImageResource(R.drawable.lang_selected);
                tvMale.setTextColor(Color.parseColor("#04DEC8"));
                ivFeMale.setImageResource(R.drawable.lang_unselect);
                tvFemale.setTextColor(ResourceUtils.getColor(R.color.color_333333));
                selectedSex = 2;

            }
        });
        llFeMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFeMale.setImageResource(R.drawable.lang_selected);
                tvFemale.setTextColor(Color.parseColor("#04DEC8"));
                ivMale.setImageResource(R.drawable.lang_unselect);
                tvMale.setTextColor(ResourceUtils.getColor(R.color.color_333333));
                selectedSex = 1;
            }
        });
    }

    /**
     * Runs on the main thread because it dismisses the dialog; the state-loss variant avoids an
     * exception if the success event lands after the host has saved its state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfoSuccess(LoginInterface.UpdateUserinfoSuccessEvent event) {
        if(event != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * On failure the dialog stays open so the user can confirm again; only the progress indicator
     * is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfoFailed(LoginInterface.UpdateUserinfoFailEvent event) {
        if(event != null) {
            dismissProgress();
        }
    }

    @Override
    public boolean bindMessages() {
        return true;
    }
}
