package com.melnotia.maimai.vegetable.widget;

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
 * The row of stakes a vegetable player picks from. One stake at a time is selected.
 */
public class CoinSelectLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final CoinAdapter adapter = new CoinAdapter();
    private final List<Integer> coins = new ArrayList<>();
    private Integer select;
    private SelectListener selectListener;

    public CoinSelectLayout(Context context) {
        this(context, null);
    }

    public CoinSelectLayout(Context context, AttributeSet attrs) {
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

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    private void onClickCoin(int coin) {
        select = coin;
        adapter.notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelect(coin);
        }
    }

    public interface SelectListener {
        void onSelect(int selected);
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
            tv.setTextColor(tv.isSelected() ? Color.YELLOW : Color.WHITE);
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
