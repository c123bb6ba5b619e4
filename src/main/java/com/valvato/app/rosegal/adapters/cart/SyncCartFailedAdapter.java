/*
 * Shows the cart rows that failed to sync. Position 0 is a header. Rows carrying a quantity-limit
 * or not-available attention marker show a banner, and every other row shows one product with its
 * image, failure reason, name, color/size, quantity and price. Quantity changes come from the
 * minus/plus controls or from typing. Each one is clamped, written to the cart content provider by
 * updateItemQuantity, mirrored onto the in-memory CartTable and reported through
 * quantityChangeListener.onTabsReset. Set the currency code and exchange rate before rows bind,
 * because the price text is formatted from them.
 */
package com.valvato.app.rosegal.adapters.cart;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.common.BaseItemAdapter;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.db.cart.CartTable;
import com.valvato.app.rosegal.listener.OnTabChangeListener;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.library.util.StringUtils;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 同步购物车失败adapter
 */
public class SyncCartFailedAdapter extends BaseItemAdapter<CartTable> {
    /**
     * Row type constants. getItemViewType picks one per position, and getLayoutResource,
     * createViewHolder and bindViewHolder each switch on them, so a new row type must be handled
     * in all four places.
     */
    private final int viewTypeTitle = 0x0101;
    private final int viewTypeQtyLimit = 0x102;
    private final int viewTypeNotAvailable = 0x103;
    private final int viewTypeItem = 0x0104;

    private String currencyCode;
    private double exchangeRate;
    private OnTabChangeListener quantityChangeListener;
    private UserPresenter userAccount;
    private DisplayImageOptions imageOptions;
    /**
     * Holds URLs whose image finished loading with a non-null bitmap. The loader callbacks check
     * it so that an image already shown once is not covered by the color placeholder again.
     */
    private List<String> loadedImageUrls;


