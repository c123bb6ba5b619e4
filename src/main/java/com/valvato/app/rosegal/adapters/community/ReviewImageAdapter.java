/*
 * Shows each URL of the list as one pager page, loading the image through the shared ImageLoader
 * with memory and disk caching and EXIF orientation applied. Each page shows its loading view
 * until the load either completes or fails. A tap on the image reports the page position to the
 * context if that context implements PositionListener; otherwise the tap does nothing.
 */
package com.valvato.app.rosegal.adapters.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.fragments.listener.click.PositionListener;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * One zoomable page per review image. A tap on a page goes to the context when it is a
 * PositionListener.
 */
public class ReviewImageAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> urls;
    private DisplayImageOptions displayOptions;

    public ReviewImageAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        // The caller's list is kept, not copied; after changing it the caller must call
        // notifyDataSetChanged.
        this.urls = urls;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public String getUrl(int position) {
        return urls.get(position);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_detailed_image_view, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.detailed_imageview_main);
        final View loadingView = page.findViewById(R.id.goods_loading_root);
        // Shown on every new page, because each page is inflated fresh and never reused.
        loadingView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(getUrl(position), imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Hidden on failure too, so a bad URL leaves an empty image rather than a loading
                // view that never goes away.
                loadingView.setVisibility(View.GONE);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a context that is not a PositionListener just ignores
                // taps.
                if (context instanceof PositionListener) {
                    ((PositionListener) context).onPositionClick(position);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view itself is the key instantiateItem returned, so removing it drops the whole
        // page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
