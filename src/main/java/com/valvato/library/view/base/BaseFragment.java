/*
 * Base fragment that inflates a layout once, keeps it as a cached root view, and on first creation
 * runs the subclass setup hooks in a set order: initData, findView, initView, initDialog,
 * initListener. Each lifecycle callback is logged with the class name. A loading dialog is shown
 * and hidden by sending message codes through the fragment's own handler, which handleMessage then
 * acts on, so the dialog changes when the message is delivered rather than during the call. The
 * hidden state is saved in onSaveInstanceState and reapplied in onCreate after recreation, and
 * onDestroyView detaches the cached root so the next onCreateView can return it again.
 */
package com.valvato.library.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.c.log.Logger;
import com.valvato.library.handler.MessageHandler;
import com.valvato.library.presenter.UserPresenter;
import com.valvato.library.view.base.contract.LayoutProvider;
import com.valvato.library.view.dialog.LoadingDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面基类
 */
@SuppressWarnings({"WeakerAccess"})
public abstract class BaseFragment extends LogFragment implements MessageHandler.MessageListener, LayoutProvider {

    // Created with this fragment as its listener; showLoading and hideLoading send the what codes
    // that handleMessage switches on, and onDestroyView drops anything still queued.
    protected final MessageHandler handler = new MessageHandler(this);
    /**
     * 显示加载loadingDialogFragment
     */
    protected LoadingDialogFragment loadingDialog;
    /**
     * 显示加载loadingDialogFragment状态
     */
    protected final int showLoadingWhat = 0x1001;
    /**
     * 隐藏加载loadingDialogFragment状态
     */
    protected final int dismissLoadingWhat = 0x1002;

    // Inflated on the first onCreateView and reused after that; it stays set after onDestroyView,
    // so a recreated view is the same instance with its earlier state, and the init hooks do not
    // run again.
    private View mRootView;

