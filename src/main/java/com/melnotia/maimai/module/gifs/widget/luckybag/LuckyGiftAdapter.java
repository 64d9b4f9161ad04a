/*
 * Binds each merged gift to a square cell that shows its image, an "xN" count label and,
 * optionally, a delayed fade-in. Cell and text sizes switch to the big variant when the list holds
 * exactly one item. LuckyBagGiftView sets animateEnter before each setNewInstance.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.animation.ObjectAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.DensityUtil;
import com.melnotia.maimai.ui.glide.ImageLoader;

class LuckyGiftAdapter extends PTBaseAdapter<LuckyGiftItem, BaseViewHolder> {

  private boolean animateEnter;

  public LuckyGiftAdapter() {
    super(R.layout.item_luckybag_gift_anim);
  }

  public void setAnimating(boolean enter) {
    animateEnter = enter;
  }

  @Override
  protected void convert(final BaseViewHolder holder, LuckyGiftItem item) {
    // Keyed on the whole list size, so one item gets a 180 dp cell and larger text, matching the
    // layout manager's measurement.
    boolean big = getItemCount() == 1;
    final int width = DensityUtil.dp2px(mContext, big ? 180 : 80);
    holder.itemView.getLayoutParams().width = width;
    holder.itemView.getLayoutParams().height = width;

    final ImageView imgv = holder.getView(R.id.item_image);
    final TextView tvNum = holder.getView(R.id.item_num);

    ImageLoader.loadImage(mContext, imgv, item.imageUrl, R.drawable.ic_gift_default);
    // A count of 1 or less shows no label.
    if (item.count > 1) {
      tvNum.setText("x" + item.count);
      if (big) {
        tvNum.setTextSize(51);
      } else {
        tvNum.setTextSize(31);
      }
    } else {
      tvNum.setText("");
    }

    // The cell is hidden at once, then fades in over 500 ms after 1.5 s. The non-animated branch
    // restores full alpha, because a recycled holder may still be transparent from an earlier
    // animated bind.
    if (animateEnter) {
      holder.itemView.setAlpha(0);
      holder.itemView.postDelayed(new Runnable() {
        @Override
        public void run() {
          ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "alpha", 0, 1);
          animator.setDuration(500);
          animator.start();
        }
      }, 1500);
    } else {
      holder.itemView.setAlpha(1);
    }
  }
}
