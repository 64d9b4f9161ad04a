/*
 * Shows a lucky-bag gift effect: an animation loaded from the gift's effect URL, shown together
 * with a grid of won gifts that are merged by type and id and drawn through LuckyGiftAdapter and
 * LuckyBagLayoutManager. The base view is inflated once and reused, so an attach while the effect
 * is still animating only refreshes the gift list, without the entry fade. hideRunnable, posted on
 * baseView, is the one delayed path to stop(). It is armed 5 s after the first attach, cancelled
 * when the animation starts, re-armed 1 s after it ends, and set to 2 s after a refresh attach.
 * dismissing records that the end-of-animation hide is already pending.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.gifs.widget.BaseSvgaAnim;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LuckyBagGiftView extends BaseSvgaAnim {

  /**
   * Used to inflate the layout and read the screen height. It is kept from construction, so it
   * must outlive this effect.
   */
  private Context context;
  private MultiGiftNotify notify;
  private RecyclerView recyclerView;
  private LuckyGiftAdapter adapter;

  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      stop();
    }
  };

  private boolean dismissing = false;

  public LuckyBagGiftView(Context context, MultiGiftNotify notify) {
    this.context = context;
    this.notify = notify;
  }

  public void setNotify(MultiGiftNotify notify) {
    this.notify = notify;
  }

  public int getGiftId() {
    // With no notify this yields -1, and getEffectUrl then looks up gift -1.
    return null != notify ? notify.iGiftId : -1;
  }

  @Override
  public String getEffectUrl() {
    Gift gift = GiftManager.getGiftById(getGiftId());
    if (gift != null) {
      return gift.getTUrl();
    }
    return "";
  }

  @Override
  public void attach(ViewGroup container) {
    if (container == null) {
      return;
    }

    // Reuse path: the view is already showing, so only the list is redrawn. The 2 s hide timer is
    // restarted unless the 1 s end-of-animation hide is already queued.
    if (isAnimating() && baseView != null) {
      fillGifts(false);
      if (!dismissing) {
        baseView.removeCallbacks(hideRunnable);
        baseView.postDelayed(hideRunnable, 2000);
      }
    } else {
      // First show: the 5 s hide is a fallback in case the animation never reports a start.
      super.attach(container);
      if (baseView != null) {
        baseView.postDelayed(hideRunnable, 5000);
      }
    }
  }

  @Override
  protected void loadSvga(Context context) {
    ImageLoader.loadAnimation(context, svgaView, getEffectUrl(), 1, false, false, this);
  }

  @Override
  protected void onAnimationStart2(Drawable drawable) {
    super.onAnimationStart2(drawable);
    // A new start means no end hide is pending yet, so refresh attaches may re-arm the timer
    // again.
    dismissing = false;
    if (baseView != null) {
      baseView.removeCallbacks(hideRunnable);
    }
  }

  @Override
  protected void onAnimationEnd2(Drawable drawable) {
    // Set before posting so that a refresh attach inside this 1 s window does not replace the
    // pending hide with a 2 s one.
    dismissing = true;
    if (baseView != null) {
      baseView.postDelayed(hideRunnable, 1000);
    }
  }

  @Override
  public void stop() {
    // Cancels any queued hide so it cannot call stop() again after teardown. dismissing is then
    // reset so the next show starts clean.
    if (baseView != null) {
      baseView.removeCallbacks(hideRunnable);
    }
    super.stop();
    dismissing = false;
  }

  @Override
  protected View generateBaseView(ViewGroup container) {
    // Built only once, so setupRecycler and its animated first fill run only on the first attach.
    // Later attaches reuse the same adapter.
    if (baseView == null) {
      baseView = LayoutInflater.from(context).inflate(R.layout.layout_luckybag_gift, null);
      recyclerView = baseView.findViewById(R.id.luckybag_gift_rcv);
      final FrameLayout.LayoutParams lp =
          (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
      // The bottom margin is half the screen height, e.g. 960 px on a 1920 px tall screen.
      lp.bottomMargin = ScreenUtils.getScreenHeight(context) / 2;
      setupRecycler();
    }

    return baseView;
  }

  @Override
  protected ImageView generateSvgaView(ViewGroup container) {
    // Depends on generateBaseView having run first; otherwise there is nothing to search and null
    // is returned.
    if (baseView != null) {
      return (ImageView) baseView.findViewById(R.id.luckybag_gift_svga);
    }
    return null;
  }

  private void setupRecycler() {
    LuckyBagLayoutManager lm = new LuckyBagLayoutManager(recyclerView);
    recyclerView.setLayoutManager(lm);
    adapter = new LuckyGiftAdapter();
    adapter.bindToRecyclerView(recyclerView);

    // Only the first fill fades cells in; refreshes from attach pass false.
    fillGifts(true);
  }

  private void fillGifts(boolean animate) {
    // When there is no notify or no list, the adapter keeps whatever it showed before.
    if (null == notify || notify.luckyGifts == null) {
      return;
    }

    List<LuckyGiftItem> items = new ArrayList<>();
    for (MultiGiftNotify.UserLuckyGift g : notify.luckyGifts) {
      // The lookup uses LuckyGiftItem.equals, which compares only (sendGiftType, giftId). For
      // example, entries (1,7,x2), (1,7,x3), (2,7,x1) become two cells with counts 5 and 1.
      int i = items.indexOf(LuckyGiftItem.of(g.sendGiftType, g.giftId));
      if (i >= 0) {
        items.get(i).count += g.giftNum;
      } else {
        LuckyGiftItem item = new LuckyGiftItem(g.sendGiftType, g.giftId);
        item.count = g.giftNum;
        item.imageUrl = MultiGiftNotify.getImg(g.sendGiftType, g.giftId);
        items.add(item);
      }
    }

    // The adapter is null until generateBaseView has run setupRecycler.
    if (null != adapter) {
      adapter.setAnimating(animate);
      adapter.setNewInstance(items);
    }
  }
}
