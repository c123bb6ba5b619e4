/*
 * Binds cart rows from CartTable items. In edit mode each row offers minus, plus, typed quantity,
 * delete and favorite; otherwise a tap on the row reports its position. Every quantity change goes
 * through updateQuantity, which writes qty, status 2 and a seconds timestamp to the cart content
 * provider for the current user and goods id, then copies them onto the item. One shared
 * quantityWatcher serves all rows: gaining focus attaches a fresh one, and losing focus or a
 * rebind detaches it. Clicks read the row position from a view tag and forward it to the
 * OnTabChangeListener, and onTabsReset follows each quantity change.
 */
package com.valvato.app.rosegal.adapters.cart;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.c.log.Logger;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Get data from CartTable.
 *
 */
public class CartListAdapter extends BaseItemAdapter<CartTable> {
    /**
     * Hard cap on any quantity. A smaller stock figure from getOutOfStockStr lowers the cap, but a
     * larger one never raises it: a stock figure of 250 still caps at 100, while 30 caps at 30.
     */
    private static final int DEFAULT_BUY_QUANTITY = 100;

    /**
     * Chooses which branch of bindViewHolder runs: the editable controls, or the read-only row
     * that selects on tap.
     */
    private boolean editMode = false;
    /**
     * Passed with currency to AppUtil.formatPrice for each row's price. The setters trigger no
     * refresh, so a new rate or currency shows only on the next bind.
     */
    private double exchangeRate;
    private String currency;

    /**
     * Supplies the login state for the favorite button and the user id for the where clause in
     * updateQuantity.
     */
    private UserPresenter userSession = new UserPresenter();
    private DisplayImageOptions imageOptions;
    /**
     * URLs whose image has completed at least once. onLoadingStarted skips the color placeholder
     * for these, so a rebound row whose image is already cached does not flash a color first.
     */
    private List<String> loadedImageUrls;

    private OnTabChangeListener listener;

    /**
     * Watcher currently attached to whichever quantity field has focus. The focus listener
     * replaces it on focus gain, and it is removed on focus loss and before each rebind sets text.
     */
    private QuantityWatcher quantityWatcher;

    public CartListAdapter(Context context) {
        super(context);
        // Caches decoded images in memory and on disk and honors EXIF orientation. The same
        // options object is reused for every row.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        loadedImageUrls = Collections.synchronizedList(new LinkedList<String>());
    }

    /**
     * Refreshes every row so each one rebinds in the new mode and shows or hides its edit
     * controls.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the item only when index is below the list size; an index at or past the end is
     * ignored. This triggers no refresh, so the rows change only after a later notify.
     */
    public void removeItem2(int index) {
        if (items != null && items.size() > index) {
            items.remove(index);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the rows
     * show.
     */
    public List<CartTable> getItems() {
        return items;
    }

    @Override
    protected int getLayoutResource(int viewType) {
        return R.layout.item_cart_list_layout;
    }

    @Override
    public ViewHolder createViewHolder(View v, int viewType) {
        return new CartViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int convertViewType, final int position) {
        CartViewHolder holder = (CartViewHolder) viewHolder;
        final CartTable item = getItem(position);

        holder.favoriteButton.setVisibility(View.GONE);
        if (editMode) {
            if (userSession.isLoggedIn()) {
                holder.favoriteButton.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteButton.setVisibility(View.GONE);
            }

            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.favoriteButton.setVisibility(View.VISIBLE);

            holder.reduceButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.qtyField.setFocusable(true);
            holder.qtyField.setFocusableInTouchMode(true);
            holder.qtyField.setBackgroundResource(R.drawable.qte_bg);
            holder.qtyField.setGravity(Gravity.CENTER);
            holder.itemView.setOnClickListener(null);

            //delete button
            holder.deleteImage.setTag(R.id.grid_view_item_click_tag_key, position);
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabRemoved((Integer) v.getTag(R.id.grid_view_item_click_tag_key));
                    }
                }
            });

            //处理数量
            holder.reduceButton.setTag(R.id.grid_view_item_click_tag_key, position);
            holder.reduceButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        int index = (Integer) v.getTag(R.id.grid_view_item_click_tag_key);
                        CartTable item = getItem(index);
                        // Decrements the stored quantity but never goes below 1: "3" becomes 2,
                        // and "1" becomes 0, which is raised back to 1.
                        int qty = TypeConverter.asInteger(item.getQty()) - 1;
                        if (qty <= 1) {
                            qty = 1;
                        }
                        // Shows the new value on the field immediately; the notify that follows
                        // rebinds it from the item as well.
                        holder.qtyField.setText(TypeConverter.asString(qty));
                        updateQuantity(item, qty);
                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onTabsReset();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.qtyField.setTag(R.id.grid_view_item_click_tag_key, position);
            // The listener holds this holder and item, so the watcher it creates on focus writes
            // to the item bound now.
            holder.qtyField.setOnFocusChangeListener(new QuantityFocusListener(holder, item));

