/*
 * Hosts RegisterFragment in a titled screen headed "Sign Up", routing the base class's
 * createDelegate and createFragment requests through one getter.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.support.v4.app.Fragment;

import com.valvato.app.rosegal.view.activity.base.BaseTitleActivity;
import com.valvato.app.rosegal.view.fragments.account.RegisterFragment;
import com.valvato.library.view.base.BaseFragment;

/**
 * Sign-up screen opened from LoginActivity. RegisterFragment sets the "sign_in_result" result and
 * finishes it; both factory methods return the same fragment, as in MyOrdersActivity.
 */
public class RegisterActivity extends BaseTitleActivity {

    RegisterFragment registerFragment;

    @Override
    public BaseFragment createDelegate() {
        return getRegisterFragment();
    }

    @Override
    public Fragment createFragment() {
        return getRegisterFragment();
    }

    /**
     * Creates the fragment on first use and keeps it in the field, so a later call never builds a
     * second one.
     */
    public RegisterFragment getRegisterFragment() {
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }

    @Override
    public String getPageTitle() {
        return "Sign Up";
    }
}
