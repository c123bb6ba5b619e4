/*
 * Wraps any PagerAdapter so that the pager can loop and can page itself on a timer. With cycling
 * on, the wrapper adds a copy of the last page before the first and a copy of the first page after
 * the last. Once scrolling settles on a copy, the internal page listener jumps without animation
 * to its real twin, so callers see only real positions through getCurrentItem, setCurrentItem,
 * getAdapter and the listener given to setOnPageChangeListener. Auto-scroll is a delayed Handler
 * message that scrolls one page and reschedules itself, and touches pause and resume it.
 * ViewPager's scroller is swapped by reflection for a DurationScroller, so auto scrolls and swipe
 * scrolls can run at different speeds.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * ViewPager that loops its pages and can scroll them automatically.
 */
public class AutoScrollLoopViewPager extends ViewPager {

	/**
	 * Carries message 0, the next auto-scroll step; scheduleNext keeps at most one queued.
	 */
	private Handler handler;

	/**
	 * Anchors for the per-step horizontal-versus-vertical check in onTouchEvent.
	 */
	private float touchStartX;
	private float touchStartY;
	private float touchMoveX;
	private float touchMoveY;

	/**
	 * Pause between auto-scrolls in milliseconds; each wait also adds the scroll's duration.
	 */
	private long interval = 3000;
	/**
	 * 0 scrolls backward; any other value scrolls forward.
	 */
	private int direction = 1;
	private boolean cycle = true;
	private boolean stopScrollWhenTouch = true;
	/**
	 * 1 lets the parent take swipes that pull past the first or last page; any other value stops
	 * the parent from intercepting at all.
	 */
	private int slideBorderMode = 0;
	/**
	 * Scroll duration multipliers: the auto factor applies only during a timed step, and the swipe
	 * factor applies the rest of the time.
	 */
	private double autoScrollDurationFactor = 1;
	private double swipeScrollDurationFactor = 1;
	private boolean autoScrolling = false;
	/**
	 * Set when a touch pauses auto-scroll, so that lifting the finger restarts it.
	 */
	private boolean resumeAfterTouch = false;

	/**
	 * With slideBorderMode 1, the current X of a touch on a border page and the X where that touch
	 * went down.
	 */
	private float borderTouchX = 0;
	private float borderStartX = 0;

	private LoopPagerAdapterWrapper loopAdapter;
	private DurationScroller scroller = null;

	/**
	 * Receives the interval after each auto-scroll step.
	 */
	private OnLoopBannerChangeTimeListener loopTimeListener;
	public interface OnLoopBannerChangeTimeListener{
		void onTimeChanged(long newTime);
	}
	public void setOnLoopBannerChangeTimeListener(OnLoopBannerChangeTimeListener loopTimeListener) {
		this.loopTimeListener = loopTimeListener;
	}

	/**
	 * Registered on ViewPager itself in init; it turns display positions into real ones and makes
	 * the copy-to-twin jumps before forwarding to pageChangeListener.
	 */
	private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {

		// Offset from the previous onPageScrolled call; two zeros in a row on a copy page mean the
		// scroll has settled there.
		private float lastOffset = -1;
		private float lastSelectedPage = -1;

		@Override
		public void onPageSelected(int position) {
			position = loopAdapter.toRealPosition(position);
			// Forwards only when the real page changes, so the jump from a copy to its twin, which
			// keeps the same real page, is not reported twice.
			if (lastSelectedPage != position) {
				lastSelectedPage = position;
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
			if (loopAdapter != null) {
				int realPosition = loopAdapter.toRealPosition(position);
				// Example with three real pages while cycling: settling on display 4 gives real 0,
				// and setCurrentItem(0, false) moves to display 1 without animation.
				if (positionOffset == 0 && lastOffset == 0 && (position == 0 || position == loopAdapter.getCount() - 1)) {
					if (!cycle && (realPosition != position)) {
						pageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPix);
					} else {
						setCurrentItem(realPosition, false);
					}
				}
				position = realPosition;
			}
			lastOffset = positionOffset;
			if (pageChangeListener != null) {
				// On the last real page the scroll toward the copy of page 0 is not passed on with
				// its offset: past halfway it reports page 0, otherwise the last page, both with
				// offset 0.
				if (loopAdapter != null && position != loopAdapter.getRealCount() - 1) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPix);
				} else {
					if (positionOffset > .5) {
						pageChangeListener.onPageScrolled(0, 0, 0);
					} else {
						pageChangeListener.onPageScrolled(position, 0, 0);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (loopAdapter != null) {
				// super.getCurrentItem gives the display position, whereas this class's
				// getCurrentItem would already return the real one.
				int position = AutoScrollLoopViewPager.super.getCurrentItem();
				int realPosition = loopAdapter.toRealPosition(position);
				// Repeats the jump from onPageScrolled when the scroll goes idle on a copy page.
				if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getCount() - 1)) {
					if (!cycle && (realPosition != position)) {
						pageChangeListener.onPageScrollStateChanged(state);
					} else {
						setCurrentItem(realPosition, false);
					}
				}
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

	};

	/**
	 * The caller's listener, which only ever receives real positions.
	 */
	ViewPager.OnPageChangeListener pageChangeListener;

	public AutoScrollLoopViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The handler, the scroller and the internal listener must all exist before any
		// auto-scroll or paging call.
		handler = new AutoScrollHandler(this);
		replaceScroller();
		// Calls super because this class's setOnPageChangeListener only stores the caller's
		// listener.
		super.setOnPageChangeListener(internalPageListener);
	}

