package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of stakes a room game's player picks from; one stake at a time is selected. Each game's
 * CoinSelectLayout says which stakes can be picked and whom a pick is told to.
 */
public abstract class BaseCoinSelectLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final CoinAdapter adapter = new CoinAdapter();
    private final List<Integer> coins = new ArrayList<>();
    private Integer select;

    public BaseCoinSelectLayout(Context context) {
        this(context, null);
    }

    public BaseCoinSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(List<Integer> betGoldList) {
        coins.clear();
        if (betGoldList != null) {
            coins.addAll(betGoldList);
        }
        if (select != null && !coins.contains(select)) {
            select = null;
        }
        adapter.notifyDataSetChanged();
    }

    /** The stake picked, or null when none is. */
    public Integer getSelect() {
        return select;
    }

    public void reset() {
        select = null;
        adapter.notifyDataSetChanged();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Draws the stakes again (what decides which can be picked may have changed). */
    public void refreshSelect() {
        adapter.notifyDataSetChanged();
    }

    /** Whether the stake shows as one that can be picked. */
    protected boolean isAvailable(int coin) {
        return true;
    }

    /** Asked when a stake is tapped; false leaves the selection as it is. */
    protected boolean canPick(int coin) {
        return isAvailable(coin);
    }

    /** Told of a stake just picked (the selection already holds it). */
    protected abstract void onPick(int coin);

    private void onClickCoin(int coin) {
        if (!canPick(coin)) {
            return;
        }
        select = coin;
        adapter.notifyDataSetChanged();
        onPick(coin);
    }

    private class CoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(24, 12, 24, 12);
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final int coin = coins.get(position);
            TextView tv = (TextView) holder.itemView;
            tv.setText(String.valueOf(coin));
            tv.setSelected(select != null && select == coin);
            tv.setEnabled(isAvailable(coin));
            tv.setTextColor(tv.isSelected() ? Color.YELLOW : (tv.isEnabled() ? Color.WHITE : Color.GRAY));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCoin(coin);
                }
            });
        }

        @Override
        public int getItemCount() {
            return coins.size();
        }
    }
}
