/*
 * A password field built from layout_login_password: an EditText, a button that toggles masking,
 * and a clear button. The toggle swaps the transformation method and icon while restoring the
 * selection; the clear button empties the field. One internal TextWatcher forwards every callback
 * to an optional external watcher set with setTextWatcher, then shows the clear button only when
 * the trimmed text is non-empty.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnotia.maimai.login.R;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;

public class PasswordLayout extends PowerRelativeLayout {
    private EditText passwordInput;
    private ImageView toggleVisibilityButton;
    private ImageView clearButton;
    /**
     * The toggle decides from this flag alone, not from the EditText's current transformation.
     */
    private boolean passwordVisible = false;
    private TextWatcher textWatcher;

    public PasswordLayout(Context context) {
        super(context);
        initViews();
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PasswordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_login_password, this, true);
        passwordInput = (EditText) findViewById(R.id.iv_pwdlayout_et);
        toggleVisibilityButton = (ImageView) findViewById(R.id.iv_pwdlayout_show_or_hide);
        clearButton = (ImageView) findViewById(R.id.iv_pwdlayout_clear);

        toggleVisibilityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is saved because changing the transformation method can move the
                // cursor; restoring it keeps the caret where it was.
                int start = passwordInput.getSelectionStart();
                int end = passwordInput.getSelectionEnd();
                if (passwordVisible) {
                    // set to invisible
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    toggleVisibilityButton.setImageResource(R.drawable.ic_pwd_hide);
                    passwordVisible = false;
                } else {
                    // set to visible
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    toggleVisibilityButton.setImageResource(R.drawable.ic_pwd_show);
                    passwordVisible = true;
                }
                passwordInput.setSelection(start, end);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText fires the watcher below, so the external watcher sees the clearing and
                // the clear button hides.
                passwordInput.setText("");
            }
        });


        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (null != textWatcher) {
                    textWatcher.beforeTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (null != textWatcher) {
                    textWatcher.onTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The external watcher is optional and runs before the clear button's visibility
                // is updated.
                if (null != textWatcher) {
                    textWatcher.afterTextChanged(editable);
                }
                // getText trims, so a field holding only spaces hides the clear button.
                if (TextUtils.isEmpty(getText())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    public void setHint(String hint) {
        passwordInput.setHint(hint);
    }

    /**
     * Leading and trailing spaces are removed before callers see the text.
     */
    public String getText() {
        return passwordInput.getText().toString().trim();
    }

    /**
     * Only one external watcher is kept; a new call replaces the previous one, and null detaches
     * it.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }
}
