package com.melnotia.maimai.vegetable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.vegetable.adapter.VegetableAdapter;
import com.melnotia.maimai.vegetable.bean.Vegetable;
import com.melnotia.maimai.vegetable.bean.VegetableBet;

import java.util.List;

/**
 * The vegetable board the player bets on: a tap on an item asks the listener whether a bet is
 * allowed now, then hands it the item. Items the player has staked on are marked with the stake.
 */
public class VegetableSelectLayout extends FrameLayout {
    private final RecyclerView selectRecyclerView;
    private final VegetableAdapter selectAdapter = new VegetableAdapter();
    private SelectListener selectListener;

    public VegetableSelectLayout(Context context) {
        this(context, null);
    }

    public VegetableSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectRecyclerView = new RecyclerView(context);
        selectRecyclerView.setLayoutManager(new VegetableLayoutManager(context));
        addView(selectRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        selectAdapter.bindToRecyclerView(selectRecyclerView);
        selectAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (selectListener == null || !selectListener.canSelect()) {
                return;
            }
            Vegetable vegetable = selectAdapter.getItemOrNull(position);
            if (vegetable != null) {
                selectListener.onSelect(vegetable);
            }
        });
    }

    public RecyclerView getSelectRecyclerView() {
        return selectRecyclerView;
    }

    public VegetableAdapter getSelectAdapter() {
        return selectAdapter;
    }

    /**
     * @param foodConfigList the board's items
     * @param foodList       the player's stakes in the running round, marked on their items
     */
    public void setData(List<Vegetable> foodConfigList, List<VegetableBet> foodList) {
        selectAdapter.getSelectList().clear();
        if (foodConfigList != null && foodList != null) {
            for (VegetableBet bet : foodList) {
                for (Vegetable vegetable : foodConfigList) {
                    if (bet.foodId != null && bet.foodId == vegetable.foodId) {
                        vegetable.selectCoin = (int) bet.amount;
                        selectAdapter.getSelectList().add(vegetable);
                        break;
                    }
                }
            }
        }
        selectAdapter.setNewInstance(foodConfigList);
    }

    public void addSelect(Vegetable vegetable) {
        selectAdapter.addSelect(vegetable);
    }

    /** Clears the player's stakes from the board (the round is over). */
    public void resetSelect() {
        for (Vegetable vegetable : selectAdapter.getData()) {
            vegetable.selectCoin = 0;
        }
        selectAdapter.getSelectList().clear();
        selectAdapter.notifyDataSetChanged();
    }

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public interface SelectListener {
        boolean canSelect();

        void onSelect(Vegetable vegetable);
    }
}
