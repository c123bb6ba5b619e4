/*
 * Base for the app's fragments that ties each one to its host. onAttach keeps the host as an
 * OnStateChangeListener when it is one, and initData subscribes the fragment to the default
 * EventBus, creates the Toaster and requires the host to implement BackHandledInterface. onStart
 * and onHiddenChanged(false) then tell the host which fragment receives Back presses, and onDetach
 * ends the EventBus subscription. initData must run before onStart, since backHandler is set only
 * there.
 */
package com.valvato.app.rosegal.view.fragments.base;

import android.app.Activity;

import com.c.log.Logger;
import com.valvato.app.rosegal.listener.OnStateChangeListener;
import com.valvato.app.rosegal.view.widget.Toaster;
import com.valvato.library.base.Derived;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends com.valvato.library.view.base.BaseFragment {

    protected BackHandledInterface backHandler;
    protected boolean isRegistered;
    protected Toaster toastMessenger;
    protected OnStateChangeListener callbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener leaves callbacks null, so subclasses must
        // check it before use.
        if (activity instanceof OnStateChangeListener) {
            setCallbacks((OnStateChangeListener) activity);
        }
    }

    public void setCallbacks(OnStateChangeListener callbacks) {
        this.callbacks = callbacks;
    }


    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void initData() {
        super.initData();
        isRegistered = true;
        EventBus.getDefault()
                .register(this);

        toastMessenger = new Toaster(context);
        if (getActivity() instanceof BackHandledInterface) {
            this.backHandler = (BackHandledInterface) getActivity();
        }else{
            // Thrown after the EventBus register call, so a fragment rejected here is already
            // subscribed.
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Needs initData to have set backHandler first, or this throws a NullPointerException.
        this.backHandler.setBackHandledFragment(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        isRegistered = false;
        // Pairs with the register call in initData; isRegistered tracks the subscription state.
        EventBus.getDefault()
                .unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Derived derived) {

    }


    /**
     * The host asks this first on Back; true means the fragment consumed it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public interface BackHandledInterface {
        public abstract void setBackHandledFragment(BaseFragment selectedFragment);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.verbose(this.getClass()
                .getSimpleName(), "onHiddenChanged："+hidden);
        //当此Fragment重新显示时需重新设置BackHandleInterface的backFragment
        if(!hidden) {
            this.backHandler.setBackHandledFragment(this);
        }
    }

    public String getFragmentTag() {
        return this.getClass().getSimpleName();
    }
}
