package com.melnotia.maimai.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list that subclasses may change in place: it shows one row per
 * item, has subclasses make and fill the rows, and reports a tap on a row to the item click
 * listener(s) with the row's position.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T>
        extends RecyclerView.Adapter<VH> {

    private final List<T> data;
    private OnItemClickListener onItemClickListener;
    private OnItemClickListener2 onItemClickListener2;

    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position, T item);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, at);
            }
            if (onItemClickListener2 != null) {
                onItemClickListener2.onItemClick(v, at);
            }
        });
        onBindViewHolder(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.onItemClickListener2 = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /** The same as OnItemClickListener, for callers that keep one of each. */
    public interface OnItemClickListener2 {
        void onItemClick(View itemView, int position);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        public View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
