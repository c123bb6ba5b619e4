/*
 * Supplies square images, one per item, for a list view widget of goods still awaiting a review;
 * items may be GoodsBean or BeanNoReviewd and each supplies an image URL. getView reuses recycled
 * views through a tag-stored holder, fixes the image size and starts an ImageLoader request. A
 * random-colour placeholder is painted only for URLs that have never finished loading, tracked in
 * loadedUrls.
 */
package com.valvato.app.rosegal.adapters.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.community.BeanNoReviewd;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.view.widget.imageview.ScaleImageView;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 待点评商品图片adapter
 *
 */
public class NoReviewGoodsAdapter extends BaseAdapter {

    /**
     * The list passed in is kept by reference and read on every getCount and getItem call; a null
     * list would throw in getCount.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Image width and height to show
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Options set up
     */
    private DisplayImageOptions displayOptions;
    /**
     * The list to save loaded url which loaded from internet first time.
     */
    private List<String> loadedUrls;

    public <T> NoReviewGoodsAdapter(Context context, List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);

        // Both sides are converted from 200dp once here, so every image is shown as the same
        // square.
        imageWidth = AppUtil.dpToPx(context, 200F);
        imageHeight = AppUtil.dpToPx(context, 200F);

        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    }

    @Override
    public int getCount() {
        // The item count comes straight from the backing list.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageViewHolder imageViewHolder;
        if (view == null) {

            // Inflating with no parent means layout parameters on the layout's root element are
            // not applied.
            view = inflater.inflate(R.layout.item_no_review_goods_image, null);
            imageViewHolder = new ImageViewHolder();
            imageViewHolder.image = (ScaleImageView) view.findViewById(R.id.image_list_image);
            view.setTag(imageViewHolder);
        } else {
            imageViewHolder = (ImageViewHolder) view.getTag();
        }

        // Items of any type other than the two checked below keep this initial value as their URL.
        String imgUrl = "";
        Object o  = getItem(i);

        if (o instanceof GoodsBean){
            imgUrl = ((GoodsBean) o).getImageUrl();

        }else if (o instanceof BeanNoReviewd){
            imgUrl = ((BeanNoReviewd) o).getImageUrl();
        }

        //set image dimension
        imageViewHolder.image.setImageWidth(imageWidth);
        // The size is applied on every bind because a recycled view may have come from another
        // row.
        imageViewHolder.image.setImageHeight(imageHeight);

        //set image display
        ImageLoader.getInstance().displayImage(imgUrl, imageViewHolder.image, displayOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Each first-time load picks a new random placeholder colour, so the same URL can
                // flash a different colour each time until it has loaded once.
                if (!loadedUrls.contains(imageUri)) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(AppUtil.getInstance().getRandomColor()));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a completed bitmap marks the URL as loaded; failures and cancellations
                // leave it unmarked, so the placeholder appears again on the next attempt.
                if (loadedImage != null) {
                    boolean firstLoad = !loadedUrls.contains(imageUri);
                    if (firstLoad) {
                        //标记第一加载url
                        loadedUrls.add(imageUri);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        return view;
    }

    static class ImageViewHolder {
        ScaleImageView image;
    }
}
