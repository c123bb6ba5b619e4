/*
 * Read-only ListView adapter for the goods in an order. getView reuses rows through a
 * GoodsViewHolder kept as the view tag, and bindView fills each row from the PayGoodsBean at that
 * position. A row shows the image, name, size and color taken from an attribute string, the count,
 * the converted price, an optional clickable image and a mobile-only icon. A click on that image
 * hands the bean to OnGoodsClickListener.
 */
package com.valvato.app.rosegal.adapters.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.cart.PayGoodsBean;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.library.util.StringUtils;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
	/**
	 * Uses the caller's list directly. A null list is tolerated by getCount and getGoodsAt.
	 */
	private List<PayGoodsBean> goods = new ArrayList<PayGoodsBean>();
	private LayoutInflater inflater;
	private double exchangeRate;
	private String currency;
	private DisplayImageOptions imageOptions;
	/**
	 * URLs that have loaded once, so their rows skip the color placeholder when rebound.
	 */
	private List<String> loadedImageUrls;

	/**
	 * Fixed at construction; decides for every row whether the clickable image is shown.
	 */
	private boolean showDeleteButton;
	private OnGoodsClickListener listener;

	public OrderGoodsAdapter(Context context, List<PayGoodsBean> goods, String currency, double exchangeRate, boolean showDeleteButton, OnGoodsClickListener listener) {
		this.goods = goods;
		this.exchangeRate = exchangeRate;
		this.currency = currency;
		inflater = LayoutInflater.from(context);
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		loadedImageUrls = Collections.synchronizedList(new LinkedList<String>());
		this.showDeleteButton = showDeleteButton;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return goods != null ? goods.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getGoodsAt(position);
	}

	public PayGoodsBean getGoodsAt(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		return goods != null && position >= 0 && position < goods.size() ? goods.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		// The holder's constructor tags the view with itself, so the getTag below works for new
		// and recycled views alike.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_info_product_list_item, null);
			holder = new GoodsViewHolder(convertView);
		}
		holder = (GoodsViewHolder) convertView.getTag();
		bindView(position, holder);
		return convertView;
	}

	private void bindView(final int position, final GoodsViewHolder holder) {
		try {
			final PayGoodsBean bean = getGoodsAt(position);
			// The bean's cart count value is used as the placeholder background color.
			final int placeholderColor = bean.getCartCount();
			String imageUri = bean.getGoodsImg();
			// Falls back to the thumbnail when the main image URL is blank.
			if (StringUtils.isBlank(imageUri)) {
				imageUri = bean.getGoodsThumb();
			}
			ImageLoader.getInstance().displayImage(imageUri, holder.image, imageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null && !loadedImageUrls.contains(imageUri)) {
						//添加到显示List
						loadedImageUrls.add(imageUri);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (!loadedImageUrls.contains(imageUri)) {
						ImageView v = (ImageView) view;
						// Clears any drawable so a recycled row does not show the previous goods'
						// image over the placeholder.
						v.setBackgroundColor(placeholderColor);
						v.setImageDrawable(null);
					}
				}
			});

			holder.nameText.setText(bean.getGoodsName());

			String attrGoodsSn = bean.getAttrGoodsSn();
			// Prefers the attribute goods string and uses the goods attribute text only when the
			// first is blank.
			if (StringUtils.isBlank(attrGoodsSn)) {
				attrGoodsSn = bean.getGoodsAttr();
			}
			boolean hasSize = false, hasColor = false;
			String sizeStr = null, colorStr = null;
			String[] attrs = splitAttributes(attrGoodsSn);
			// An entry containing "Size" or "size" is checked first, so one holding both words
			// counts as size. A later match overwrites an earlier one, and blank entries are
			// skipped.
			for (String attr : attrs) {
				if (!StringUtils.isBlank(attr)) {
					if (attr.contains("Size") || attr.contains("size")) {
						hasSize = true;
						sizeStr = attr;
						holder.sizeText.setText(sizeStr);
					} else if (attr.contains("Color") || attr.contains("color")) {
						hasColor = true;
						colorStr = attr;
						holder.colorText.setText(colorStr);
					}
				}
			}
			// A hidden view keeps whatever text an earlier bind left in it.
			holder.sizeText.setVisibility(hasSize ? View.VISIBLE : View.GONE);
			holder.colorText.setVisibility(hasColor ? View.VISIBLE : View.GONE);

			holder.numberText.setText(bean.getGoodsNumber() + "");
			double price = bean.getGoodsPrice();
			holder.priceText.setText(AppUtil.formatPrice(currency, exchangeRate, price));
			if (showDeleteButton) {
				holder.sharedImage.setVisibility(View.VISIBLE);
				// Stores the position so the click looks up the bean at click time; an
				// out-of-range position yields null.
				holder.sharedImage.setTag(position);
				holder.sharedImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							int pos = TypeConverter.asInteger(v.getTag());
							listener.onGoodsClick(getGoodsAt(pos));
						}
					}
				});
			} else {
				holder.sharedImage.setVisibility(View.GONE);
			}

			if ("1".equals(bean.getIsShowExtraPrice())) {
				holder.mobileOnlyIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mobileOnlyIcon.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分割属性：先按"<br>"分割，剩余部分再按","分割
	 */
	private String[] splitAttributes(String attrString) {
		// Splits on every "<br>", then splits only the last piece on commas. "Color:Red<br>Size:M"
		// gives [Color:Red, Size:M], and "Color:Red,Size:M" gives the same. A blank input gives an
		// empty array.
		List<String> attrs = new ArrayList<String>();

		if (!StringUtils.isBlank(attrString)) {
			String spliter = "<br>";
			int index = attrString.indexOf(spliter);
			String subAttrString = attrString;
			while (index != -1) {
				attrs.add(subAttrString.substring(0, index));
				subAttrString = subAttrString.substring(index + spliter.length());
				index = subAttrString.indexOf(spliter);
			}

			// Always true after the loop above; the remainder is either added whole or split
			// further.
			if (index == -1) {
				spliter = ",";
				index = subAttrString.indexOf(spliter);
				if (index == -1) {
					attrs.add(subAttrString);
				} else {
					// Adds each piece before a comma and, once no comma is left, the tail. "a,,b"
					// gives [a, "", b].
					while (index != -1) {
						attrs.add(subAttrString.substring(0, index));
						subAttrString = subAttrString.substring(index + spliter.length());
						index = subAttrString.indexOf(spliter);
						if (index == -1) {
							attrs.add(subAttrString);
						}
					}
				}

			}
		}

		return attrs.toArray(new String[attrs.size()]);
	}

	public class GoodsViewHolder {
		public final ImageView image;
		public final TextView nameText;
		public final TextView sizeText;
		public final TextView colorText;
		public final TextView numberText;
		public final TextView priceText;
		public final ImageView sharedImage;
		public final ImageView mobileOnlyIcon;

		public GoodsViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.goods_image_view);
			nameText = (TextView) v.findViewById(R.id.goods_name_text_view);
			sizeText = (TextView) v.findViewById(R.id.goods_size_text_view);
			colorText = (TextView) v.findViewById(R.id.goods_color_text_view);
			numberText = (TextView) v.findViewById(R.id.goods_number_text_view);
			priceText = (TextView) v.findViewById(R.id.goods_price_text_view);
			sharedImage = (ImageView) v.findViewById(R.id.shared_goods_image_view);
			mobileOnlyIcon = (ImageView) v.findViewById(R.id.iv_mobile_only_phone);

			// Lets getView fetch this holder back from a recycled row.
			v.setTag(this);
		}
	}

	/**
	 * Receives the bean of the row whose image was clicked, or null if its position no longer
	 * exists.
	 */
	public interface OnGoodsClickListener {
		void onGoodsClick(PayGoodsBean item);
	}
}
