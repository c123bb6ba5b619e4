/*
 * Renders product cards in a recycler list. Each bind reads a GoodsBean, fills either the normal
 * price block or a countdown deal block, sizes the product image from the stored image dimensions
 * and the screen width, then loads the image asynchronously. The deal block is chosen only for the
 * first two positions, when rush-buy is enabled and the item's status is 1. The bean is written
 * back (rush-buy flag, remaining countdown, real bitmap size) so later binds of the same item
 * reuse those values. Each bind is wrapped in a catch-all that prints and swallows exceptions,
 * which can leave a card partly filled.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.view.widget.RushBuyCountDownTimerView;
import com.valvato.app.rosegal.view.widget.textview.RotateTextView;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.ScreenUtil;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GoodsAdapter extends BaseRecyclerAdapter<GoodsBean> {

    /**
     * When false, every item uses the normal price block and the countdown layout is never shown.
     */
    private boolean rushBuyEnabled = true;
    /**
     * Used here only for formatPrice, which turns the raw double prices into display strings.
     */
    private SystemPresenter priceFormatter;
    /**
     * Fallback image size in pixels, taken from the x280 dimension; it is square because the
     * height copies the width.
     */
    private int defaultImageWidth;
    private int defaultImageHeight;
    /**
     * Screen width in pixels, read once at construction; it decides the large image URL and the
     * card image width.
     */
    protected int screenWidth;

    public GoodsAdapter(@NonNull Context context, boolean rushBuyEnabled) {
        super(context);
        this.rushBuyEnabled = rushBuyEnabled;
        priceFormatter = new SystemPresenter();
        defaultImageWidth = ResourceUtil.getDimensionPixelSize(R.dimen.x280);
        defaultImageHeight = defaultImageWidth;
        screenWidth = ScreenUtil.getScreenWidth(context);
    }


    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_goods_layout;
    }

    @Override
    protected ItemViewHolder wrapViewHolder(View itemView, int viewType) {

        return new GoodsViewHolder(itemView);
    }

    /**
     * Order of work: read bean values, set the strike-through market price (hidden by default),
     * choose the deal or normal layout, size the image, start the load, then set the discount
     * badge.
     */
    @Override
    protected void onBindItem(ItemViewHolder holder, int viewType, int position) {
        GoodsViewHolder goodsViewHolder = (GoodsViewHolder) holder;
        try {
            final GoodsBean goods = getItem(position);
            String imgUrl = goods.getImageUrl();
            double shopPrice = goods.getShopPrice();

            int bgTopColor = goods.getBackgroundColor();

            int discountType = goods.getMobileOnlyType();
            long countDownTime = goods.getCountDownTime();
            int dealType = goods.getRushBuyStatus();
            // A discount rate of 30 gives "-30%".
            String discountText = "-" + goods.getDiscountRate() + "%";
            double savePrice = goods.getSavePrice();
            double marketPrice = goods.getMarketPrice();

            goodsViewHolder.marketPrice.setText(priceFormatter.formatPrice(marketPrice));
            // setFlags replaces all paint flags with strike-through alone.
            goodsViewHolder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间简单横线
            // Hidden first so every bind starts from a known state; only the savePrice branch
            // below shows it again.
            goodsViewHolder.marketPrice.setVisibility(View.GONE);

            String newPrice;

            // Deal layout needs all three conditions: feature enabled, rush-buy status 1, and
            // adapter position 0 or 1. An item with status 1 at position 2 falls to the normal
            // layout.
            if (rushBuyEnabled && dealType == 1 && (position == 0 || position == 1)) {
                goods.setRushBuy(true);
                goodsViewHolder.priceLayout.setVisibility(View.GONE);
                goodsViewHolder.dailyDealLayout.setVisibility(View.VISIBLE);
                goodsViewHolder.dailyDealMarketPrice.setVisibility(View.VISIBLE);
                goodsViewHolder.dailyDealDiscountRate.setVisibility(View.VISIBLE);
                // The timer restarts from the bean's stored remaining time on every bind.
                goodsViewHolder.dailyDealTimer.setTime(countDownTime);
                goodsViewHolder.dailyDealTimer.setRushBuyDownTimerListener(new RushBuyCountDownTimerView.CountDownListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onTick(int remainingTime) {
                        // Each tick is written back into the bean, so a rebind of this card
                        // continues from the remaining time rather than the original value.
                        goods.setCountDownTime(remainingTime);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

                goodsViewHolder.dailyDealTimer.start();

                String newShopPrice = priceFormatter.formatPrice(shopPrice);
                String newMarketPrice = priceFormatter.formatPrice(marketPrice);
                goodsViewHolder.dailyDealShopPrice.setText(newShopPrice);
                goodsViewHolder.dailyDealMarketPrice.setText(newMarketPrice);
                goodsViewHolder.dailyDealMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                goodsViewHolder.dailyDealDiscountRate.setText(discountText);
            } else {
                goods.setRushBuy(false);
                goodsViewHolder.priceLayout.setVisibility(View.VISIBLE);
                goodsViewHolder.dailyDealLayout.setVisibility(View.GONE);
                goodsViewHolder.dailyDealDiscountRate.setVisibility(View.GONE);
                goodsViewHolder.savePrice.setVisibility(View.INVISIBLE);
                goodsViewHolder.dailyDealMarketPrice.setVisibility(View.GONE);
                newPrice = priceFormatter.formatPrice(shopPrice);
                goodsViewHolder.shopPrice.setText(newPrice);
                String newMarketPrice = priceFormatter.formatPrice(marketPrice);
                Logger.verbose("rock", "newMarketPrice----->" + newMarketPrice);
                goodsViewHolder.dailyDealMarketPrice.setText(newMarketPrice);
                goodsViewHolder.dailyDealMarketPrice.getPaint()
                        .setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // The mobile-only block shows when the type is 1 or there is a saving. The phone
                // icon and strike-through market price appear only when savePrice is above zero,
                // so type 1 with savePrice 0 shows the block without them.
                if (discountType == 1 || savePrice > 0) {
                    goodsViewHolder.mobileOnlyDiscountLayout.setVisibility(View.VISIBLE);
                    goodsViewHolder.dailyDealDiscountRate.setVisibility(View.GONE);
                    if (savePrice > 0) {
                        goodsViewHolder.mobileOnlyIcon.setVisibility(View.VISIBLE);
                        goodsViewHolder.marketPrice.setVisibility(View.VISIBLE);
                    } else {
                        goodsViewHolder.mobileOnlyIcon.setVisibility(View.GONE);
                        goodsViewHolder.marketPrice.setVisibility(View.GONE);
                    }
                } else {
                    goodsViewHolder.mobileOnlyDiscountLayout.setVisibility(View.GONE);
                    goodsViewHolder.marketPrice.setVisibility(View.GONE);
                }
            }

            boolean roundedCorners = !goods.isDefaultImage();
            Logger.verbose("tag", "getView>>goods>>>>>" + goods);
            // Ratio of the stored width to height in float. A height of 0 makes this Infinity or
            // NaN, and in that case the height is replaced by the default below.
            float imgAspectRatio = (float) goods.getImageWidth() / (float) goods.getImageHeight();

            // 如果屏幕宽度不小于800，使用大图
            if (screenWidth >= 800) {
                imgUrl = goods.getOriginalImg();
            }

            final int angleWidth = ResourceUtil.getDimensionPixelSize(R.dimen.x12);
            // Image width is the screen width minus four x12 margins, halved. A 1080 px screen
            // with 12 px margins gives (1080 - 48) / 2 = 516.
            final int winWidth = ((screenWidth - (angleWidth * 4)) / 2);

            // Height keeps the stored aspect ratio at that width: a 400x600 image gives ratio
            // 0.667 and a height of 516 * 1.5 = 774.
            int heightTemp = Math.round(winWidth / imgAspectRatio);
            int widthTemp = winWidth;


            // Placeholder images, or items with no stored width, use the fixed default width
            // instead of the computed one.
            if (goods.isDefaultImage() || goods.getImageWidth() == 0) {
                widthTemp = defaultImageWidth;
            }

            if (goods.isDefaultImage() || goods.getImageHeight() == 0) {
                heightTemp = defaultImageHeight;
            }
            // This background color fills the image area until a bitmap arrives.
            goodsViewHolder.productImage.setBackgroundColor(bgTopColor);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) goodsViewHolder.productImage
                    .getLayoutParams();
            layoutParams.height = heightTemp;
            layoutParams.width = widthTemp;
            Logger.verbose("tag", "getView>>goods>>>>>" + goods);
            Logger.verbose("tag", "getView>>width:" + widthTemp + " height:" + heightTemp);
            goodsViewHolder.productImage.setLayoutParams(layoutParams);
            // CENTER_INSIDE applies while loading; the completion handler switches real images to
            // CENTER_CROP.
            goodsViewHolder.productImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            ImageLoader.getInstance().displayImage(imgUrl, goodsViewHolder.productImage, roundedCorners,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // 预留空白圆角位置，防止加载的过程中界面变形
                            if (view != null) {
                                ((ImageView) view).setImageDrawable(null);

                            }
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        // For real images, the view is resized to the bitmap's own ratio and the
                        // bitmap's size is saved into the bean. The next bind of this item then
                        // computes the right height before loading.
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (view != null) {
                                ImageView iv = (ImageView) view;
                                iv.setBackgroundColor(Color.WHITE);

                                if (goods.isDefaultImage()) {
                                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                } else {
                                    int _height = bitmap.getHeight();
                                    int _width = bitmap.getWidth();
                                    float fToHeight2 = (float) _width / (float) _height;
                                    // A 300x450 bitmap at a width of 516 gives round(516 / 0.667)
                                    // = 774 px.
                                    int toheight = Math.round(winWidth / fToHeight2);

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv
                                            .getLayoutParams();
                                    layoutParams.height = toheight;
                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    iv.setLayoutParams(layoutParams);

                                    iv.setImageBitmap(bitmap);
                                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                    goods.setImageWidth(_width);
                                    goods.setImageHeight(_height);
                                }

                                // The view is tagged with the URI it just loaded.
                                iv.setTag(s);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });

            // The badge spans two lines, for example "30%\nOFF".
            goodsViewHolder.discountRate.setText(goods.getDiscountRate() + "%\nOFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the card's child views, looked up once per inflated item view so that binds skip
     * repeated findViewById calls.
     */
    class GoodsViewHolder extends ItemViewHolder {

        ImageView productImage;
        LinearLayout priceLayout;
        TextView shopPrice;
        //市场原价
        TextView marketPrice;
        LinearLayout mobileOnlyDiscountLayout;
        TextView savePrice;
        ImageView mobileOnlyIcon;
        LinearLayout dailyDealLayout;
        RushBuyCountDownTimerView dailyDealTimer;
        LinearLayout dailyDealPriceLayout;
        TextView dailyDealShopPrice;
        TextView dailyDealMarketPrice;
        RotateTextView dailyDealDiscountRate;
        TextView discountRate;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.iv_goods_image);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.ll_price);
            shopPrice = (TextView) itemView.findViewById(R.id.tv_shop_price);
            marketPrice = (TextView) itemView.findViewById(R.id.market_price_textview);
            mobileOnlyDiscountLayout = (LinearLayout) itemView.findViewById(R.id.ll_mobile_only_discount_rate);
            savePrice = (TextView) itemView.findViewById(R.id.tv_saveperce_price);
            mobileOnlyIcon = (ImageView) itemView.findViewById(R.id.iv_mobile_only_phone);
            dailyDealLayout = (LinearLayout) itemView.findViewById(R.id.ll_daily_deal);
            dailyDealTimer = (RushBuyCountDownTimerView) itemView.findViewById(R.id.daily_deal_rush_buy_down_timer);
            dailyDealPriceLayout = (LinearLayout) itemView.findViewById(R.id.ll_daily_deal_price);
            dailyDealShopPrice = (TextView) itemView.findViewById(R.id.tv_daily_deal_shop_price);
            dailyDealMarketPrice = (TextView) itemView.findViewById(R.id.tv_daily_deal_market_price);
            dailyDealDiscountRate = (RotateTextView) itemView.findViewById(R.id.tv_daily_deal_discount_rate);
            discountRate = (TextView) itemView.findViewById(R.id.tv_saveperce);
        }
    }
}
