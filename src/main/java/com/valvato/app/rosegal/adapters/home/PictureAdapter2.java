/*
 * Pages through a product's pictures in a ViewPager, building one page per picture with an async
 * image load, a loading overlay, and a tap that opens a full-screen viewer on the whole list.
 * Pictures are replaced through setPictures or clearPictures. getItemPosition reports every page
 * as gone, so a data change rebuilds all pages. Image options cache in memory and on disk and
 * honor EXIF orientation.
 */
package com.valvato.app.rosegal.adapters.home;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.GoodsPicture;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.product.DetailedImageActivity;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter2 extends PagerAdapter{

	DisplayImageOptions displayOptions ;
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<GoodsPicture> pictures;
	private Animation fadeAnimation;
	/**
	 * Passed as the shared element when the viewer opens with a transition.
	 */
	private View sharedView;

	public PictureAdapter2(Activity activity, LayoutInflater inflater, View sharedView) {
		this.activity = activity;
		this.inflater = inflater;
		pictures = new ArrayList<GoodsPicture>();
		this.displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		this.sharedView = sharedView;
		fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_alpha_show);
	}

	@Override
	public int getCount() {
		return pictures.size();
	}
	
	/**
	 * Copies the items into the adapter's own list; the caller still has to notify the pager so
	 * that pages are rebuilt.
	 */
	public void setPictures(List<GoodsPicture> list) {
		pictures.clear();
		pictures.addAll(list);
	}

	public void clearPictures(){
		if (pictures != null) {
			pictures.clear();
		}
	}

	/**
	 * Last position reported as primary. It starts at -1 so the first call always counts as a
	 * change.
	 */
	private int currentPosition = -1;
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (currentPosition != position) {
			currentPosition = position;
			onPageSelected(position);
		}
	}
	
	private void onPageSelected(int position) {
		
	}
	
	
	@Override
	public int getItemPosition(Object object) {
		//解决notifyDataSetChanged不刷新的问题
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without attaching; the page is added to the container at the end of this
		// method.
		View view = inflater.inflate(R.layout.item_goods_detail_picture, container, false);
		final ImageView imageView = (ImageView) view.findViewById(R.id.goods_picture_iv);
		final View loadingView = view.findViewById(R.id.goods_loading_root);
		final GoodsPicture picture = pictures.get(position);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DetailedImageActivity.class);
				Bundle bundle = new Bundle();
				// The adapter's whole list goes into the bundle along with the tapped index, so
				// the viewer can open at that picture.
				bundle.putSerializable("img_list", pictures);
				bundle.putInt("position", position);
				intent.putExtras(bundle);

				// On Lollipop and later the viewer opens with a shared-element transition named
				// "detailViewPager" on sharedView; older versions start it plainly.
				if (TransitionUtils.isLollipop()) {
					TransitionUtils.startActivityWithTransition(activity, intent,
							sharedView, "detailViewPager");
				}else {
					activity.startActivity(intent);
				}

			}
		});

		if (pictures.size() > 0) {
			ImageLoader.getInstance().displayImage(picture.getImageUrl(), imageView, displayOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loadingView.setVisibility(View.GONE);
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					imageView.setImageResource(R.drawable.ic_rosegal_big);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingView.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					// A loaded image is revealed with a circular reveal on Lollipop and later, or
					// the fade animation on older versions.
					if (TransitionUtils.isLollipop()) {
						TransitionUtils.startCircularReveal(view, (AnimatorListenerAdapter) null);
					} else {
						view.startAnimation(fadeAnimation);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadingView.setVisibility(View.GONE);
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					imageView.setImageResource(R.drawable.ic_rosegal_big);
				}
			});
		}
		// The same view is returned as the page key, which isViewFromObject compares by identity.
		container.addView(view, 0);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view itself, so it can be removed directly.
		container.removeView((View) object);		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
