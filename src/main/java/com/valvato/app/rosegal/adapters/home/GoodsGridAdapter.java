/*
 * Backs a grid of goods cells: getView inflates a cell or reuses one whose GoodsViewHolder is kept
 * as the view's tag. It then picks an ordinary price layout or a rush-buy layout with a countdown
 * timer, formats prices with the adapter's currency and exchange rate, and loads the image through
 * ImageLoader. Image loading depends on the loadImages flag, which starts false and is turned on
 * by setLoadImages or by the overridden notifyDataSetChanged, so until then cells show only
 * memory-cached images. Currency and exchange rate are read on each getView, so their setters take
 * effect on the next bind. Clicks are throttled and reported with the cell's position through
 * OnItemClickListener.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.view.widget.RushBuyCountDownTimerView;
import com.valvato.app.rosegal.view.widget.imageview.MResizableImageView;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流Adapter
 *
 */
public class GoodsGridAdapter extends BaseAdapter {
    /**
     * Fallback size in pixels, 140dp each, used for a default image or when the goods bean reports
     * a zero width or height.
     */
    private int defaultWidth;
    private int defaultHeight;
    private List<GoodsBean> goods;
    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions imageOptions;
    /**
     * Passed to imageOptions as the maximum decode width on every getView and written to the size
     * log; this class never assigns it.
     */
    private int columnWidth;
    /**
     * False until setLoadImages(true) or notifyDataSetChanged runs; while it is false, cells
     * without a memory-cached bitmap get no image.
     */
    private boolean loadImages;
    private double exchangeRate;
    private String currency;
    private OnItemClickListener itemClickListener;
    /**
     * Overwritten on every getView call with the holder of the cell being bound, so it refers only
     * to the most recent cell.
     */
    private GoodsViewHolder holder;

    @Override
    public Object getItem(int position) {
        // Delegates to getGoods, so positions past the end give null.
        return getGoods(position);
    }

    public GoodsGridAdapter(Context context, boolean rushBuyEnabled, OnItemClickListener itemClickListener) {
        init(context, rushBuyEnabled, itemClickListener);
    }

    /**
     * 初始Adapter所有必须的信息
     * <p>
     * @param context
     */
    private void init(Context context, boolean rushBuyEnabled, OnItemClickListener itemClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        goods = new ArrayList<GoodsBean>();
        // Images are cached in memory and on disk and decoded as RGB_565, which takes two bytes
        // per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        // Both defaults are 140dp converted to pixels by AppUtil.dpToPx.
        defaultWidth = AppUtil.dpToPx(context, 140.0F);
        defaultHeight = AppUtil.dpToPx(context, 140.0F);

        this.itemClickListener = itemClickListener;
        this.rushBuyEnabled = rushBuyEnabled;
    }

    // 加载图片
    public void setLoadImages(boolean loadImages) {
        this.loadImages = loadImages;
        // Calls the BaseAdapter notification directly, because the overridden notifyDataSetChanged
        // calls back into this method and would recurse.
        super.notifyDataSetChanged();
    }

