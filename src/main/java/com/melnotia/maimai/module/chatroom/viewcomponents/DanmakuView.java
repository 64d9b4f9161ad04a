/*
 * Shows scrolling bullet-comment rows over the voice chat view. loadData converts the vertical
 * band to pixels, then feeds two sources into addDanmakuDelayed: a view-model stream of new items,
 * each shown 500 ms after it arrives, and one HTTP fetch whose list is shown at 500 ms intervals.
 * addDanmaku builds each row and waits for its first layout to learn its width. It then slides the
 * row from the right edge to just past the left edge and removes it.
 */
package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.DanmakuItem;
import com.melnotia.maimai.net.model.DanmakuItemData;
import com.melnotia.maimai.net.model.Icons;
import com.melnotia.maimai.ui.glide.GlideUtils;

import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.Random;

public class DanmakuView extends VoiceChatView {
    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Vertical range for a row's top. These defaults are raw numbers until loadData replaces them
     * with the pixel values of 0 dp and 180 dp, so rows added before loadData use 180 px as the
     * bound.
     */
    int maxY = 180;
    int minY = 0;

    public void addDanmaku(DanmakuItem item) {
        // Inflated with no parent, so the row's size comes only from the params passed to addView
        // below: wrap-content width and a fixed 36 dp height.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.voicechat_danmaku_item, null);
        TextView textView = itemView.findViewById(R.id.text);
        View back = itemView.findViewById(R.id.danma_bg);
        ImageView deco = itemView.findViewById(R.id.avatar_deco);
        ImageView avatar = itemView.findViewById(R.id.avatar);

        Map<Integer, Icons> icons = AppState.iconConfig.get().aristocracyIcons;
        // The bubble background and headwear load only when the icon config has an entry for this
        // aristocracy level; otherwise the layout's own images stay.
        if(icons != null && icons.get(item.aristocracyLevel) != null){
            Icons icon = icons.get(item.aristocracyLevel);
            GlideUtils.loadTypedImage(getContext(), back, icon.androidBubbleImg);
            GlideUtils.loadImage(getContext(), deco, icon.bubbleHeadwearImg);
        }

        textView.setText(item.content);

        GlideUtils.loadCenterCropImage(getContext(), avatar, item.avatar, R.drawable.ic_mine_avatar);

        addView(itemView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ResourceUtils.dpToPx(36)));

        // Placement waits for layout because the slide distance needs the row's measured width,
        // which is zero before the first pass.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregistered at once so the random placement and the animation happen a single
                // time per row, not on every later layout pass.
                itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // nextInt needs a positive bound and yields 0 to maxY - 1; the clamp only changes
                // the result when minY is above 0.
                int y = new Random().nextInt(maxY);
                itemView.setY(y < minY ? minY : y);
                // Starts at this view's right edge. With a left of 0, translationX runs from the
                // view's width to minus the row's width, so the row fully enters and fully leaves.
                itemView.setX(getWidth());

                // Duration is 5000 to 9999 ms, so rows cover the same distance at different
                // speeds.
                int time = 5000 + new Random().nextInt(5000);

                itemView.animate().translationX(-itemView.getWidth()).setDuration(time).setListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                                }catch (Throwable e){
                                    // the view may already be detached
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }
                ).start();
            }
        });
    }

    @Override
    public void loadData() {
        minY = ResourceUtils.dpToPx(0);
        maxY = ResourceUtils.dpToPx(180);
        // Live items come from the view model. Each goes through addDanmakuDelayed with index 1,
        // which gives a fixed 500 ms delay.
        addDisposable(getViewModel().getAddDanmu().subscribe(new Consumer<DanmakuItem>() {
            @Override
            public void accept(DanmakuItem danmakuItem) throws Exception {
                handleItem(danmakuItem);
            }

            public void handleItem(DanmakuItem item) throws Exception {
                addDanmakuDelayed(1, item);
            }
        }));
        addDisposable(MaiMaiAgent.getDanma().subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object result) {
                HttpResponse<DanmakuItemData> data = (HttpResponse<DanmakuItemData>) result;
                handleResponse(data);
            }

            public void handleResponse(HttpResponse<DanmakuItemData> data) {
                if (data.data != null) {
                    // The whole payload is pushed to the input stream before any row is scheduled,
                    // and only when the response carries data.
                    getViewModel().getShowDanmaInput().onNext(data.data);
                    int size = data.data.bulletScreenList.size();
                    // stagger the initial items 500 ms apart
                    for (int i = 0; i < size; i++) {
                        DanmakuItem item = data.data.bulletScreenList.get(i);
                        addDanmakuDelayed(i, item);
                    }
                }
            }

            @Override
            public void onFailure(BaseException e) {

            }
        }));
    }

    /**
     * Posts addDanmaku after 500 * i ms; for example, i = 0 runs on the next message and i = 3
     * runs after 1500 ms. View.postDelayed runs it on the main thread, where adding views is
     * allowed.
     */
    private void addDanmakuDelayed(int i, final DanmakuItem item) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                addDanmaku(item);
            }
        }, 500 * i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_danmaku;
    }
}
