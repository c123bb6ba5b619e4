/*
 * Hosts two ViewPager pages, each a MyPhotoListController for list type position + 1, and starts
 * the first load only for the page of the type last passed to setType. Controllers live in a
 * sparse array keyed by list type from instantiateItem until destroyItem, so that setType can
 * reach a page that already exists.
 */
package com.valvato.app.rosegal.adapters.community;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.community.MyPhotoActivity;
import com.valvato.app.rosegal.view.fragments.buyershow.MyPhotoListController;

/**
 * Two pages, the user's photos (list type 1) and the photos the user loved (type 2), each run by a
 * MyPhotoListController. The page of the selected type loads its first page when it has nothing.
 */
public class MyPhotoAdapter extends PagerAdapter {
    private MyPhotoActivity activity;
    private SparseArray<MyPhotoListController> controllers = new SparseArray<MyPhotoListController>();
    /**
     * The selected list type; it stays 0 until setType is called, and 0 matches no page.
     */
    private int type;

    public MyPhotoAdapter(MyPhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * If the page is not built yet, instantiateItem starts its load later when it sees this type.
     */
    public void setType(int type) {
        this.type = type;
        MyPhotoListController controller = controllers.get(type);
        if (controller != null) {
            controller.loadMoreIfEmpty();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_my_photo_page, container, false);
        // Position 0 gives list type 1, position 1 gives list type 2.
        int listType = position + 1;
        MyPhotoListController controller = new MyPhotoListController(activity, page, listType);
        controllers.put(listType, controller);
        container.addView(page);
        if (listType == type) {
            controller.loadMoreIfEmpty();
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        controllers.remove(position + 1);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
