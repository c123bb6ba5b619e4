/*
 * Extends the goods list adapter so that, while the banner list is non-empty, one extra row at
 * position 0 shows an auto-scrolling pager of banner images. The count, view type, layout, holder
 * and bind methods each check for the banner case and otherwise hand off to GoodsAdapter.
 * bindBanner reuses one BannerPagerAdapter that holds the same list object as this adapter, so
 * banners removed or cleared in the timer callback change both counts at once. currentPosition
 * carries the shown page across binds. The banner height is computed in the constructor, before
 * any holder is built, because BannerViewHolder sizes the pager from it.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.BannerBean;
import com.valvato.app.rosegal.callback.BannerCallback;
import com.valvato.app.rosegal.config.ImageDisplayHelper;
import com.valvato.app.rosegal.listener.OnBannerClickListener;
import com.valvato.app.rosegal.view.widget.AutoScrollLoopViewPager;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter.ItemViewHolder;
import com.valvato.library.image.load.ImageLoadListener;
import com.valvato.library.util.RequestOptions;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: BannerHeaderAdapter.java </p>
 * <p>Description:
 * 该Adapter集成GoodsAdapter的功能，添加了在列表头部显示“一个Banner图”
 * Banner图是用的自定义的AutoScrollLoopViewPager。
 * </p>
 */
public class BannerHeaderAdapter extends GoodsAdapter {
    /**
     * View type id tested in every switch below; it must differ from every type GoodsAdapter
     * returns, or those rows would be given the banner layout and holder.
     */
    private final int bannerViewType = 65552;//Banner 类型
    /**
     * Banner高度，自动适用屏幕宽度，按照新版页面比例自动计算出来
     */
    protected int bannerHeight;
    /**
     * Page index applied on each bind; it is set back to 0 whenever it is not below the current
     * banner count.
     */
    private int currentPosition = 0;//轮播的当前所在位置
    /**
     * Starts as an empty list so counting works before setBanners is called; setBanners may also
     * store null, and every use checks for that.
     */
    private List<BannerBean> banners = new ArrayList<BannerBean>();
    /**
     * Created on the first banner bind and kept, so later binds and the timer callback all work on
     * one pager adapter.
     */
    private BannerPagerAdapter pagerAdapter;
    /**
     * Read when a page is built and again at click time.
     */
    protected OnBannerClickListener itemClickListener3;//Banner点击事件监听接口


    public BannerHeaderAdapter(@NonNull Context context, boolean isShowRushBuy) {
        super(context, isShowRushBuy);
        // Runs after super(...) so the inherited screenWidth is read once the base constructor has
        // finished; for example a width of 1080 gives 1080 * 490 / 700 = 756.
        calculateBannerHeight();//计算出Banner的显示高度
    }

    public void setItemClickListener(OnBannerClickListener itemClickListener) {
        this.itemClickListener3 = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Adds one row only while banners exist: 10 goods and 3 banners give 11, 10 goods and no
        // banners give 10.
        int itemCount = super.getItemCount(); //实际商品的数量+Banner(一张)
        //当前是否有显示Banner
        if (banners != null && banners.size() > 0) {//需要显示Banner
            itemCount += 1;
        }
        return itemCount;
    }

    /**
     * 设置Banner数据
     *
     * @param banners
     */
    public void setBanners(List<BannerBean> banners) {
        // Stores the reference as given, with no copy and no notify call, so the caller must
        // refresh the list; the timer callback in bindBanner later removes items from this same
        // list.
        this.banners = banners;
    }

    /**
     * 计算出Banner的显示高度（适配Banner的宽度固定屏幕宽度，然后按新版的比例（新版UI为700*490）
     */
    protected void calculateBannerHeight() {
        //计算出Banner的高度
        bannerHeight = (int) (screenWidth * 490f / 700f);
    }

