/*
 * Returns a new ChangePasswordFragment from createFragment so the base FragmentActivity can host
 * the password-change screen.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.support.v4.app.Fragment;

import com.valvato.app.rosegal.view.activity.base.FragmentActivity;
import com.valvato.app.rosegal.view.fragments.account.ChangePasswordFragment;

public class ChangePwdActivity extends FragmentActivity {

    @Override
    public Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
