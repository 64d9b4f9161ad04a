/*
 * Shows the account-deletion screen. Each of six string resources becomes a row in a list. An
 * agree row switches the delete button between a disabled and an enabled look, and the button
 * opens an input dialog only while agreed is true. The dialog reports back through a callback, and
 * code 1000 logs the user out and closes the screen with the splash transition.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserModule;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.dialog.DeleteAccountInputDialog;
import com.melnotia.maimai.utils.Callback;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * Kept so that the next tap can dismiss the previous dialog before a new one is shown.
     */
    DeleteAccountInputDialog inputDialog;
    private String[] rightItems;

    /**
     * Starts false and is flipped only by toggleAgreed; the delete button ignores clicks while it
     * is false.
     */
    private boolean agreed;

    private LinearLayout rightContainer;
    private LinearLayout agreeLayout;
    private TextView deleteButton;
    private ImageView agreeIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindViews, which loops over rightItems; in the other order the loop
        // would meet a null array.
        loadRightItems();
        bindViews();
        setListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_account;
    }


    private void bindViews(){
        rightContainer = findViewById(R.id.delete_account_right);
        agreeLayout = findViewById(R.id.delete_account_agree);
        deleteButton = findViewById(R.id.delete_account_delete);
        agreeIcon = findViewById(R.id.delete_account_agree_iv);

        for (String right : rightItems) {
            // Inflated with no parent, so the row's root layout attributes are ignored and addView
            // gives it the container's default LinearLayout parameters; rows are added one per
            // string, in array order.
            View item = LayoutInflater.from(this).inflate(R.layout.item_delete_account_right, null);
            TextView content = item.findViewById(R.id.delete_account_right_content);
            content.setText(right);
            rightContainer.addView(item);
        }
    }

    private void setListeners() {

        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAgreed();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed){
                    showDeleteDialog();
                }
            }
        });
    }

    private void toggleAgreed(){

        // The look is chosen from the value being left, and then the flag flips: when agreed is
        // true the button gets the disabled background and grey text, otherwise the enabled
        // background and white text.
        if (agreed) {
            deleteButton.setBackgroundResource(R.drawable.delete_account_btn_dis);
            agreeIcon.setImageResource(R.drawable.cb_unselect);
            deleteButton.setTextColor(ResourceUtils.getColor(R.color.color_CBCDD6));
        }else {
            deleteButton.setBackgroundResource(R.drawable.delete_account_btn_enable);
            agreeIcon.setImageResource(R.drawable.cb_unselected);
            deleteButton.setTextColor(ResourceUtils.getColor(R.color.white));
        }
        agreed = !agreed;

    }

    private void loadRightItems() {
        rightItems = new String[]{
                ResourceUtils.getString(R.string.delete_account_right1),
                ResourceUtils.getString(R.string.delete_account_right2),
                ResourceUtils.getString(R.string.delete_account_right3),
                ResourceUtils.getString(R.string.delete_account_right4),
                ResourceUtils.getString(R.string.delete_account_right5),
                ResourceUtils.getString(R.string.delete_account_right6),
        };
    }

    private void showDeleteDialog(){
        // Dismissing the old instance first keeps only one dialog on screen when the button is
        // tapped repeatedly.
        if (inputDialog != null){
            inputDialog.dismissAllowingStateLoss();
        }
        inputDialog = DeleteAccountInputDialog.newInstance();
        inputDialog.show(this);
        // The callback is attached after show, and any code other than 1000 leaves this screen
        // open.
        inputDialog.setCallback(new Callback<Integer, Object>() {
            @Override
            public void onCallback(Integer i, Object o) {
                // 1000: the account was deleted, so log out and close
                if (i == 1000){
                    UserModule.getInstance().logout2(false);
                    DeleteAccountActivity.this.overridePendingTransition(R.anim.activity_splash_in,
                            R.anim.activity_splash_out);
                    DeleteAccountActivity.this.finish();
                }
            }
        });
    }


}
