/*
 * Styles a centered 14sp text built from the login_service_and_policy string and turns three
 * phrases in it into colored, non-underlined links. onFinishInflate picks the default color
 * resources, or white and color_ffd329 when hosted in LoginMainActivity, then calls setLink once
 * per phrase with an index that selects which AppNavigator page a click opens. LinkMovementMethod
 * lets the ClickableSpans receive taps.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.login.component.AppNavigator;

public class MMAgreementTextView extends AppCompatTextView {

    public MMAgreementTextView(Context context) {
        super(context);
    }

    public MMAgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMAgreementTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int color_a5a5a5 = R.color.color_a5a5a5;
        int color_4faeff  = R.color.color_4faeff;

        // instanceof tests the context object itself, so a context that wraps the activity keeps
        // the default colors.
        if(getContext() instanceof LoginMainActivity){
            //主登录页的提示颜色为白色
            color_a5a5a5 = R.color.white;
            color_4faeff  = R.color.color_ffd329;
        }

        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(color_a5a5a5));
        setTextSize(14);
        String serviceOrPrivacy = getResources().getString(R.string.login_service_and_policy);
        SpannableStringBuilder style= new SpannableStringBuilder(serviceOrPrivacy);

        setLink(style,serviceOrPrivacy,ResourceUtils.getString(R.string.login_terms_service),0, color_4faeff);

        setLink(style,serviceOrPrivacy,ResourceUtils.getString(R.string.login_privacy),1, color_4faeff);

        setLink(style,serviceOrPrivacy,ResourceUtils.getString(R.string.login_privacy_eupr),2, color_4faeff);

        setMovementMethod(LinkMovementMethod.getInstance());
        // Color of the tap highlight drawn over a pressed link.
        setHighlightColor(getResources().getColor(R.color.white_transparent_05));
        setText(style);
    }

    private void setLink(SpannableStringBuilder style, String serviceOrPrivacy, String term, final int index,int textColor) {
        // indexOf finds only the first occurrence; a phrase that is absent (-1) or that starts the
        // string (0) gets no link.
        int start = serviceOrPrivacy.indexOf(term);
        if (start <= 0) {
            return;
        }
        // The span reaches one character before and one after the phrase, e.g. a phrase at 10 with
        // length 4 spans 9 to 15.
        int end = start + term.length() + 1;
        start = start - 1;
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // index comes from onFinishInflate; values outside 0 to 2 make the click do
                // nothing.
                switch(index){
                    case 0:
                        AppNavigator.openServicePage(getContext());
                        break;
                    case 1:
                        AppNavigator.openPrivacyPage(getContext());
                        break;
                    case 2:
                        AppNavigator.openPrivacyEuroPage(getContext());
                        break;
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link keeps the base paint's settings except the underline, which is removed.
                ds.setUnderlineText(false);
            }
        }, start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Applied over the same range as the click span, overriding the base text color there.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(textColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
}