    /**
     * Call onAttach(Activity)
     */
    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onAttach>>>>>>>");
    }

    /**
     * Call onCreate(Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Final, so subclasses put their setup in the init hooks instead of overriding this.
        super.onCreate(savedInstanceState);
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onCreate>>>>>>>");
        // Reapplies the hidden flag written by onSaveInstanceState by committing a hide or show of
        // this fragment; commitAllowingStateLoss lets the commit go through even if state has
        // already been saved.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            logDebug(getClass().getCanonicalName() + "被重建！是否隐藏：" + isSupportHidden);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this).commitAllowingStateLoss();
            } else {
                ft.show(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Call onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onCreateView>>>>>>>");
        // Only the first call inflates and runs the hooks; getLayoutId must return a positive
        // resource id or an IllegalArgumentException is thrown.
        if (mRootView == null) {
            if (getLayoutId() <= 0) {
                throw new IllegalArgumentException("必须有布局文件");
            }
            // attachToRoot is false because the framework adds the returned view to container
            // itself.
            mRootView = inflater.inflate(getLayoutId(), container, false);
            //防止点穿
            mRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true marks any touch that no child view took as handled, so it
                    // stops at this root.
                    return true;
                }
            });
            // Order matters: initData creates loadingDialog and dataHelper that later hooks may
            // use, and BaseListFragment builds its views in findView before initView and
            // initListener use them.
            initData();
            findView(mRootView, savedInstanceState);
            initView(mRootView, savedInstanceState);
            initDialog();
            initListener();
        }
        return mRootView;
    }

    /**
     * Call onViewCreated(View view, Bundle savedInstanceState)
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onViewCreated>>>>>>>");
    }

    /**
     * Call onActivityCreated(Bundle)
     */
    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onActivityCreated>>>>>>>");
    }

    /**
     * Call onStart()
     */
    @CallSuper
    @Override
    public void onStart() {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onStart>>>>>>>");
        super.onStart();
    }

    /**
     * Call onResume()
     */
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onResume>>>>>>>");
    }

    /**
     * Call onPause()
     */
    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onPause>>>>>>>");
    }

    /**
     * Call onStop()
     */
    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onStop>>>>>>>");
    }

    /**
     * Call onDestroyView()
     */
    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onDestroyView>>>>>>>");
        // The cached root must leave its old parent because a view can have only one parent; the
        // next onCreateView hands back this same view and the framework adds it to a container
        // again.
        if (mRootView != null) {
            ViewParent mParent = mRootView.getParent();
            if (mParent != null) {
                ((ViewGroup) mParent).removeView(mRootView);
            }
        }
        //清除未处理的消息
        handler.removeCallbacksAndMessages(null);
        //关闭加载对话框
        if (loadingDialog != null)
            loadingDialog.dismissAllowingStateLoss();
    }

    /**
     * Call onDestroy()
     */
    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onDestroy>>>>>>>");
    }

    /**
     * Call onDetach()
     */
    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onDetach>>>>>>>");
    }

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for subclasses and null until attach; BaseListFragment builds its inflater and its
        // state views from it.
        this.context = context;
    }

    /**
     * 隐藏加载
     */
    protected void hideLoading() {
        // Only sends the dismiss code; the dialog is closed when handleMessage receives it.
        if (handler != null) {
            Logger.verbose("handleMsg className>>" + getClass().getName() + ">>>msg.what=" + dismissLoadingWhat + ",loadingDialogFragment=" + loadingDialog);
            handler.sendEmptyMessage(dismissLoadingWhat);
        }
    }

    /**
     * 显示加载
     */
    protected void showLoading() {
        // Only sends the show code; the dialog is added when handleMessage receives it.
        if (handler != null) {
            Logger.verbose("handleMsg className>>" + getClass().getName() + ">>>msg.what=" + showLoadingWhat + ",loadingDialogFragment=" + loadingDialog);
            handler.sendEmptyMessage(showLoadingWhat);
        }
    }

    /**
     * 反馈消息
     *
     * @param msg
     */
    @CallSuper
    @Override
    public void handleMessage(Message msg) {
        Logger.verbose("handleMsg className>>" + getClass().getName() + ">>>msg.what=" + msg.what
                + ",loadingDialogFragment=" + loadingDialog);
        // The case labels can use showLoadingWhat and dismissLoadingWhat because both are final
        // ints initialized with constant values, which makes them compile-time constants.
        switch (msg.what) {
            case showLoadingWhat: {
                // isAdded keeps the dialog from being added twice when two show messages arrive;
                // executePendingTransactions applies the add at once so isAdded is already true
                // for the next message. While loadingDialog is still null, before initData has
                // run, nothing happens.
                if (loadingDialog != null && !loadingDialog.isAdded()) {
                    getChildFragmentManager().beginTransaction()
                            .add(loadingDialog, "loading_dialog").commitAllowingStateLoss();
                    getChildFragmentManager().executePendingTransactions();
                }
            }
            break;
            case dismissLoadingWhat: {
                if (loadingDialog != null) {
                    // Dismisses without throwing even if the fragment's state has already been
                    // saved.
                    loadingDialog.dismissAllowingStateLoss();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 获取加载的标签
     */
    protected String getUserId() {
        // Returns the token from dataHelper; dataHelper is only created in initData, so calling
        // this or isLoggedIn before the view is first created throws NullPointerException.
        return dataHelper.getToken();
    }

    /**
     * 是否开启加载
     */
    protected boolean isLoggedIn() {
        return dataHelper.isLoggedIn();
    }

    /**
     * 更新页面标题: sets the host activity's title.
     */
    protected void updateTitle(String title) {
        // Does nothing while the fragment is not attached to an activity.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * 用户登录数据辅助工具对象
     */
    private UserPresenter dataHelper;

    /**
     * 寻找控件
     *
     * @param id 控件Id
     * @return VIEW
     */
    @SuppressWarnings("unchecked")
    public final <VIEW extends View> VIEW findViewById(@IdRes int id) {
        // Searches only the cached root, so it throws NullPointerException before the first
        // onCreateView; the cast is unchecked, so a wrong VIEW type fails with ClassCastException
        // where the result is assigned.
        return (VIEW) mRootView.findViewById(id);
    }

    /**
     * 发布事件
     *
     * @param event 事件
     */
    public final <EVENT> void postEvent(@NonNull EVENT event) {
        // Posts to the default EventBus instance, so only subscribers registered with that
        // instance receive it.
        EventBus.getDefault().post(event);
    }

    //////////////////////////////////////////////////////////
    ////////// 【start】内存不足处理
    //////////////////////////////////////////////////////////

    @CallSuper
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onLowMemory>>>>>>>");
    }

    //////////////////////////////////////////////////////////
    ////////// 【end】内存不足处理
    //////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////
    ////////// 【start】初始化等方法区
    //////////////////////////////////////////////////////////

    //在布局文件填充后被调用
    //第一个执行
    @CallSuper
    public void initData() {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>initData>>>>>>>");
        // Subclass overrides must call super first, since loadingDialog and dataHelper are created
        // only here. setCancelable(false) means the user cannot close the dialog with back or an
        // outside touch; hideLoading or onDestroyView closes it.
        loadingDialog = new LoadingDialogFragment();
        loadingDialog.setEventBusDispatch(false);
        loadingDialog.setCancelable(false);
        dataHelper = new UserPresenter();
    }

    //第二个执行
    @CallSuper
    public void findView(View view, Bundle savedInstanceState) {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>findView>>>>>>>");
    }

    //第三个执行
    @CallSuper
    public void initView(View view, Bundle savedInstanceState) {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>initView>>>>>>>");
    }

    //第五个执行
    @CallSuper
    public void initListener() {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>initListener>>>>>>>");
    }

    //第四个执行
    @CallSuper
    public void initDialog() {
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>initDialog>>>>>>>");
    }

    // Bundle key written in onSaveInstanceState and read back in onCreate.
    private final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";


    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.verbose("Lock:" + getClass().getSimpleName() + ">>>>>onSaveInstanceState>>>>>>>");
        // isHidden reflects hide and show transactions on this fragment; onCreate reapplies it
        // after recreation.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    /**
     * 是否自动加载数据
     *
     * @return
     */
    public boolean isAutoLoad() {
        // Defaults to false; a subclass overrides it to return true.
        return false;
    }
}
