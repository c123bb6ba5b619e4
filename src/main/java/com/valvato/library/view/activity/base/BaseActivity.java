/*
 * Base for the app's activities: onCreate sets up the shared context and user presenter, then
 * drives the subclass hooks and the optional fragment. onDestroy drops everything still queued on
 * both handlers and closes the loading dialog. Subclasses supply a layout and a tag and override
 * the hooks, calling super. showLoading may be called from any thread and shows a spinner that
 * can't be cancelled; loadingView shows toasts, and isLoggedIn and getLikeSource read the user.
 */
package com.valvato.library.view.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvato.library.handler.MessageHandler;
import com.valvato.library.presenter.UserPresenter;

/**
 * 页面基类. onCreate sets the layout of getLayoutId (when positive), then runs handleBundle, init
 * and initView once each, in that order, and last adds createFragment to getContainerId.
 */
public abstract class BaseActivity extends AppCompatActivity implements MessageHandler.MessageListener {

    /** Runs posted work on the main thread. */
    protected final Handler handler = new Handler();
    /** Hands its messages to handleMessage on the main thread. */
    protected final MessageHandler uiHandler = new MessageHandler(this);
    /** Shows short messages over the page. */
    protected final MessageView loadingView = new MessageView();
    /**
     * Set to this at the start of onCreate and null before it.
     */
    protected Context context;

    /**
     * Created by the first showLoading and reused for the rest of the activity's life.
     */
    private Dialog loadingDialog;
    /**
     * Created in onCreate before any hook runs, so hooks may call isLoggedIn and getLikeSource;
     * calling either before onCreate throws NullPointerException.
     */
    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userPresenter = new UserPresenter();
        // The hooks take a non-null bundle: the saved state, or an empty one on a first start.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : new Bundle();
        // Any value of 0 or less skips setContentView and leaves building the views to the hooks.
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        handleBundle(bundle);
        init(bundle);
        initView(bundle);
        // Runs on every onCreate, including re-creation from saved state, and replace swaps out
        // whatever fragment the container already holds. commit is asynchronous, so the fragment
        // isn't attached yet when onCreate returns.
        Fragment fragment = createFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so nothing posted earlier runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        // Closes a dialog that is still up; does nothing if no dialog was ever made.
        hideLoading();
    }

    /** 布局文件; 0 when the page builds its views in code. */
    public abstract int getLayoutId();

    /** 日志标签 */
    protected abstract String getPageTag();

    /**
     * onCreate calls the hooks in declaration order after the layout is set; CallSuper lets lint
     * flag overrides that skip super.
     */
    @CallSuper
    public void handleBundle(@NonNull Bundle bundle) {
    }

    @CallSuper
    public void init(@NonNull Bundle bundle) {
    }

    @CallSuper
    public void initView(@NonNull Bundle bundle) {
    }

    /** The page's fragment, or null for none. */
    public Fragment createFragment() {
        return null;
    }

    /**
     * Defaults to the window's content frame, which also holds the view from getLayoutId, so the
     * fragment's view is added beside that view.
     */
    public int getContainerId() {
        return android.R.id.content;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    protected void showLoading() {
        // Pages call this from their worker threads too; the dialog is shown on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
            return;
        }
        // Built once; later calls only show the same dialog again. setCancelable(false) stops back
        // presses from closing it, so only hideLoading or onDestroy does.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        // Skipped while finishing, so a call reposted from a worker thread after finish shows
        // nothing.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        // Before the first showLoading there is no dialog and this does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoggedIn() {
        return userPresenter.isLoggedIn();
    }

    /**
     * The signed-in user's id. Context.getUserId() (an int) holds the plain name.
     */
    public String getLikeSource() {
        return userPresenter.getUserId();
    }

    /**
     * Durations are Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public class MessageView {

        /**
         * Being an inner class, MessageView uses this activity as the toast context; duration goes
         * straight to Toast.makeText.
         */
        public void show(String message, int duration) {
            Toast.makeText(BaseActivity.this, message, duration).show();
        }

        public void show(@StringRes int resId, int duration) {
            // The text comes from the activity's resources, so an unknown id throws
            // Resources.NotFoundException.
            show(getString(resId), duration);
        }

        public void show(@StringRes int resId) {
            show(resId, Toast.LENGTH_SHORT);
        }
    }
}
