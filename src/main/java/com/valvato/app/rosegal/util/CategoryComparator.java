/*
 * Orders CategoryBean objects by level, then by sort value, then by category id, each compared as
 * an Integer, so lower values come first.
 */
package com.valvato.app.rosegal.util;

import com.valvato.app.rosegal.bean.product.CategoryBean;

import java.util.Comparator;

/**
 * 按级别、排序值、分类id依次比较分类
 */
public class CategoryComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: both arguments are cast to CategoryBean, so any other type throws
        // ClassCastException.
        return compareCategories((CategoryBean) o1, (CategoryBean) o2);
    }

    public int compareCategories(CategoryBean r1, CategoryBean r2) {
        int compareUid = Integer.valueOf(r1.getLevel()).compareTo(Integer.valueOf(r2.getLevel()));

        if (compareUid == 0) {
            compareUid = Integer.valueOf(r1.getSort()).compareTo(Integer.valueOf(r2.getSort()));
            if (compareUid == 0) {
                compareUid = Integer.valueOf(r1.getCatId()).compareTo(Integer.valueOf(r2.getCatId()));
            }
        }
        return compareUid;
    }
}