	public void startAutoScroll() {
		autoScrolling = true;
		// The first wait is the interval plus the last scroll duration rescaled, e.g. 3000 + 250 /
		// 1 * 1 = 3250 ms.
		long timeTo = (long) (interval + scroller.getDuration() / autoScrollDurationFactor * swipeScrollDurationFactor);
		scheduleNext(timeTo);
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		// Drops the pending step, so no further scroll happens until startAutoScroll is called
		// again.
		handler.removeMessages(0);
	}

	public void setSwipeScrollDurationFactor(double scrollFactor) {
		swipeScrollDurationFactor = scrollFactor;
	}

	public void setAutoScrollDurationFactor(double scrollFactor) {
		autoScrollDurationFactor = scrollFactor;
	}

	private void scheduleNext(long timeToNext) {
		// Clearing first keeps at most one step queued, so calling startAutoScroll twice does not
		// double the pace.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, timeToNext);
	}

	private static class AutoScrollHandler extends Handler {
		/**
		 * Held weakly so that a queued delayed message does not keep a detached pager reachable;
		 * once the pager is collected, the message is ignored.
		 */
		private final WeakReference<AutoScrollLoopViewPager> pagerRef;

		public AutoScrollHandler(AutoScrollLoopViewPager pager) {
			pagerRef = new WeakReference<>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					final AutoScrollLoopViewPager pager = pagerRef.get();
					if (pager != null) {
						// The auto factor is set only around scrollToNext, and the swipe factor is
						// then restored so user swipes keep their own speed.
						pager.scroller.setScrollFactor(pager.autoScrollDurationFactor);
						pager.scrollToNext();
						pager.scroller.setScrollFactor(pager.swipeScrollDurationFactor);
						// The next wait is the interval plus the scroller's last duration, which
						// already carries the factor that scroll started with.
						long timeTo = (long) (pager.interval + pager.scroller.getDuration());
						pager.scheduleNext(timeTo);
						if (null != pager.loopTimeListener) {
							pager.loopTimeListener.onTimeChanged(pager.interval);
						}
					}
			}
		}

	}

	/**
	 * Reaches private ViewPager fields by reflection. If that fails, the error is printed and
	 * scroller is a plain DurationScroller that the pager does not use.
	 */
	private void replaceScroller() {
		try {
			// swap ViewPager's scroller for one whose duration can be scaled
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			// sInterpolator is static, so get(null) reads it, and the new scroller keeps
			// ViewPager's easing.
			scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
			if (scroller == null) {
				scroller = new DurationScroller(getContext(), null);
			}
		}
	}

	public void scrollToNext() {
		int nextPosition = 0;
		PagerAdapter adapter = getAdapter();
		int total = 0;
		if (null != adapter) {
			total = adapter.getCount();
			// With one page or none there is nothing to scroll to.
			if (total <= 1) {
				return;
			}
		}
		// Works on real positions: backward from page 0 gives -1, which setCurrentItem maps to
		// display 0, the copy of the last page, while cycling; forward past the last page wraps to
		// 0.
		nextPosition = getCurrentItem();
		if (direction == 0) {
			--nextPosition;
		} else {
			++nextPosition;
		}
		setCurrentItem(nextPosition < total ? nextPosition : 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		if (stopScrollWhenTouch) {
			// A touch-down pauses an active auto-scroll, and a lift or cancel resumes it.
			if ((action == MotionEvent.ACTION_DOWN) && autoScrolling) {
				resumeAfterTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && resumeAfterTouch) {
				startAutoScroll();
			}
		}
		if (slideBorderMode == 1) {
			int currentItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int total = adapter == null ? 0 : adapter.getCount();
			// Example with five pages: a drag to the right on page 0, or a drag to the left on
			// page 4, hands interception back to the parent.
			if (currentItem == 0 || currentItem == total - 1) {
				borderTouchX = ev.getX();
				// Uses the unmasked action, so only the first pointer going down resets the start
				// X.
				if ((ev.getAction() == MotionEvent.ACTION_DOWN)) {
					borderStartX = borderTouchX;
				}
				if ((currentItem == 0 && borderStartX < borderTouchX) ||
						(currentItem == total - 1 && borderStartX > borderTouchX)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		} else {
			// keep the parent from taking the touch events
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public int getDirection() {
		// Reports any forward setting as 1.
		return (direction == 0 ? 0 : 1);
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setCycle(boolean cycle) {
		boolean oldCycle = this.cycle;
		this.cycle = cycle;
		// Turning cycling off moves to real page 0 without animation, because every display
		// position shifts down by one.
		if (loopAdapter != null) {
			loopAdapter.setCycle(cycle);
			if (oldCycle && !cycle) {
				setCurrentItem(0, false);
			}
		}
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public int getSlideBorderMode() {
		return slideBorderMode;
	}

	/**
	 * set the way that the border will slide.
	 *
	 * @param slideBorderMode 1 lets the parent take over swipes past the first and last page
	 */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setBoundaryCaching(boolean flag) {
		// Ignored until setAdapter has created the wrapper.
		if (null != loopAdapter) {
			loopAdapter.setCaching(flag);
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Each call builds a new wrapper with default cycle and caching settings; settings made on
		// the old wrapper do not carry over.
		loopAdapter = new LoopPagerAdapterWrapper(adapter);
		super.setAdapter(loopAdapter);
		// Real page 0, which is display 1 while cycling.
		setCurrentItem(0, false);
	}

	@Override
	public PagerAdapter getAdapter() {
		// Returns the caller's adapter rather than the wrapper, so its count is the real page
		// count.
		return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
	}

	@Override
	public int getCurrentItem() {
		// The real position, or 0 when no adapter is set.
		return loopAdapter != null ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// item is a real position, and setAdapter must have run first.
		super.setCurrentItem(loopAdapter.toDisplayPosition(item), smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		// Does nothing when already on that page, and otherwise always animates.
		if (getCurrentItem() != item) {
			setCurrentItem(item, true);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Replaces only the caller-facing listener; the internal one stays registered.
		pageChangeListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so no step runs on a detached pager.
		stopAutoScroll();
	}

	/**
	 * A page removed from the pager but kept by boundary caching for reuse.
	 */
	public static class DestroyedItem {
		ViewGroup container;
		int position;
		Object item;

		public DestroyedItem(ViewGroup container, int position, Object item) {
			this.container = container;
			this.position = position;
			this.item = item;
		}
	}

	public static class LoopPagerAdapterWrapper extends PagerAdapter {

		private PagerAdapter adapter;

		/**
		 * Maps a display position to its cached item; notifyDataSetChanged clears it.
		 */
		private SparseArray<DestroyedItem> destroyedItems = new SparseArray<DestroyedItem>();
		private boolean boundaryCaching = false;

		private boolean cycle = true;

		LoopPagerAdapterWrapper(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * setCaching and setCycle call super.notifyDataSetChanged, so the cache survives them;
		 * only this class's notifyDataSetChanged clears it.
		 */
		void setCaching(boolean flag) {
			this.boundaryCaching = flag;
			super.notifyDataSetChanged();
		}

		void setCycle(boolean cycle) {
			this.cycle = cycle;
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			destroyedItems = new SparseArray<DestroyedItem>();
			super.notifyDataSetChanged();
		}

		int toRealPosition(int position) {
			int realCount = getRealCount();
			// With no pages every position maps to 0, which also avoids taking a remainder by
			// zero.
			if (realCount == 0) {
				return 0;
			}
			if (cycle) {
				// With 3 real pages: display 0 gives -1 % 3 = -1, then 2; display 1 gives 0;
				// display 4 gives 3 % 3 = 0. Without cycling, positions pass through unchanged.
				position = (position - 1) % realCount;
				if (position < 0) {
					position += realCount;
				}
			}
			return position;
		}

		public int toDisplayPosition(int position) {
			if (cycle) {
				return position + 1;
			} else {
				return position;
			}
		}

		private int getStartOffset() {
			// The first display position holding a real page: 1 after the leading copy, otherwise
			// 0.
			return cycle ? 1 : 0;
		}

		private int getEndPosition() {
			int realCount = getRealCount();
			// The last display position holding a real page: realCount while cycling, realCount -
			// 1 otherwise.
			return !cycle ? realCount - 1 : realCount;
		}

		@Override
		public int getCount() {
			// two extra pages hold the copies at both ends when cycling
			int realCount = getRealCount();
			return cycle ? realCount + 2 : realCount;
		}


		public int getRealCount() {
			return adapter.getCount();
		}

		public PagerAdapter getRealAdapter() {
			return this.adapter;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int realPosition;
			if (adapter instanceof FragmentPagerAdapter || adapter instanceof FragmentStatePagerAdapter) {
				// fragment adapters get the position as-is
				realPosition = position;
			} else {
				realPosition = toRealPosition(position);
			}
			// A cached item for this display position is returned instead of asking the adapter
			// for a new one.
			if (boundaryCaching) {
				DestroyedItem destroyedItem = destroyedItems.get(position);
				if (destroyedItem != null) {
					destroyedItems.remove(position);
					return destroyedItem.item;
				}
			}
			return adapter.instantiateItem(container, realPosition);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// see instantiateItem()
			int startOffset = getStartOffset();
			int endPosition = getEndPosition();
			int realPosition;
			if (adapter instanceof FragmentPagerAdapter || adapter instanceof FragmentStatePagerAdapter) {
				realPosition = position;
			} else {
				realPosition = toRealPosition(position);
			}
			// Only the first and last real display positions are cached; with three pages while
			// cycling these are 1 and 3.
			if (boundaryCaching && (position == startOffset || position == endPosition)) {
				destroyedItems.put(position, new DestroyedItem(container, realPosition, object));
			} else {
				adapter.destroyItem(container, realPosition, object);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			adapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return adapter.isViewFromObject(view, o);
		}

		@Override
		public void restoreState(Parcelable bundle, ClassLoader classLoader) {
			adapter.restoreState(bundle, classLoader);
		}

		@Override
		public Parcelable saveState() {
			return adapter.saveState();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			adapter.startUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Passes the display position on unconverted.
			adapter.setPrimaryItem(container, position, object);
		}

	}

	/**
	 * Non-static, so each instance belongs to a pager instance.
	 */
	public class DurationScroller extends Scroller {

		private double scrollFactor = 1;

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setScrollFactor(double scrollFactor) {
			this.scrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
								int duration) {
			// Scales every scroll, e.g. 250 ms with factor 2 lasts 500 ms; the int cast drops any
			// fraction.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
		}

	}

	/**
	 * Anchors for the per-step check in onInterceptTouchEvent.
	 */
	float interceptStartX = 0, interceptStartY = 0;
	float interceptMoveX = 0, interceptMoveY = 0;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		try {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:

					interceptStartX = ev.getX();
					interceptStartY = ev.getY();

					break;

				case MotionEvent.ACTION_MOVE:
					interceptMoveX = ev.getX();
					interceptMoveY = ev.getY();

					// If the movement since the anchor is more vertical than horizontal, the
					// gesture goes to the parent; otherwise the anchor moves, so each move is
					// measured from the previous one.
					if ((Math.abs(interceptMoveX - interceptStartX) < Math
							.abs(interceptMoveY - interceptStartY))) {
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;

					} else {

						interceptStartX = interceptMoveX;
						interceptStartY = interceptMoveY;

					}

					break;
			}

			return super.onInterceptTouchEvent(ev);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = motionEvent.getX();
				touchStartY = motionEvent.getY();
				break;

			case MotionEvent.ACTION_MOVE:

				touchMoveX = motionEvent.getX();
				touchMoveY = motionEvent.getY();

				// Applies the same check as onInterceptTouchEvent to events this view is already
				// handling.
				if (Math.abs(touchMoveX - touchStartX) < Math
						.abs(touchMoveY - touchStartY)) {

					getParent().requestDisallowInterceptTouchEvent(false);
					return false;

				} else {

					touchStartX = touchMoveX;
					touchStartY = touchMoveY;

				}

				break;
		}

		return super.onTouchEvent(motionEvent);
	}
}
