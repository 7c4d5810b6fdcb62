/*
 * A template adapter: subclasses create holders, own the list, bind items and handle clicks. The
 * base class reads getDataList again on every count, bind and click, so the subclass may swap the
 * list. A null list counts as zero items.
 */
package com.miretix.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 适配器基类：数据由 getDataList() 提供，点击条目回调 onItemClick。
 *
 * @param <H> ViewHolder
 * @param <T> 条目数据
 */
public abstract class RVBaseAdap<H extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<H> {

    protected abstract H onCreateHolder(ViewGroup parent, int viewType);

    protected abstract List<T> getDataList();

    protected abstract void onBindHolder(H holder, int position, T data);

    protected abstract void onItemClick(H holder, View view, int position, T data);

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        T data = getDataList().get(position);
        onBindHolder(holder, position, data);
        // The click listener is set again on every bind so that it captures the current holder.
        holder.itemView.setOnClickListener(v -> {
            // The position is taken again at click time because the position at bind time goes
            // stale after items are inserted or removed. During removal it is NO_POSITION and the
            // click is ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                onItemClick(holder, v, pos, getDataList().get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        List<T> list = getDataList();
        return list == null ? 0 : list.size();
    }

    /**
     * 刷新全部条目，可在任意线程调用
     */
    public void notifyDatasChang() {
        // notifyDataSetChanged has to run on the main thread, so calls from other threads are
        // posted there. The list itself may already have changed before the post runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
        }
    }
}