    public SyncCartFailedAdapter(Context context) {
        super(context);
        userAccount = new UserPresenter();
        imageOptions = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).
                build();
        // Wrapped in a synchronized list so that each add or contains call on it is serialized.
        // Lookups walk the linked list, so their cost grows with the number of distinct images
        // loaded.
        loadedImageUrls = Collections.synchronizedList(new LinkedList<>());
    }

    @Override
    protected int getLayoutResource(int viewType) {
        // Any view type outside the four constants gets layout 0 here and a null holder from
        // createViewHolder.
        switch (viewType) {
            case viewTypeTitle: {
                return R.layout.sync_cart_failed_tips;
            }
            case viewTypeQtyLimit: {
                return R.layout.synch_cart_failed_qty_limit;
            }
            case viewTypeNotAvailable: {
                return R.layout.synch_cart_failed_not_available;
            }

            case viewTypeItem: {
                return R.layout.synch_cart_failed_goods_item;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Used only when bindItem formats the price. It stays 0.0 until set.
     */
    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    /**
     * Passed with the exchange rate to AppUtil.formatPrice for every goods row. It stays null
     * until set.
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Notified through onTabsReset after each quantity change from the minus button, the plus
     * button or the typed-text watcher.
     */
    public void setQuantityChangeListener(OnTabChangeListener quantityChangeListener) {
        this.quantityChangeListener = quantityChangeListener;
    }

    @Override
    public BaseItemAdapter<CartTable>.ViewHolder createViewHolder(View view, int viewType) {
        switch (viewType) {
            case viewTypeTitle: {
                return new TitleViewHolder(view);
            }
            case viewTypeQtyLimit: {
                return new QtyLimitViewHolder(view);
            }
            case viewTypeNotAvailable: {
                return new NotAvailableViewHolder(view);
            }
            case viewTypeItem: {
                return new ItemViewHolder(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void bindViewHolder(BaseItemAdapter<CartTable>.ViewHolder holder, int viewType, int position) {
        switch (viewType) {
            case viewTypeTitle: {
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.title.setText(context.getString(R.string.cart_sync_failed_title));
                // Picks the header text from the total count, header included. For example, a
                // header plus three rows gives a count of 4 and selects content1; a header plus
                // two rows gives 3 and selects content2.
                if (getCount() >= 4) {
                    viewHolder.content.setText(context.getString(R.string.cart_sync_failed_content1));
                } else {
                    viewHolder.content.setText(context.getString(R.string.cart_sync_failed_content2));
                }
                break;
            }
            case viewTypeQtyLimit: {
                QtyLimitViewHolder viewHolder = (QtyLimitViewHolder) holder;
                viewHolder.qtyLimitText.setText(context.getString(R.string.cart_qty_limit));
                break;
            }
            case viewTypeNotAvailable: {
                NotAvailableViewHolder viewHolder = (NotAvailableViewHolder) holder;
                viewHolder.notAvailableText.setText(context.getString(R.string.cart_not_available));
                break;
            }
            case viewTypeItem: {
                bindItem(position, (ItemViewHolder) holder);
                break;
            }
        }
    }

    private void bindItem(final int position, final ItemViewHolder holder) {

        final CartTable cartTable = getItem(position);
        final String imgUrl = cartTable.getGoodsImg();
        final int randomResources = cartTable.getRandomResources();
        // When loading starts for a URL not yet in loadedImageUrls, the image view is painted with
        // a ColorDrawable built from the item's randomResources value. Completion records the URL
        // only when a bitmap arrived, so a failed or cancelled load leaves the placeholder and the
        // URL unrecorded.
        ImageLoader.getInstance().displayImage(imgUrl, holder.imageView, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String url, View view) {
                if (!loadedImageUrls.contains(url)) {
                    ImageView iv = (ImageView) view;
                    ColorDrawable drawable = new ColorDrawable(randomResources);
                    iv.setImageDrawable(drawable);
                }
            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                if (bitmap != null && !loadedImageUrls.contains(url)) {
                    loadedImageUrls.add(url);
                }
            }

            @Override
            public void onLoadingCancelled(String url, View view) {
            }
        });

        String outOfStockStr = cartTable.getOutOfStockStr();
        if (outOfStockStr != null) {
            // Shows the text after the first "|" followed by " Available". For example, "x|3"
            // displays "3 Available". If there is no "|", indexOf returns -1, so the substring
            // starts at 0 and the whole string is shown.
            holder.reasonText.setText(outOfStockStr.substring(outOfStockStr.indexOf("|") + 1) + " Available");
        }

        String notOnSaleStr = cartTable.getNotOnSaleStr();
        if (notOnSaleStr != null) {
            // Runs after the out-of-stock text, so when both strings are non-null this message is
            // the one that stays visible.
            holder.reasonText.setText(context.getString(R.string.sync_cart_failed_out_of_stock));
        }

        String goodsName = cartTable.getGoodsName();
        holder.nameText.setText(goodsName);

        String color = cartTable.getColor();
        String size = cartTable.getSize();
        StringBuilder attribute = new StringBuilder();
        boolean isExistColor = false;
        boolean isExistSize = false;
        // Joins color and size with ", " when both are non-empty. For example, "Red" and "M" give
        // "Red, M", and "M" alone gives "M". With neither present, the attribute view is hidden.
        if (null != color && !"".equals(color)) {
            isExistColor = true;
            attribute.append(color);
        }
        if (null != size && !"".equals(size)) {
            isExistSize = true;
            if (isExistColor) {
                attribute.append(", ").append(size);
            } else {
                attribute.append(size);
            }
        }

        if (isExistColor || isExistSize) {
            String str = new String(attribute);
            holder.sizeColorText.setVisibility(View.VISIBLE);
            holder.sizeColorText.setText(str);
        } else {
            holder.sizeColorText.setVisibility(View.GONE);
        }


        String qty = cartTable.getQty();
        // The previous watcher is detached before setText. Without this, filling a recycled view
        // would fire afterTextChanged and write this quantity to the wrong item.
        if (holder.qtyWatcher != null) {
            holder.qtyEdit.removeTextChangedListener(holder.qtyWatcher);
            holder.qtyWatcher = null;
        }
        holder.qtyEdit.setText(qty);

        // Only rows that have an out-of-stock string get working quantity controls. The else
        // branch clears the listeners, because a recycled view could otherwise keep handlers from
        // an earlier row.
        if (outOfStockStr != null) { // 数量超过库存
            // The position is stored as a tag so that the handlers look up the item bound at click
            // time instead of the one captured when the row was bound.
            holder.qtyEdit.setTag(R.id.grid_view_item_click_tag_key, position);
            String maxQtyStr = outOfStockStr.substring(outOfStockStr.indexOf("|") + 1);
            int maxQty = TypeConverter.asInteger(maxQtyStr);
            int currQty = TypeConverter.asInteger(cartTable.getQty());
            // Lowers the displayed quantity to the available stock in memory only. For example,
            // qty "5" with "|3" becomes "3". Nothing is written to the provider until the user
            // changes the quantity.
            if (currQty > maxQty) {
                cartTable.setQty(TypeConverter.asString(maxQty));
            }
            holder.qtyEdit.setText(cartTable.getQty());

            // Each bind installs a focus listener tied to this holder and item. The text watcher
            // itself is attached only when the field gains focus.
            holder.qtyEdit.setOnFocusChangeListener(new QtyFocusListener(holder, cartTable));

            holder.qtyReduceText.setTag(R.id.grid_view_item_click_tag_key, position);
            holder.qtyReduceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int t = (int) v.getTag(R.id.grid_view_item_click_tag_key);
                        CartTable cartTable1 = getItem(t);
                        int currQty = TypeConverter.asInteger(cartTable1.getQty()) - 1;
                        // Lowers the quantity by one but never below 1. For example, qty 1 gives
                        // 0, which is raised to 1 and still written.
                        if (currQty <= 1) {
                            currQty = 1;
                        }
                        updateItemQuantity(cartTable1, currQty);
                        // Rebinding every row makes the new quantity visible, because
                        // updateItemQuantity has already updated the CartTable the adapter reads
                        // from.
                        notifyDataSetChanged();
                        if (null != quantityChangeListener) {
                            quantityChangeListener.onTabsReset();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.qtyAddText.setTag(R.id.grid_view_item_click_tag_key, position);
            holder.qtyAddText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int t = (int) v.getTag(R.id.grid_view_item_click_tag_key);
                        CartTable cartTable1 = getItem(t);
                        int currQty = TypeConverter.asInteger(cartTable1.getQty()) + 1;
                        // The upper bound is the available stock, capped at 100, or 100 when there
                        // is no stock string. For example, stock 3 and qty 3 give 4, so 3 is
                        // written; stock 250 limits additions to 100.
                        int maxQty = 100;
                        String outOfStockStr = cartTable1.getOutOfStockStr();
                        if (!StringUtils.isBlank(outOfStockStr)) {
                            maxQty = TypeConverter.asInteger(outOfStockStr.substring(outOfStockStr.indexOf("|") + 1));
                            if (100 <= maxQty) {
                                maxQty = 100;
                            }
                        }

                        if (currQty <= maxQty) {
                            updateItemQuantity(cartTable1, currQty);
                        } else {
                            updateItemQuantity(cartTable1, maxQty);
                        }
                        notifyDataSetChanged();
                        if (null != quantityChangeListener) {
                            quantityChangeListener.onTabsReset();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            holder.qtyEdit.setOnFocusChangeListener(null);
            holder.qtyReduceText.setOnClickListener(null);
            holder.qtyAddText.setOnClickListener(null);
            holder.qtyEdit.setText(cartTable.getQty());
        }

        String price = cartTable.getShopPrice();
        holder.priceText.setText(AppUtil.formatPrice(currencyCode, exchangeRate, TypeConverter.asDouble(price)));
    }

    /**
     * Keeps the holder and item captured at bind time. The watcher created on focus therefore
     * updates the item this row was last bound to.
     */
    class QtyFocusListener implements View.OnFocusChangeListener {
        ItemViewHolder holder;
        CartTable cartTable;

        QtyFocusListener(ItemViewHolder holder, CartTable cartTable) {
            this.holder = holder;
            this.cartTable = cartTable;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Every focus gain replaces the field's watcher with one for the currently bound
            // item.
            if (hasFocus) {
                // A focus gain removes any watcher already attached before adding a new one, so at
                // most one watcher stays on the field through this path.
                if (holder.qtyWatcher != null) {
                    holder.qtyEdit.removeTextChangedListener(holder.qtyWatcher);
                }
                holder.qtyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable text) {
                        try {
                            String textStr = text.toString().trim();
                            // Text that cannot be parsed falls back to 1. The value is clamped to
                            // the range from 1 to min(stock, 100). For example, "0" is rewritten
                            // as "1", and "150" with stock 20 is rewritten as "20".
                            int typedVal = TypeConverter.asInteger(textStr, 1);
                            int maxVal = 100;
                            String outOfStockStr = cartTable.getOutOfStockStr();
                            if (!StringUtils.isBlank(outOfStockStr)) {
                                maxVal = TypeConverter.asInteger(outOfStockStr.substring(outOfStockStr.indexOf("|") + 1));
                                if (100 <= maxVal) {
                                    maxVal = 100;
                                }
                            }

                            if (typedVal < 1) {
                                // Calling setText inside afterTextChanged runs this same watcher
                                // again with the clamped text. That text is within range, so the
                                // second pass only writes the same quantity.
                                holder.qtyEdit.setText(TypeConverter.asString(1));
                                typedVal = 1;
                            }

                            if (typedVal > maxVal) {
                                holder.qtyEdit.setText(TypeConverter.asString(maxVal));
                                typedVal = maxVal;
                            }
                            // Unlike the plus and minus buttons, this path does not call
                            // notifyDataSetChanged. The field already shows the typed or clamped
                            // value.
                            updateItemQuantity(cartTable, typedVal);

                            if (null != quantityChangeListener) {
                                quantityChangeListener.onTabsReset();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                holder.qtyEdit.addTextChangedListener(holder.qtyWatcher);
            }
        }
    }

    /**
     * Writes the quantity, status 2 and the current time in epoch seconds to the cart rows that
     * match the current user id and this goods id. It then copies the status and quantity onto the
     * in-memory item. The in-memory copy is updated even when the logged count is zero.
     */
    private void updateItemQuantity(CartTable cartTable, int quantity) {
        String goodsId = cartTable.getGoodsId();
        ContentValues values = new ContentValues();
        values.put("qty", quantity);
        values.put("status", 2);
        values.put("last_modified_time", String.valueOf(DateUtils.currentTimeMillis() / 1000));
        int count = context.getContentResolver().update(CartUri.CONTENT_URI
                , values
                , "user_id=? and goods_id=?"
                , new String[]{userAccount.getUserId(), goodsId});
        Logger.verbose("商品" + goodsId + "购买数量更改为:" + quantity + ",受影响行数:" + count);
        cartTable.setStatus(2);
        cartTable.setQty(quantity + "");
    }

    /**
     * Position 0, or any negative position, is always the header, so the data element at index 0
     * is never shown as a goods row. The quantity-limit marker is checked before not-available, so
     * an item with both markers shows the quantity-limit banner.
     */
    @Override
    public int getItemViewType(int position) {
        if (position <= 0) {
            return viewTypeTitle;
        }

        CartTable cartTable = getItem(position);
        if (cartTable.getAttentionQtyLimit() != null) {
            return viewTypeQtyLimit;
        }

        if (cartTable.getAttentionNotAvailable() != null) {
            return viewTypeNotAvailable;
        }

        return viewTypeItem;
    }

    /**
     * Holder for the header row. Its two text views are filled with the fixed title and the
     * count-dependent content text.
     */
    protected class TitleViewHolder extends BaseItemAdapter<CartTable>.ViewHolder {
        private TextView title;
        private TextView content;


        public TitleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.sync_cart_failed_title);
            content = (TextView) view.findViewById(R.id.sync_cart_failed_content);
        }
    }

    /**
     * Holder for the banner row that shows the quantity-limit message.
     */
    protected class QtyLimitViewHolder extends BaseItemAdapter<CartTable>.ViewHolder {
        private TextView qtyLimitText;


        public QtyLimitViewHolder(View view) {
            super(view);
            qtyLimitText = (TextView) view.findViewById(R.id.sync_cart_failed_qty_limit_text_view);
        }
    }

    /**
     * Holder for the banner row that shows the not-available message.
     */
    protected class NotAvailableViewHolder extends BaseItemAdapter<CartTable>.ViewHolder {
        private TextView notAvailableText;


        public NotAvailableViewHolder(View view) {
            super(view);
            notAvailableText = (TextView) view.findViewById(R.id.not_available_text_view);
        }
    }

    /**
     * Holder for a goods row. It keeps the views bindItem fills plus the currently attached
     * quantity watcher.
     */
    protected class ItemViewHolder extends BaseItemAdapter<CartTable>.ViewHolder {

        private ImageView imageView;
        private TextView reasonText;
        private TextView nameText;
        private TextView sizeColorText;
        private TextView qtyReduceText;
        private EditText qtyEdit;
        private TextView qtyAddText;
        private TextView priceText;
        private Button favoriteButton;
        /**
         * Tracks the watcher attached to qtyEdit so that rebinding or a new focus gain can remove
         * it. Only one watcher then reacts to edits for the bound item.
         */
        private TextWatcher qtyWatcher;

        public ItemViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.goods_image_view);
            reasonText = (TextView) view.findViewById(R.id.sync_failed_reason_text_view);
            nameText = (TextView) view.findViewById(R.id.goods_name_text_view);
            sizeColorText = (TextView) view.findViewById(R.id.goods_size_color_text_view);
            qtyReduceText = (TextView) view.findViewById(R.id.qty_reduce_text_view);
            qtyEdit = (EditText) view.findViewById(R.id.goods_qty_edit_text);
            qtyAddText = (TextView) view.findViewById(R.id.qty_add_text_view);
            priceText = (TextView) view.findViewById(R.id.goods_price_text_view);
            favoriteButton = (Button) view.findViewById(R.id.add_to_favorite_button);
        }
    }
}