    // 设置汇率，通过设置获取
    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    // 设置货币，通过设置获取
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh turns image loading on, so any caller of notifyDataSetChanged, clearGoods
        // included, sets loadImages to true.
        setLoadImages(true);
    }

    public void setGoodsList(List<GoodsBean> goods) {
        // Replaces the list reference without a refresh, so the caller must notify. With a null
        // list getCount returns 0 and clearGoods does nothing, but addGoods would throw.
        this.goods = goods;
    }

    public void addGoods(List<GoodsBean> goods) {

        // Appends without a refresh; the caller notifies when ready.
        this.goods.addAll(goods);

    }

    public void clearGoods() {
        if (goods != null) {
            goods.clear();
            // Goes through the override, so clearing the list also enables image loading.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (goods != null) ? (goods.size()) : 0;
    }

    public GoodsBean getGoods(int position) {
        // Any position at or past the list size returns null, which getView then hits as an
        // exception.
        return (goods != null && goods.size() > position) ? goods.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set from the constructor; when false, no cell uses the rush-buy layout.
     */
    boolean rushBuyEnabled = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated without a parent, and its holder stores itself as the view tag; a
        // recycled cell gets that holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_goods, null);
            holder = new GoodsViewHolder(convertView);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        // Any exception while binding, including one from a null bean, is printed, and the cell is
        // returned as far as it was filled.
        try {
            final GoodsBean goods = getGoods(position);
            final String imgUrl = goods.getImageUrl();
            final double shopPrice = goods.getShopPrice();
            final int backgroundColor = goods.getBackgroundColor();
            int mobileOnlyType = goods.getMobileOnlyType();
            final long countDownTime = goods.getCountDownTime();
            final int rushBuyStatus = goods.getRushBuyStatus();
            // For example, a discount rate of 30 gives the label -30%.
            final String discountStr = "-" + goods.getDiscountRate() + "%";// 折扣率
            final double savePercentValue = goods.getSavePrice();// 价格差
            final double marketPrice = goods.getMarketPrice();
            //对三种显示形式的合理性进行判定
            if (!rushBuyEnabled || rushBuyStatus != 1 || (position != 0 && position != 1)) {
                goods.setRushBuy(false);
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.dealBottomLayout.setVisibility(View.GONE);
                holder.discountRateText.setVisibility(View.GONE);        // 折扣率
                holder.savePercentText.setVisibility(View.INVISIBLE);   // 隐藏折扣率
                holder.dealMarketPriceText.setVisibility(View.GONE);
                String newPrice = AppUtil.getInstance().formatPrice(currency, exchangeRate, shopPrice);
                holder.shopPriceText.setText(newPrice);//显示销售价并设置更大的字体样式

                String newMarketPrice = AppUtil.getInstance().formatPrice(currency, exchangeRate, marketPrice);
                holder.marketPriceText.setText(newMarketPrice);//显示市场价
                // marketPriceText gets its text and strike-through but starts hidden; the
                // mobile-only check below decides whether it is shown.
                holder.marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//显示下滑删除线
                holder.marketPriceText.setVisibility(View.GONE);

             /*修改销售价旁边显示的市场价以及下划线*/
                newMarketPrice = AppUtil.getInstance().formatPrice(currency, exchangeRate, marketPrice);
                Logger.verbose("rock", "newMarketPrice----->" + newMarketPrice);
                holder.dealMarketPriceText.setText(newMarketPrice);
                holder.dealMarketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The mobile-only row shows when the type is 1 or the saving is positive. Inside
                // it, the icon and the struck market price appear only for a positive saving, so
                // type 1 with no saving shows the row with both hidden.
                if (mobileOnlyType == 1 || savePercentValue > 0.0) {//mobile端下单才显示图标
                    holder.mobileOnlyLayout.setVisibility(View.VISIBLE);//为mobilOnly商品显示H5图标
                    holder.discountRateText.setVisibility(View.GONE);
                    if (savePercentValue > 0.0) {
                        holder.mobileOnlyIcon.setVisibility(View.VISIBLE);
                        holder.marketPriceText.setVisibility(View.VISIBLE);
                    } else {
                        holder.mobileOnlyIcon.setVisibility(View.GONE);
                        holder.marketPriceText.setVisibility(View.GONE);
                    }
                } else {
                    holder.mobileOnlyLayout.setVisibility(View.GONE);
                    holder.marketPriceText.setVisibility(View.GONE);
                }
            } else { // 抢购
                goods.setRushBuy(true);
                // 抢购商品的特殊样式
                holder.priceLayout.setVisibility(View.GONE);
                holder.dealBottomLayout.setVisibility(View.VISIBLE);
                holder.dealMarketPriceText.setVisibility(View.VISIBLE); // 显示市场价
                holder.discountRateText.setVisibility(View.VISIBLE);
                // The timer starts from the bean's stored remaining time, and onTick writes the
                // remaining time back into the bean. A rebound cell therefore resumes from the
                // countdown's latest value, not the value it had when first loaded.
                holder.rushBuyTimer.setTime(countDownTime);
                holder.rushBuyTimer.setRushBuyDownTimerListener(new RushBuyCountDownTimerView.CountDownListener() {

                    @Override
                    public void onTick(int millisUntilFinished) {
                        goods.setCountDownTime((long) millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onStarted() {

                    }
                });
                holder.rushBuyTimer.start();
                String newPrice = AppUtil.formatPrice(currency, exchangeRate, shopPrice);
                String newMarketPrice = AppUtil.formatPrice(currency, exchangeRate, marketPrice);
                holder.dealShopPriceText.setText(newPrice);// 销售价
                holder.dealMarketPriceText.setText(newMarketPrice);// 显示市场价
                holder.dealMarketPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 删除线
                holder.discountRateText.setText(discountStr);// 折扣率

            }

            // Default images get no load animation and the 140dp fallback size. Other images use
            // the bean's size, and each zero dimension falls back on its own, so a 300 by 0 image
            // is bounded as 300 by defaultHeight.
            final boolean animateImage = !goods.isDefaultImage();
            Logger.verbose("tag", "getView>>goods>>>>>" + goods);
            int goodsWidth = goods.isDefaultImage() ? defaultWidth : (goods.getImageWidth() != 0 ? goods
                    .getImageWidth() : defaultWidth);
            int goodsHeight = goods.isDefaultImage() ? defaultHeight : (goods.getImageHeight() != 0 ? goods
                    .getImageHeight() : defaultHeight);

            Logger.verbose("tag", "getView>>width:" + goodsWidth + " height:"
                    + goodsHeight + " columnWidth:" + columnWidth);
            holder.imageView.applyBounds(goodsWidth, goodsHeight);
            imageOptions.setMaxWidth(columnWidth);
            // Checked before the load decision so that a cached bitmap is shown even while
            // loadImages is false; the value is also captured for the completion callback.
            final boolean hasBitmapChache = ImageLoader.getInstance().hasMemoryCache(imgUrl, holder.imageView);
            holder.imageView.setBackgroundColor(backgroundColor);

            // With loading off and nothing cached, the image is cleared, so the cell shows only
            // the bean's background colour.
            if (!loadImages && !hasBitmapChache) {
                holder.imageView.setImageDrawable(null);
            } else {
                // Loads only when the view has no drawable or its tag differs from this bean's
                // URL. The tag is set after a successful load, so a reused cell already showing
                // this URL is left alone.
                if (holder.imageView.getImgDrawable() == null
                        || !imgUrl.equals(holder.imageView.getTag())) {
                    ImageLoader.getInstance().displayImage(imgUrl,
                            holder.imageView, imageOptions, animateImage,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUrl,
                                                             View view) {
                                    // Clears the recycled view's previous image so that it shows
                                    // no stale picture while loading.
                                    if (view != null) {
                                        MResizableImageView mImageView = (MResizableImageView) view;
                                        mImageView.setImageDrawable(null);
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUrl,
                                                            View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(final String imageUrl,
                                                              View view, final Bitmap loadedImage) {
                                    if (view != null) {
                                        MResizableImageView mImageView = (MResizableImageView) view;
                                        // loadImages is read here when loading completes, not at
                                        // the moment the load was requested.
                                        if (loadImages || hasBitmapChache) {
                                            mImageView.setBackgroundColor(Color.WHITE);
                                            // Default images are scaled down to fit inside the
                                            // view and centred; other images are stretched with
                                            // FIT_XY and then passed, with the bean, to
                                            // AppUtil.applyBitmapSize.
                                            if (goods.isDefaultImage()) {
                                                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                            } else {
                                                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                                AppUtil.applyBitmapSize(goods, mImageView, loadedImage);
                                            }
                                            // Storing the URL as the tag lets the check above skip
                                            // reloading this image on the next bind.
                                            mImageView.setTag(imageUrl);
                                        } else {
                                            // Reached only if loadImages was true at bind time,
                                            // has since been set false through
                                            // setLoadImages(false), and no cached bitmap existed;
                                            // the cell is then painted white.
                                            if (mImageView != null) {
                                                mImageView.setImageDrawable(new ColorDrawable(Color.WHITE));
                                                mImageView.setBackgroundColor(Color.WHITE);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUrl,
                                                               View view) {
                                }
                            });

                } else {
                    // The same URL is already shown, so only the white background of a completed
                    // load is applied.
                    holder.imageView.setBackgroundColor(Color.WHITE);
                    Logger.verbose("getView use imgCache:" + position);
                }
            }

            // Runs for both layouts, so the ordinary price text stays current even while a
            // rush-buy cell hides priceLayout.
            String newPrice = AppUtil.getInstance().formatPrice(currency, exchangeRate, shopPrice);
            holder.shopPriceText.setText(newPrice);


            // The position is stored under its own key because the plain tag already holds the
            // view holder; the click handler reads it back from the clicked view.
            convertView.setTag(R.id.grid_view_item_click_tag_key, position);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks for which ClickThrottle.isRapidClick returns true are dropped, and
                    // nothing is sent when no listener was given.
                    if (!ClickThrottle.isRapidClick()) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, (Integer) v.getTag(R.id.grid_view_item_click_tag_key));
                        }
                    }
                }
            });


            // Two-line label; a rate of 25, for example, gives 25% above OFF.
            holder.savePercentLabel.setText(goods.getDiscountRate() + "%\nOFF");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }


    /**********************
     * 点击事件回调
     **********************/
    public interface OnItemClickListener {

        /**
         * Receives the clicked cell view and its adapter position.
         */
        public void onItemClick(View view, int position);
    }

    /**
     * Looks up every child view once per inflated cell, so getView does no findViewById calls when
     * it recycles a cell.
     */
    public class GoodsViewHolder {
        public final MResizableImageView imageView;


        public final TextView shopPriceText;

        public final TextView marketPriceText;
        public final TextView savePercentText;

        public final ImageView mobileOnlyIcon;
        public final LinearLayout priceLayout;
        public final LinearLayout mobileOnlyLayout;

        /*抢购相关控件*/
        public final RushBuyCountDownTimerView rushBuyTimer;
        public final TextView dealShopPriceText; // 销售价
        public final TextView dealMarketPriceText; // 市场价
        public final LinearLayout dealPriceLayout;
        public final LinearLayout dealBottomLayout;
        public final TextView discountRateText; // 折扣率

        public final RelativeLayout ordinaryLayout;
        public final TextView savePercentLabel;


        /*初始化控件*/
        public GoodsViewHolder(View convertView) {
            imageView = (MResizableImageView) convertView.findViewById(R.id.home_item_goods_image_view);
            shopPriceText = (TextView) convertView.findViewById(R.id.home_item_shop_price_textview);

            marketPriceText = (TextView) convertView.findViewById(R.id.home_item_market_price_textview);
            savePercentText = (TextView) convertView.findViewById(R.id.home_item_saveperce_price_textview);

            mobileOnlyIcon = (ImageView) convertView.findViewById(R.id.home_item_mobile_only_phone);
            priceLayout = (LinearLayout) convertView.findViewById(R.id.home_item_price_layout);
            mobileOnlyLayout = (LinearLayout) convertView.findViewById(R.id.mobile_only_discount_rate_layout);
            /*抢购相关控件*/
            rushBuyTimer = (RushBuyCountDownTimerView) convertView.findViewById(R.id.daily_deal_rush_buy_down_timer_text_view);
            dealShopPriceText = (TextView) convertView.findViewById(R.id.daily_deal_shop_price_text_view);
            dealMarketPriceText = (TextView) convertView.findViewById(R.id.daily_deal_market_price_text_view);
            dealPriceLayout = (LinearLayout) convertView.findViewById(R.id.daily_deal_price_layout);
            dealBottomLayout = (LinearLayout) convertView.findViewById(R.id.daily_deal_item_bottom_layout);
            discountRateText = (TextView) convertView.findViewById(R.id.daily_deal_discount_rate_text_view);

            ordinaryLayout = (RelativeLayout) convertView.findViewById(R.id.home_item_ordinary_layout);
            savePercentLabel = (TextView) convertView.findViewById(R.id.tv_saveperce);

            // getView casts this untagged value back to the holder on reuse, so it must stay the
            // holder; other data goes under keyed tags.
            convertView.setTag(this);
        }
    }

}
