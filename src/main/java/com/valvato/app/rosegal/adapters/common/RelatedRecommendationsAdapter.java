/*
 * Shows related goods as image tiles with a price under each, every tile 200 dp wide and high
 * converted to pixels. Images load through Universal Image Loader with memory and disk caching. A
 * tile shows the item's background colour until a bitmap arrives, and then turns white. Prices are
 * formatted from the currency code and exchange rate given to the constructor or set later, and a
 * change reaches only tiles bound after it. Tapping an image reports the view and the position
 * stored in its tag to the click listener.
 */
package com.valvato.app.rosegal.adapters.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.util.AppUtil;
import com.c.log.Logger;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class RelatedRecommendationsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<GoodsBean> goods;
    private ItemClickListener clickListener;
    private String currency;
    private double rate;
    private DisplayImageOptions imageOptions;
    private int itemWidth;
    private int itemHeight;
    /**
     * Reassigned on every getView call, so it only ever points to the holder of the row most
     * recently bound.
     */
    private ViewHolder viewHolder;

    public RelatedRecommendationsAdapter(
            Context context,
            String currency,
            double rate) {
        init(context, currency, rate);
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCurrencyCode(String currency) {
        this.currency = currency;
    }

    public void setExchangeRate(double rate) {
        this.rate = rate;
    }

    private void init(
            Context context,
            String currency,
            double rate) {
        this.context = context;
        // A linked list: each get(position) walks from one end, so a lookup costs time in
        // proportion to the position.
        this.goods = new LinkedList<GoodsBean>();
        this.currency = currency;
        this.rate = rate;

        inflater = LayoutInflater.from(context);

        // RGB_565 stores two bytes per pixel and no alpha, which halves bitmap memory compared
        // with ARGB_8888. considerExifParams lets the loader apply the EXIF orientation of the
        // image.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        itemWidth = AppUtil.dpToPx(context, 200.0F);
        itemHeight = AppUtil.dpToPx(context, 200.0F);

    }

    @Override
    public int getCount() {
        return goods != null ? goods.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return getGoodsBean(position);
    }

    public GoodsBean getGoodsBean(int position) {
        return goods != null ? goods.get(position) : null ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_detail_related_recommendations, null);
            viewHolder = new ViewHolder(convertView);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any exception during binding, for example from a position with no item, is printed, and
        // the row is returned partly bound.
        try {
            GoodsBean goodsBean = getGoodsBean(position);
            String imageUrl = goodsBean.getImageUrl();
            double price = goodsBean.getShopPrice();
            int backgroundColor = goodsBean.getBackgroundColor();

            // The image's layout params are replaced on every bind with RelativeLayout params of
            // the fixed tile size.
            viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            // The position stored here is read back by the click listener set below, which keeps
            // it correct when the view is reused for another row.
            viewHolder.image.setTag(R.id.goods_info_related_recommendation_item_key, position);
            viewHolder.image.setBackgroundColor(backgroundColor);
            ImageLoader.getInstance().displayImage(
                    imageUrl,
                    viewHolder.image,
                    imageOptions,
                    true, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // Clearing the drawable stops a reused tile from showing the previous
                            // item's image while the new one loads. The background colour set
                            // above shows in the meantime.
                            if (view != null) {
                                ((ImageView)view).setImageDrawable(null);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (view != null) {
                                try {
                                    ImageView imageView = (ImageView)view;
                                    if (loadedImage != null) {
                                        // After a failed or cancelled load the tile keeps the
                                        // item's background colour and no image.
                                        imageView.setBackgroundColor(context.getResources().getColor(R.color.white));
                                        imageView.setImageBitmap(loadedImage);
                                    }

                                }catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    }
            );

            // Reads currency and rate at bind time, so rows drawn after setCurrencyCode or
            // setExchangeRate use the new values.
            String formatPrice = AppUtil.formatPrice(this.currency, this.rate, price);
            Logger.verbose("", new Object[]{"CurrencyPrice:" + formatPrice});
            viewHolder.priceText.setText(formatPrice);

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        int index = (int) view.getTag(R.id.goods_info_related_recommendation_item_key);
                        clickListener.onItemClick(view, index);
                    }
                }
            });

        }catch(Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        /**
         * Both views are looked up once per inflated row and kept for later binds of that view.
         */
        public final ImageView image;
        public final TextView priceText;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.news_pic);
            priceText = (TextView) view.findViewById(R.id.price_textview);
            view.setTag(this);
        }
    }

    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }
}