            holder.addButton.setTag(R.id.grid_view_item_click_tag_key, position);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int index = (Integer) v.getTag(R.id.grid_view_item_click_tag_key);
                        CartTable item = getItem(index);
                        int maxBuy;
                        int qty = TypeConverter.asInteger(item.getQty()) + 1;
                        String outNum = item.getOutOfStockStr();
                        if (!StringUtils.isBlank(outNum)) {
                            // Reads the stock limit after the first "|". With no "|", indexOf
                            // gives -1, so the whole string is parsed: "x|30" yields 30 and "250"
                            // yields 250, which is then capped to 100.
                            maxBuy = TypeConverter.asInteger(outNum.substring(outNum.indexOf("|") + 1));
                            if (DEFAULT_BUY_QUANTITY <= maxBuy) {
                                maxBuy = DEFAULT_BUY_QUANTITY;
                            }
                        } else {
                            maxBuy = DEFAULT_BUY_QUANTITY;
                        }
                        // Increment clamped to the cap: with qty 30 and a limit of 30, plus leaves
                        // it at 30.
                        if (qty > maxBuy) {
                            qty = maxBuy;
                        }
                        updateQuantity(item, qty);
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onTabsReset();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //favorite
            holder.favoriteButton.setTag(R.id.grid_view_item_click_tag_key, position);
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabChanged((Integer) v.getTag(R.id.grid_view_item_click_tag_key));
                    }
                }
            });
        } else {
            holder.deleteImage.setVisibility(View.GONE);
            holder.reduceButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);

            holder.favoriteButton.setVisibility(View.GONE);

            // Makes the quantity a plain left-aligned label that cannot take focus, so no watcher
            // is attached in this mode.
            holder.qtyField.setFocusable(false);
            holder.qtyField.setFocusableInTouchMode(false);
            holder.qtyField.setBackgroundResource(0);
            holder.qtyField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.itemView.setTag(R.id.grid_view_item_click_tag_key, position);
            // Clears a focus listener left from an edit-mode bind of this recycled view.
            holder.qtyField.setOnFocusChangeListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabSelected((Integer) v.getTag(R.id.grid_view_item_click_tag_key));
                    }
                }
            });
        }

        // Set after the mode branch, with the watcher detached so this writes nothing. A focused
        // field then gets a watcher for the item now bound.
        holder.qtyField.removeTextChangedListener(quantityWatcher);
        holder.qtyField.setText(item.getQty());
        if (editMode && holder.qtyField.hasFocus()) {
            quantityWatcher = new QuantityWatcher(holder, item);
            holder.qtyField.addTextChangedListener(quantityWatcher);
        }
        // The shop price string is converted to a double, then formatted with the current currency
        // and rate.
        holder.priceText.setText(AppUtil.formatPrice(this.currency, this.exchangeRate, TypeConverter.asDouble(item.getShopPrice())));

        String thumbUrl = item.getGoodsImg();
        // The item's value is used directly as an ARGB color for the placeholder drawable shown
        // while the image loads.
        final int randomColor = item.getRandomResources();

        ImageLoader.getInstance().displayImage(thumbUrl, holder.goodsImage, imageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Shows the placeholder only for URLs that have never finished loading.
                if (!loadedImageUrls.contains(imageUri)) {
                    ImageView v = (ImageView) view;
                    v.setImageDrawable(new ColorDrawable(randomColor));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Records a URL only after it produced a bitmap; failed or cancelled loads stay
                // unrecorded and get the placeholder again next time.
                if (loadedImage != null && !loadedImageUrls.contains(imageUri)) {
                    loadedImageUrls.add(imageUri);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.nameText.setText(item.getGoodsName());

        String color = item.getColor();
        String size = item.getSize();
        StringBuilder sb = new StringBuilder();
        boolean hasColor = false;
        // Builds HTML with each present part in black, joined by ", ". Color "Red" and size "M"
        // give "Red, M"; with only a size it is just "M". If both are null or empty the line is
        // hidden.
        if (null != color && !"".equals(color)) {
            sb.append("<font color='#000000'>").append(color).append("</font>");
            hasColor = true;
        }
        boolean hasSize = false;
        if (null != size && !"".equals(size)) {
            if (hasColor) {
                sb.append(", ");
            }
            sb.append("<font color='#000000'>").append(size).append("</font>");
            hasSize = true;
        }

        if (hasColor || hasSize) {
            String goodsAttr = new String(sb);
            holder.attrText.setVisibility(View.VISIBLE);
            holder.attrText.setText(Html.fromHtml(goodsAttr));
        } else {
            holder.attrText.setVisibility(View.GONE);
        }

        String isShopExtraPrice = item.getServerId();
        Logger.verbose("jdoe", "cartadapter,is_shop_extra_price:" + isShopExtraPrice);
        // A server id of exactly "1" shows both the exclusive icon and the app-only text; any
        // other value, null included, hides both.
        if ("1".equals(isShopExtraPrice)) {
            holder.exclusiveIcon.setVisibility(View.VISIBLE);
            holder.appOnlyText.setVisibility(View.VISIBLE);
        } else {
            holder.exclusiveIcon.setVisibility(View.GONE);
            holder.appOnlyText.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the provider rows matching the current user id and goods id, then mirrors qty and
     * status on the in-memory item so the next bind and the next minus or plus start from the new
     * value.
     */
    private void updateQuantity(CartTable item, final int qty) {
        String goodsId = item.getGoodsId();
        ContentValues values = new ContentValues();
        values.put("qty", qty);
        values.put("status", 2);
        // The timestamp is stored in whole seconds, as a string.
        values.put("last_modified_time", String.valueOf(DateUtils.currentTimeMillis() / 1000));
        int affectedRow = context.getContentResolver().update(CartUri.CONTENT_URI, values, "user_id=? and goods_id=?", new String[]{userSession.getUserId(), goodsId});
        Logger.verbose("商品" + goodsId + "购买数量更改为:" + qty + ",受影响行数:" + affectedRow);

        item.setStatus(2);
        item.setQty("" + qty);
    }


    /**
     * Holds the row's views, found once per inflated view.
     */
    class CartViewHolder extends ViewHolder {
        private ImageView goodsImage;
        private ImageView deleteImage;
        private TextView nameText;
        private TextView attrText;
        private TextView reduceButton;
        private EditText qtyField;
        private TextView addButton;
        private TextView priceText;
        private Button favoriteButton;
        private ImageView exclusiveIcon;
        private TextView appOnlyText;

        public CartViewHolder(View v) {
            super(v);
            goodsImage = (ImageView) v.findViewById(R.id.goods_image_view);
            deleteImage = (ImageView) v.findViewById(R.id.delete_image_view);
            nameText = (TextView) v.findViewById(R.id.goods_name_text_view);
            attrText = (TextView) v.findViewById(R.id.goods_size_color_text_view);
            reduceButton = (TextView) v.findViewById(R.id.qty_reduce_text_view);
            qtyField = (EditText) v.findViewById(R.id.goods_qty_edit_text);
            // Limits the quantity field to numeric entry.
            qtyField.setInputType(InputType.TYPE_CLASS_NUMBER);
            addButton = (TextView) v.findViewById(R.id.qty_add_text_view);
            priceText = (TextView) v.findViewById(R.id.goods_price_text_view);
            exclusiveIcon = (ImageView) v.findViewById(R.id.iv_mobile_exclusive);
            favoriteButton = (Button) v.findViewById(R.id.add_to_favorite_button);
            appOnlyText = (TextView) v.findViewById(R.id.tv_app_only_description);
        }
    }

    /**
     * Attaches a new QuantityWatcher for its own holder and item when the field gains focus and
     * removes the shared one when focus leaves. Only typing in a focused field is written through.
     */
    class QuantityFocusListener implements View.OnFocusChangeListener {
        CartViewHolder holder;
        CartTable item;

        QuantityFocusListener(CartViewHolder holder, CartTable item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Logger.verbose("onFocusChange>>>>>hasFocus:" + hasFocus);
            if (hasFocus) {
                quantityWatcher = new QuantityWatcher(holder, item);
                holder.qtyField.addTextChangedListener(quantityWatcher);
            } else {
                holder.qtyField.removeTextChangedListener(quantityWatcher);
            }
        }
    }

    /**
     * Writes typed quantities for one row's item, clamped to 1 through the stock-limited cap.
     */
    class QuantityWatcher implements TextWatcher {
        CartViewHolder holder;
        CartTable item;

        QuantityWatcher(CartViewHolder holder, CartTable item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Derives the cap the same way the plus button does, then clamps the typed number. For
         * example, "0" becomes 1, and "150" becomes 30 with a stock limit of 30. The clamped value
         * is stored and the listener is told.
         */
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String content = s.toString().trim();
                int maxBuy;
                String outNum = item.getOutOfStockStr();
                if (!StringUtils.isBlank(outNum)) {
                    maxBuy = TypeConverter.asInteger(outNum.substring(outNum.indexOf("|") + 1));
                    if (DEFAULT_BUY_QUANTITY <= maxBuy) {
                        maxBuy = DEFAULT_BUY_QUANTITY;
                    }
                } else {
                    maxBuy = DEFAULT_BUY_QUANTITY;
                }
                int number = TypeConverter.asInteger(content, 1);
                if (number < 1) {
                    // setText runs this watcher again while it is still attached. The second pass
                    // sees an in-range value, changes no text, and simply writes the same quantity
                    // again.
                    holder.qtyField.setText(TypeConverter.asString(1));
                    number = 1;
                }
                if (number > maxBuy) {
                    number = maxBuy;
                    holder.qtyField.setText(TypeConverter.asString(number));
                }
                updateQuantity(item, number);
                if (listener != null) {
                    listener.onTabsReset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
