/*
 * Shows HTML text in a TextView inside a ScrollView and sizes the ScrollView to one or two lines
 * once the text is laid out. Text longer than two lines scrolls down two lines every 2 seconds and
 * jumps back to the top after the last step. A generation counter lets stop and each new showText
 * cancel work posted earlier.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

public class TextScroller {
    private TextView textView;
    private ScrollView scrollView;

    private int scrollStep;
    private Handler handler;
    /**
     * Raised by stop and by showText. The layout runnable is posted through textView, not handler,
     * so removeCallbacksAndMessages cannot remove it; this counter makes a stale one return.
     */
    private int generation;

    public TextScroller(TextView textView, ScrollView scrollView) {
        this.textView = textView;
        this.scrollView = scrollView;

        scrollStep = 0;
        handler = new Handler();
    }


    public void stop(){
        generation++;
        handler.removeCallbacksAndMessages(null);
    }

    public void showText(String text) {
        // Empty or null text is ignored, and any scroll already running keeps going.
        if(TextUtils.isEmpty(text)){
            return;
        }

        handler.removeCallbacksAndMessages(null);
        final int gen = ++generation;
        textView.setText(Html.fromHtml(text));
        textView.post(new Runnable() {
            @Override
            public void run() {
               if(gen != generation){
                   return;
               }
               int lines = textView.getLineCount();
               // Zero lines are counted as one, so the division below never divides by zero.
               if(lines == 0){
                   lines = 1;
               }
               // Assumes equal line heights. For example, 300 px with 5 lines gives 60 px lines, a
               // 120 px window and maxStep (5-1)/2 = 2: two 120 px scrolls, then back to the top.
               final int lineHeight = textView.getHeight() / lines;

               if(lines == 1) {
                   scrollView.getLayoutParams().height =  lineHeight * 1;
                   scrollView.requestLayout();
               }else{
                   scrollView.getLayoutParams().height = lineHeight * 2;
                   scrollView.requestLayout();
               }
               if(lines > 2){
                   final int maxStep = (lines - 1) / 2;
                   scrollStep = 0;
                   Runnable action = new Runnable() {
                       @Override
                       public void run() {
                           if(scrollStep == maxStep){
                               scrollView.smoothScrollTo(0, 0);
                               scrollStep = 0;
                           }else {
                               // Each step scrolls two more lines. ScrollView stops at the end of
                               // the content.
                               scrollView.smoothScrollBy(0, lineHeight * 2);
                               scrollStep++;
                           }
                           handler.postDelayed(this, 2000);
                       }
                   };
                   handler.postDelayed(action, 2000);
               }
            }
        });
    }
}
