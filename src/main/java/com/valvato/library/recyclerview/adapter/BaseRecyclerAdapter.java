/*
 * Base RecyclerView adapter that keeps a list of ENTITY items and builds rows from layouts that
 * subclasses choose by view type. onCreateViewHolder calls inflateViewHolder, which gets a layout
 * id from getItemLayoutId, inflates it and passes it to wrapViewHolder; that step may replace the
 * layout params through createLayoutParams and wraps the view in an ItemViewHolder.
 * onBindViewHolder attaches the optional click and long-click listeners, stores the row position
 * as a keyed tag on the root view, and then hands the row to onBindItem. By default every row has
 * the view type Integer.MAX_VALUE. setItems and addItems change the list without notifying
 * RecyclerView, so callers refresh it themselves.
 */
package com.valvato.library.recyclerview.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：RecyclerView相关类<br>
 */
public abstract class BaseRecyclerAdapter<ENTITY> extends ContextRecyclerAdapter {
    protected LayoutInflater inflater;
    /**
     * getItemViewType returns this unless it is overridden, so getItemLayoutId normally switches
     * on it.
     */
    protected final int defaultViewType = Integer.MAX_VALUE;
    /**
     * setItems may replace it with the caller's list or with null; getItemCount and getItem treat
     * null as empty.
     */
    protected List<ENTITY> items = new ArrayList<>();
    /**
     * Guards setItems and addItems only; getItem and getItemCount read the list without it.
     */
    protected final Object lock = new Object();

    public BaseRecyclerAdapter(@NonNull Context context) {
        super(context);
        initInflater(context);
    }

    private void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** 设置数据 */
    public final void setItems(List<ENTITY> items) {
        synchronized (lock) {
            // Keeps a reference to the caller's list, so later changes the caller makes to that
            // list show in the adapter.
            this.items = items;
        }
    }

    /** 添加数据 */
    public final void addItems(List<ENTITY> items) {
        synchronized (lock) {
            // Null or empty input is ignored; a null backing list is replaced with a new ArrayList
            // before appending.
            if (items != null && items.size() > 0) {
                if (this.items == null) {
                    this.items = new ArrayList<>();
                }
                this.items.addAll(items);
            }
        }
    }

    /** 通过位置获取条目数据 */
    public ENTITY getItem(int position) {
        // Out-of-range positions return null instead of throwing; for example, getItem(3) on three
        // items returns null.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * 根据类型生成条目布局id<br>
     * 一般情况实现方式如下：<br>
     * <pre>
     * protected int getItemLayoutId(int viewType) {
     *      switch (viewType) {
     *          case defaultViewType:
     *              return R.layout.listview_item_normal;
     *          default:
     *              break;
     *      }
     *      return View.NO_ID;
     * }
     * </pre>
     * 如同时需要设置条目布局间距---同<link>BaseRecyclerAdapter#createLayoutParams(android.view.ViewGroup.LayoutParams, int)</link>
     *
     * @param viewType 同@{@link ContextRecyclerAdapter#getItemViewType(int)}实现方式
     */
    protected abstract int getItemLayoutId(int viewType);

    /**
     * 设置条目具体layout参数
     *
     * @param layoutParams 原本parent获取到的对应位置条目的layout参数
     * @param viewType     同@{@link ContextRecyclerAdapter#getItemViewType(int)}实现方式
     */
    public ViewGroup.LayoutParams createLayoutParams(ViewGroup.LayoutParams layoutParams, int viewType) {
        /* 子类实现，以满足特定条目layout参数的设置 */
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Deprecated
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Deprecated
    public final ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;

        layoutId = getItemLayoutId(viewType);
        // A layout id of zero or below, such as View.NO_ID (-1), makes this return a null holder.
        if (layoutId <= 0) {
            return null;
        }

        // Passing the parent with attachToRoot false lets the inflater build layout params for the
        // parent's type without adding the view.
        View view = inflater.inflate(layoutId, parent, false);

        return wrapViewHolder(view, viewType);
    }

    /** 包装条目holder */
    protected  ItemViewHolder wrapViewHolder(View view, int viewType) {
        // A subclass may return new params for this view type; null keeps the params from
        // inflation.
        ViewGroup.LayoutParams layoutParams = createLayoutParams(view.getLayoutParams(), viewType);
        if (layoutParams != null) {
            view.setLayoutParams(layoutParams);
        }
        // The holder constructor also stores itself as the root view's plain tag.
        ItemViewHolder holder = new ItemViewHolder(view, viewType);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        View rootIew = itemViewHolder.getRootView();

        // Listeners are attached only if at least one is set. The position is saved under a keyed
        // tag so the click handler reads the position from the latest bind.
        if ((itemClickListener != null || itemLongClickListener != null) && rootIew != null) {
            rootIew.setTag(R.id.recycler_view_item_id, position);
            if (itemClickListener != null) {
                rootIew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Reads the bound position from the keyed tag. The field is checked
                            // again at click time, so clearing the listener stops the callbacks.
                            itemClickListener.onItemClick(v, (Integer) v.getTag(R.id.recycler_view_item_id));
                        }
                    }
                });
            }
            if (itemLongClickListener != null) {
                rootIew.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (itemLongClickListener != null) {
                            itemLongClickListener.onItemLongClick(v, (Integer) v.getTag());
                        }
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            }
        }

        // The view type is recomputed from the position rather than read from the holder.
        int itemViewType = getItemViewType(position);
        onBindItem(itemViewHolder, itemViewType, position);
    }

    /**
     * 绑定条目数据
     *
     * @param holder       条目holder
     * @param itemViewType 条目view类型
     * @param position     条目所在位置
     */
    protected abstract void onBindItem(ItemViewHolder holder, int itemViewType, int position);

    /**
     * Read during binding, so a listener set later reaches only rows bound after that.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 条目点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Its boolean result is not used by the long-click handler above.
         */
        boolean onItemLongClick(View v, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /** 用于保存条目子view */
        private SparseArray<View> views = new SparseArray<>();

        private final View rootView;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;
            rootView.setTag(this);
        }

        public ItemViewHolder(View itemView) {
            this(itemView, 0);
        }

        protected View getRootView() {
            return rootView;
        }
    }
}
