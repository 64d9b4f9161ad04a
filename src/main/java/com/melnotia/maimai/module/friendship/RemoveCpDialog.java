package com.melnotia.maimai.module.friendship;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.utils.Callback;

/**
 * Asks the user to confirm ending the couple relationship by typing a word. OK hands the dialog
 * and its text field to the activity (a Callback of them), which checks the word and sends the
 * request; cancel closes the dialog.
 */
public class RemoveCpDialog extends BaseDialog {

    public static RemoveCpDialog newInstance() {
        return new RemoveCpDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_remove_cp;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText content = findViewById(R.id.remove_cp_content);
        findViewById(R.id.remove_cp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        findViewById(R.id.remove_cp_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                if (getActivity() instanceof Callback) {
                    ((Callback<RemoveCpDialog, EditText>) getActivity()).onCallback(RemoveCpDialog.this, content);
                }
            }
        });
    }
}
