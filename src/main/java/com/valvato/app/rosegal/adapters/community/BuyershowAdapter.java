/*
 * Backs a list of buyer-show photo cells from an in-memory list of BeanBuyershow. Callers fill the
 * list through setData or addData and may set a BuyershowClickListener at any time. getView reuses
 * recycled cells through a ViewHolder, hands the bean's image size to the view before loading the
 * photo, and wires the like area to the listener with that cell's bean and position.
 */
package com.valvato.app.rosegal.adapters.community;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.community.BeanBuyershow;
import com.valvato.app.rosegal.view.activity.community.MyPhotoActivity;
import com.valvato.app.rosegal.view.fragments.listener.click.BuyershowClickListener;
import com.valvato.app.rosegal.view.widget.imageview.ScaleImageView;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Buyer-show photos of the user, each with its like count. Tapping the like area goes to the
 * BuyershowClickListener. setData and addData refresh the list themselves.
 */
public class BuyershowAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    /**
     * Owned by the adapter: setData and addData copy elements in, so later changes to the caller's
     * list are not seen.
     */
    private ArrayList<BeanBuyershow> data = new ArrayList<BeanBuyershow>();
    private BuyershowClickListener clickListener;

    public BuyershowAdapter(MyPhotoActivity activity) {
        inflater = LayoutInflater.from(activity);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Replaces all items; an empty list leaves the adapter with no cells.
     */
    public void setData(ArrayList<BeanBuyershow> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<BeanBuyershow> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public BeanBuyershow getBean(int position) {
        return data.get(position);
    }

    public void setOnBuyershowClickListener(BuyershowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_photo, null);
            holder = new ViewHolder();
            holder.image = (ScaleImageView) view.findViewById(R.id.image_list_image);
            holder.likeLayout = view.findViewById(R.id.liked_linearlayout);
            holder.likeIcon = (ImageView) view.findViewById(R.id.liked_imageview);
            holder.likeNum = (TextView) view.findViewById(R.id.posts_liked_num_textview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field below is set on each call, because a recycled cell still shows the previous
        // bean's values.
        final BeanBuyershow bean = getBean(position);
        // The bean's image width and height are passed to the view ahead of the image load.
        holder.image.setImageWidth(bean.getImgWidth());
        holder.image.setImageHeight(bean.getImgHeight());
        // The bean's colour fills the cell until the photo arrives.
        holder.image.setBackgroundColor(bean.getRandomColor());
        ImageLoader.getInstance().displayImage(bean.getImgUrl(), holder.image, displayOptions);
        holder.likeIcon.setImageResource(bean.isLike() ? R.drawable.like_hover : R.drawable.like);
        holder.likeNum.setText(bean.getReviewLikeNum());
        // A new listener is set on each call, so a click reports the bean and position bound now,
        // not those of the cell's earlier use; clickListener is read at click time, so a listener
        // set later still gets clicks.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBuyershowClick(bean, position);
                }
            }
        });
        return view;
    }

    /**
     * Holds the cell's child views, found once at inflation and kept in the view's tag.
     */
    static class ViewHolder {
        ScaleImageView image;
        View likeLayout;
        ImageView likeIcon;
        TextView likeNum;
    }
}
