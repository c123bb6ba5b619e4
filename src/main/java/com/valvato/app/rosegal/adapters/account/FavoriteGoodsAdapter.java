/*
 * Displays a grid of saved favourite goods, each row showing an image, title, struck-through
 * market price, shop price, an add-to-cart button and a mobile-price icon. Each bind reads the
 * current values of the rate, currency and edit-mode fields set through the setters, so rows
 * reflect whatever was set before they were bound. Image loads run through a shared ImageLoader
 * whose listener paints a coloured placeholder only for URLs that have never completed.
 * Add-to-cart taps go to one registered ItemClickListener with the row position stored in the
 * button's tag.
 */
package com.valvato.app.rosegal.adapters.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.common.BaseItemAdapter;
import com.valvato.app.rosegal.bean.account.FavoriteGoods;
import com.valvato.app.rosegal.util.AppUtil;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FavoriteGoodsAdapter extends BaseItemAdapter<FavoriteGoods> {
    /**
     * The only receiver of add-to-cart taps; while it is null, taps on the button do nothing.
     */
    private ItemClickListener itemClickListener2;
    /**
     * Options set up
     */
    private DisplayImageOptions displayOptions;
    /**
     * The list to save loaded url which loaded from internet first time.
     */
    private List<String> loadedUrls;
    /**
     * The flag to judge if next edit feature.
     */
    private boolean editMode = false;

    /**
     * Stays 0.0 until setExchangeRate is called, and that zero would then be passed to every
     * formatPrice call.
     */
    private double exchangeRate;

    /**
     * Null until setCurrencyCode is called; read only when a row is bound.
     */
    private String currencyCode;


    public FavoriteGoodsAdapter(Context context) {
        super(context);

        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // The synchronized wrapper makes each contains and add call atomic on its own; entries are
        // only ever added, so the list grows with every distinct URL that loads.
        loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    }

    /**
     * None of the setters refresh rows already on screen; new values only show when rows are bound
     * again.
     */
    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    /**
     * 设置是否进入编辑模式
     */
    public void setEditMode(boolean editMode) {
        // Only takes effect for rows bound after this call, so the caller must trigger a rebind to
        // switch visible rows.
        this.editMode = editMode;
    }

    public boolean getEditMode() {
        return editMode;
    }
    /**
     * On item click.
     */
    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener2 = listener;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }


    @Override
    protected int getLayoutResource(int viewType) {
        // Every view type uses the same layout, and createViewHolder likewise ignores the type.
        return R.layout.my_favorite_fragment_item;
    }

    @Override
    public ViewHolder createViewHolder(View view, int type) {
        return new FavoriteGoodsViewHolder(view);

    }


    @Override
    public void bindViewHolder(ViewHolder viewHolder, int type, final int position) {
        try {
            // A holder of any other type throws here and is caught at the bottom, leaving the row
            // unbound.
            FavoriteGoodsViewHolder gridViewHolder = (FavoriteGoodsViewHolder) viewHolder;
            FavoriteGoods favoriteGoods = getItem(position);
            final double shopPrice2 = favoriteGoods.getShopPrice();
            final double markPrice2 = favoriteGoods.getMarketPrice();
            final int isOnSale2 = favoriteGoods.getGoodsNumber();
            final String goodsTitle = favoriteGoods.getGoodsTitle();
            String imageUrl = favoriteGoods.getGoodsGrid();
            // This int is used directly as the colour of the ColorDrawable placeholder.
            final int placeholderColor = favoriteGoods.getResources();
            boolean selectedStatus = favoriteGoods.isSelected();
            double shopPrice2Extra = favoriteGoods.getShopExtraPrice();

            //设置商品图片加载效果
            ImageLoader.getInstance().displayImage(imageUrl, gridViewHolder.image, displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // A URL that has already loaded once skips the placeholder, so the view keeps
                    // whatever it currently shows until the image arrives.
                    if (!loadedUrls.contains(imageUri)) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageDrawable(new ColorDrawable(placeholderColor));
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The URL is recorded only when a bitmap actually arrived; failed or cancelled
                    // loads stay unrecorded, so the placeholder is shown again the next time that
                    // URL loads.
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

            gridViewHolder.name.setText(goodsTitle);

            //原价
            gridViewHolder.markPrice.setText(AppUtil.formatPrice(currencyCode, exchangeRate, markPrice2));
            // The strike-through marks the market price as the original price next to the shop
            // price.
            gridViewHolder.markPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            gridViewHolder.shopPrice.setText(AppUtil.formatPrice(currencyCode, exchangeRate, shopPrice2));
            if (editMode){//编辑模式
                gridViewHolder.addToCartButton.setVisibility(View.GONE);
                gridViewHolder.addToCartButton.setClickable(false);

                gridViewHolder.selectIcon.setVisibility(View.VISIBLE);

                if (selectedStatus){
                    gridViewHolder.selectIcon.setImageResource(R.drawable.selected);
                }else {
                    gridViewHolder.selectIcon.setImageResource(R.drawable.select);
                }
            }else {//非编辑模式

                gridViewHolder.selectIcon.setVisibility(View.GONE);
                gridViewHolder.addToCartButton.setVisibility(View.VISIBLE);
                gridViewHolder.addToCartButton.setClickable(true);
                // A goods number of 0 hides the button with INVISIBLE rather than GONE, so it
                // still takes its space in the row.
                if (isOnSale2 == 0){
                    //商品售完标识
                    gridViewHolder.addToCartButton.setVisibility(View.INVISIBLE);
                }
            }

            //添加加入购物车监听
            gridViewHolder.addToCartButton.setTag(R.id.grid_view_item_click_tag_key, position);
            // The listener reads the position from the tag set just above, so a reused button
            // always reports the row most recently bound into it.
            gridViewHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener2 != null) {
                        itemClickListener2.onItemClick(v, (int) v.getTag(R.id.grid_view_item_click_tag_key));
                    }
                }
            });

            //显示手机appprice图标
            if (shopPrice2Extra>0){
                // Any extra shop price above zero shows the icon; zero or a negative value hides
                // it, which also clears an icon left over from a reused row.
                gridViewHolder.mobileOnlyIcon.setVisibility(View.VISIBLE);
            }else {
                gridViewHolder.mobileOnlyIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure during binding is only printed, so the row keeps whatever parts were
            // already set plus stale values from its previous use.
            e.printStackTrace();
        }

    }

    /**
     * Looks up every child view once per inflated row, so later binds reuse these references
     * instead of searching the tree again.
     */
    class FavoriteGoodsViewHolder extends ViewHolder {
        ImageView image;
        TextView name;
        TextView markPrice, shopPrice;
        ImageView selectIcon;
        Button addToCartButton;
        ImageView mobileOnlyIcon;

        public FavoriteGoodsViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.goods_image_view);
            name = (TextView) itemView.findViewById(R.id.goods_name_text_view);
            selectIcon = (ImageView) itemView.findViewById(R.id.edit_goods_imageview);
            addToCartButton = (Button) itemView.findViewById(R.id.add_to_cart_button);
            //商品原价
            markPrice = (TextView) itemView.findViewById(R.id.goods_mark_price_textview);
            //售价
            shopPrice = (TextView) itemView.findViewById(R.id.goods_shop_price_textview);

            mobileOnlyIcon = (ImageView) itemView.findViewById(R.id.iv_mobile_only_phone);
        }
    }
}
