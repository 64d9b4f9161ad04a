package com.melnotia.maimai.dice.widget;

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

import com.melnotia.maimai.dice.bean.DiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of stakes a dice player picks from. One stake at a time is selected; a stake larger
 * than the balance can't be picked.
 */
public class CoinSelectLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final CoinAdapter adapter = new CoinAdapter();
    private final List<Integer> coins = new ArrayList<>();
    private Integer select;
    private long balance = Long.MAX_VALUE;
    private OnSelectListener onSelectListener;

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

    public void setData(DiceInfo info, List<Integer> betGoldList) {
        coins.clear();
        if (betGoldList != null) {
            coins.addAll(betGoldList);
        }
        balance = info != null && info.balance != null ? info.balance : Long.MAX_VALUE;
        if (select != null && !coins.contains(select)) {
            select = null;
        }
        adapter.notifyDataSetChanged();
    }

    /** The stake picked, or null when none is. */
    public Integer getSelect() {
        return select;
    }

    public void clearSelect() {
        select = null;
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    private void onClickCoin(int coin) {
        if (coin > balance) {
            return;
        }
        select = coin;
        adapter.notifyDataSetChanged();
        if (onSelectListener != null) {
            onSelectListener.onSelect(coin);
        }
    }

    public interface OnSelectListener {
        void onSelect(int gold);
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
            tv.setEnabled(coin <= balance);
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
