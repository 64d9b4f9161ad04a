/*
 * A TextView that shows HTML markup. It turns the markup into styled text through HtmlHelper, with
 * images resolved by an ImageGetter tied to this view.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnotia.maimai.view.html.HtmlTagHandler;
import com.melnotia.maimai.view.richtext.HtmlHelper;
import com.melnotia.maimai.view.richtext.ImageGetter;

public class HtmlTextView extends TextView {
    private HtmlTagHandler tagHandler = null;

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HtmlTextView(Context context) {
        super(context);
        init(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * tagHandler is never assigned, so it is passed as null. Each call builds a new ImageGetter
     * for this view.
     */
    public void setHtml(String html) {
        setText(HtmlHelper.fromHtml(html, new ImageGetter
                (this), tagHandler));
    }


    private void init(Context context) {
    }

}
