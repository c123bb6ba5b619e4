/*
 * A base list adapter that keeps its items in a list and splits getView into three steps that
 * subclasses supply: a layout id for each view type, a holder for a newly inflated view, and the
 * binding of data to a holder. Each holder stores itself in its view's tag, and getView reads it
 * back when it reuses a view. Data-change notifications always reach the list on the main thread,
 * because calls from other threads are posted there. An optional item click listener receives the
 * row view and its position after each bind.
 */
package com.valvato.app.rosegal.adapters.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvato.app.rosegal.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {
    /**
     * Guards only the list changes in addItems. The other methods change or read the list without
     * it.
     */
    private Object lock = new Object();
    protected List<T> items;
    protected LayoutInflater inflater;
    protected Context context;

    public BaseItemAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes the caller makes
     * to that list show up in the adapter.
     */
    public final void setItems(List<T> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread, posts a runnable that calls this method again. That call runs on
        // the main thread and takes the first branch.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            final Handler handler = new Handler(Looper.getMainLooper()); // 实例化一个handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The list is created on the first add. The lock covers only the change to the list, and the
     * notification runs outside it. Called off the main thread, the add is posted to the main
     * thread with a copy of the given list.
     */
    public final void addItems(List<T> items) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final List<T> copy = new ArrayList<T>(items);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addItems(copy);
                }
            });
            return;
        }
        synchronized (lock) {
            if (this.items == null) {
                this.items = new ArrayList<T>();
            }

            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is ignored. No notification is sent here, so the list is not
     * redrawn until something calls notifyDataSetChanged.
     */
    public void removeItem(int position) {
        if (items != null) {
            if (position >= 0 && position < items.size()) {
                items.remove(position);
            }
        }
    }

    /**
     * Does nothing, and sends no notification, when no list has been set.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // A position outside the list throws from the list's get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so it does not follow an item when items are added or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        ViewHolder viewHolder = null;
        // only view type 0 reuses the recycled view; other types are always inflated
        if (itemViewType != 0 || convertView == null) {
            int layoutResource = getLayoutResource(itemViewType);
            // A layout id of zero or less makes getView return null for that row.
            if (layoutResource <= 0) {
                return null;
            }

            convertView = inflater.inflate(layoutResource, null);
            viewHolder = createViewHolder(convertView, itemViewType);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindViewHolder(viewHolder, getItemViewType(position), position);

        // This listener is set after bindViewHolder, so it replaces any row click listener that a
        // subclass set during binding. At click time the position is read back from the tag and
        // unboxed.
        if (viewHolder.itemView != null && itemClickListener != null) {
            viewHolder.itemView.setTag(R.id.grid_view_item_click_tag_key, position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        int index = (int) v.getTag(R.id.grid_view_item_click_tag_key);
                        itemClickListener.onItemClick(v, index);
                    }
                }
            });
        }
        return convertView;
    }

    protected abstract int getLayoutResource(int viewType);

    public abstract ViewHolder createViewHolder(View itemView, int itemViewType);

    public abstract void bindViewHolder(ViewHolder viewHolder, int itemViewType, int position);

    protected ItemClickListener itemClickListener;

    public final void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            // getView relies on this tag to get the holder back from a reused view. Code that puts
            // another object in the plain tag of the row view breaks that reuse.
            itemView.setTag(this);
            this.itemView = itemView;
        }
    }
}