    @Override
    protected ItemViewHolder wrapViewHolder(View rootView, int viewType) {
        // Banner rows get a BannerViewHolder so bindBanner can reach the pager, indicator and
        // card.
        switch (viewType) {
            case bannerViewType:
                return new BannerViewHolder(rootView);
            default:
                return super.wrapViewHolder(rootView, viewType);
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        int layoutId;
        switch (viewType) {
            case bannerViewType:
                layoutId = R.layout.include_banner_view;
                break;
            default:
                layoutId = super.getItemLayoutId(viewType);
                break;
        }
        return layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Only position 0 becomes the banner, and only while banners exist; every other position
        // is passed to the base class unchanged.
        if (position == 0 && banners != null && banners.size() > 0) { //计算面对的position
            //需要显示Banner，显示banner
            viewType = bannerViewType;
        } else {
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    @Override
    protected void onBindItem(ItemViewHolder holder, int itemViewType, int position) {
        switch (itemViewType) {
            case bannerViewType://banner 的绑定
                bindBanner(holder, position);
                break;
            default: //普通商品的绑定
                super.onBindItem(holder, itemViewType, position);
                break;
        }
    }

    /**
     * Binds the pager, its indicator and a countdown listener to the banner row; with no banners
     * the card is hidden instead.
     */
    private void bindBanner(final ItemViewHolder holder, int position) {
        final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        if (banners != null && banners.size() > 0) {
            // Set again on every bind because setBanners may have replaced the list reference
            // since the last bind.
            if (pagerAdapter == null) {
                pagerAdapter = new BannerPagerAdapter();
            }
            pagerAdapter.setBanners(banners);
            bannerHolder.bannerLayout.setVisibility(View.VISIBLE);
            // The adapter is set before setCurrentItem, so the page index is applied to the
            // current list.
            bannerHolder.viewPager.setAdapter(pagerAdapter);//设置适配器
            // Clamps a stale index: a saved page 3 with a list now holding 2 banners starts at 0.
            if (currentPosition >= banners.size()) {
                currentPosition = 0;
            }
            bannerHolder.viewPager.setCurrentItem(currentPosition);//设置当前展示页面
            // 倒计时结束的Banner从轮播中移除
            bannerHolder.viewPager.setOnLoopBannerChangeTimeListener(new AutoScrollLoopViewPager.OnLoopBannerChangeTimeListener() {
                @Override
                public void onTimeChanged(long time) {
                    // Each tick's time is divided by 1000 before being taken off a banner's
                    // remaining time, so a tick of 4000 takes off 4.
                    try {
                        if (banners != null && banners.size() > 0) {
                            for (int i = 0; i < banners.size(); i++) {
                                // Timeless banners never count down and are never removed here.
                                if (banners.get(i).isTimeless()) {
                                    continue;
                                }
                                // A banner with time left is only reduced; it is removed on a
                                // later tick, once its time is zero or less.
                                if (banners.get(i).getLeftTime() > 0) {
                                    banners.get(i).reduceLeftTime(time / 1000);
                                } else {
                                    //如果有倒计时结束的banner ，则重新刷新数据列表，同时
                                    bannerHolder.viewPager.stopAutoScroll();
                                    // Removing from this list also shrinks the pager adapter's
                                    // list and getItemCount, since both hold the same object.
                                    banners.remove(i);
                                    //刷新当前显示列表
                                    currentPosition = bannerHolder.viewPager.getCurrentItem();
                                    if (currentPosition == i) {
                                        currentPosition++;
                                    }
                                    if (currentPosition >= banners.size()) {
                                        currentPosition = 0;
                                    }
                                    pagerAdapter.setBanners(banners);
                                    // Setting the adapter again makes the pager rebuild its pages
                                    // from the shortened list.
                                    bannerHolder.viewPager.setAdapter(pagerAdapter);
                                    bannerHolder.viewPager.startAutoScroll();//继续滚动
                                    // With the last banner gone, getItemCount() no longer counts
                                    // the banner row, so the list is told that row 0 went.
                                    if (banners.isEmpty()) {
                                        notifyItemRemoved(0);
                                    }
                                    // The next banner has moved into slot i, so it is checked next.
                                    i--;
                                }
                            }
                        } else {
                            //banner都已经清空，不显示轮播控件
                            bannerHolder.viewPager.stopAutoScroll();
                            // The list is already empty here: the banner row left getItemCount()
                            // when the last banner was removed above, or when setBanners' caller
                            // passed an empty list, and was reported then.
                            pagerAdapter.clearBanners();
                            // Tells the pager its data is now empty before the card is hidden.
                            pagerAdapter.notifyDataSetChanged();
                            bannerHolder.bannerLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any exception in a tick is printed and swallowed, so it does not reach
                        // the pager's timer.
                        e.printStackTrace();
                    }
                }
            });
            //设置选中的时间间隔
            bannerHolder.viewPager.setInterval(4000);
            // Bound after the adapter is set, so the indicator reads the current page count.
            bannerHolder.indicator.setViewPager(bannerHolder.viewPager);
            bannerHolder.indicator.setVisibility(View.VISIBLE);
            // With fewer than two banners the indicator is hidden, cycling is turned off and
            // auto-scroll is not started; two or more show the indicator and start scrolling.
            if (banners.size() < 2) {
                bannerHolder.indicator.setVisibility(View.GONE);
                bannerHolder.viewPager.setCycle(false);
            } else {
                bannerHolder.indicator.setVisibility(View.VISIBLE);
                bannerHolder.viewPager.startAutoScroll();//启动轮播
            }
        } else {
            // No banners: the card is hidden, but the row is not counted in that case.
            bannerHolder.bannerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Pager over the banner list; as an inner class it reads the outer context and click listener
     * directly.
     */
    class BannerPagerAdapter extends PagerAdapter {
        List<BannerBean> banners;

        public void setBanners(List<BannerBean> banners) {
            this.banners = banners;
        }

        /**
         * Clears the list in place, which also empties the outer adapter's list because both hold
         * the same object.
         */
        public void clearBanners() {
            if (banners != null) {
                banners.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container by hand below.
            View view = LayoutInflater.from(context).inflate(R.layout.include_image_view_ripple, container, false);
            final BannerBean bannerBean = banners.get(position);
            if (bannerBean != null) {
                // The click handler is only set if a listener exists when the page is built; pages
                // built earlier get none.
                if (itemClickListener3 != null) {
                    // The index is kept as a tag and read back at click time rather than taken
                    // from the bean directly.
                    view.setTag(R.id.recycler_view_item_id, position);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener3 != null) {
                                int position = (int) v.getTag(R.id.recycler_view_item_id);
                                // Bounds check because banners may have been removed since the
                                // page was built, so the saved index may now be out of range or
                                // point at a different banner.
                                if (banners != null && position >= 0 && position < banners.size()) {
                                    BannerBean item = banners.get(position);
                                    if (item != null) {
                                        itemClickListener3.onBannerClick(item, BannerCallback.HomeBanner_BIG_BANNER, position);
                                    }
                                }
                            }
                        }
                    });
                }
                String bannerUrl = bannerBean.getImage();
                final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                // CENTER_INSIDE while the image loads; on success the view switches to CENTER_CROP
                // to fill the fixed banner height, and on failure it returns to CENTER_INSIDE.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Loaded with every disk cache strategy and high priority through the shared image
                // helper.
                ImageDisplayHelper.display(imageView, bannerUrl, new RequestOptions.Builder().setDiskCacheStrategy(RequestOptions.DiskCacheStrategy.ALL).setPriority(RequestOptions.Priority.HIGH).build(), new ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadFailed() {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                });
            }
            container.addView(view);
            // The view itself is the page key, which isViewFromObject matches by identity and
            // destroyItem removes.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return banners != null ? banners.size() : 0;
        }
    }

    /**
     * @Title: BannerViewHolder.java
     * @Package com.valvato.app.rosegal.adapters.home
     * @Description:
     * 1 该ViewHolder 用于处理Banner类型的显示
     */
    public class BannerViewHolder extends ItemViewHolder {
        private final CardView bannerLayout;
        //Banner轮播
        private final AutoScrollLoopViewPager viewPager;
        //指示器
        private final CirclePageIndicator indicator;

        public BannerViewHolder(View actualView) {
            super(actualView);//父类包装的View
            bannerLayout = (CardView) actualView.findViewById(R.id.auto_scroll_loop_banner_layout);
            // Width fills the parent and height is the bannerHeight computed in the adapter's
            // constructor.
            viewPager = (AutoScrollLoopViewPager) actualView.findViewById(R.id.auto_scroll_loop_view_pager);
            //自动填充宽度
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
            indicator = (CirclePageIndicator) actualView.findViewById(R.id.circle_indicator);
        }
    }
}
