/*
 * Supplies the pages of a ViewPager of product images. instantiateItem inflates one page per URL,
 * shows a loading view while ImageLoader fetches the image, and falls back to a bundled drawable
 * on failure or cancellation. setPrimaryItem reports each change of the current page to the
 * registered OnPageSelectedListener, and taps on an image go to OnImageClickListener.
 * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged the pager rebuilds every
 * page, which is how a list from setImageUrls takes effect.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.widget.imageview.TouchImageView;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ProductImagePagerAdapter extends PagerAdapter {

    /**
     * Starts at -1 so that the first setPrimaryItem call always counts as a change and is
     * reported.
     */
    private int currentPosition = -1;

    private LayoutInflater inflater;
    private ArrayList<String> imageUrls;
    private Context context;
    DisplayImageOptions imageOptions;
    private OnPageSelectedListener pageListener;


    private OnImageClickListener imageClickListener;

    public ProductImagePagerAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        imageUrls = new ArrayList<String>();
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged for the pages
     * to change.
     */
    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem can run repeatedly for the same page, and this comparison reports each
        // page only once per change.
        if (currentPosition != position) {
            currentPosition = position;
            onPageChanged(position);
            if (pageListener != null) {
                pageListener.onPageSelected(currentPosition);
            }
        }
    }

    /**
     * Every page is treated as gone on a data change, so the pager destroys and re-creates all of
     * them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        View item = inflater.inflate(R.layout.item_detailed_image_view, container, false);
        final TouchImageView imageView = (TouchImageView) item.findViewById(R.id.detailed_imageview_main);
        final View loadingView = item.findViewById(R.id.goods_loading_root);
        // The pager asks only for indexes below getCount, so get(i) finds an entry.
        final String imgUrl = imageUrls.get(i);
        loadingView.setVisibility(View.VISIBLE);

        if (imageUrls.size() > 0) {
            ImageLoader.getInstance().displayImage(imgUrl, imageView,
                    imageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUrl, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
                            // Failure and cancellation are handled the same way: hide the loading
                            // view, show the bundled drawable centred without scaling, and reset
                            // zoom to 1.
                            loadingView.setVisibility(View.GONE);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageResource(R.drawable.ic_rosegal_big);
                            imageView.setZoom(1.0f);
                        }

                        @Override
                        public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                            imageView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            // Resets zoom to 1 once the loaded bitmap is in place.
                            imageView.setZoom(1.0f);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUrl, View view) {
                            loadingView.setVisibility(View.GONE);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageResource(R.drawable.ic_rosegal_big);
                            imageView.setZoom(1.0f);
                        }
                    });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick();
                }
            }
        });

        // Added at index 0. destroyItem removes the same view object returned here, which
        // isViewFromObject matches by identity.
        container.addView(item, 0);

        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Empty hook that runs on each page change before the listener is told.
     */
    private void onPageChanged(int currentPosition) {
    }


    public void setPageListener(OnPageSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface OnPageSelectedListener {
        public void onPageSelected(int position);
    }

    public interface OnImageClickListener {
        public void onImageClick();
    }


    public void setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
}
