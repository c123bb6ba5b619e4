/*
 * Orders AccountBean objects alphabetically by country name, ignoring case; compare casts both raw
 * arguments to AccountBean and delegates to compareNames.
 */
package com.valvato.app.rosegal.util;

import com.valvato.app.rosegal.bean.account.AccountBean;

import java.util.Comparator;

/**
 * 排序内容实现Comparator接口
 *
 */
public class AccountNameComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        return compareNames((AccountBean) object1, (AccountBean) object2);
    }

    // 比较AccountBean的name属性，按照升序进行排列
    public int compareNames(AccountBean acct1, AccountBean acct2) {
        // Lower-casing both sides makes "france" and "France" compare equal; a null country name
        // makes this throw.
        return acct1.getCountryName().toLowerCase().compareTo(acct2.getCountryName().toLowerCase());// 升序排列
    }
}
