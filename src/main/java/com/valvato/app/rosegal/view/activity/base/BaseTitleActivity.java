/*
 * Builds a screen in code: a top bar above a frame container, with the bar's title taken from
 * getPageTitle. initView stacks a 55dp bar from createTopBar over a FrameLayout with
 * root_container_id, and getContainerId reports that id as the fragment host. createFragment
 * defers to createDelegate. initView keeps the result of createDelegate as contentFragment, which
 * receives activity results and decides back behaviour. The hardware back key and the bar's back
 * icon both route through handleBack.
 */
package com.valvato.app.rosegal.view.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.listener.OnStringResultListener;
import com.valvato.library.util.DensityUtil;
import com.valvato.library.view.base.BaseFragment;

/**
 * 标题的activity基类，需要重写方法{@link #createDelegate()}.
 */
public abstract class BaseTitleActivity extends BaseActivity implements OnStringResultListener {
    protected TextView titleView;
    /**
     * Set in init and read by initView, so init has to run first.
     */
    protected LayoutInflater inflater;// NOSONAR

    /**
     * Assigned at the end of initView. Until then it is null, and handleBack simply finishes.
     */
    private BaseFragment contentFragment;

    @Override
    public Fragment createFragment() {
        return createDelegate();
    }


    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Inflated without a parent, so initView supplies the layout params. The right-hand part of
     * the bar is hidden. A null return leaves the bar out, since initView checks for it.
     */
    protected View createTopBar(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.include_common_top_bar, null);
        titleView = (TextView) view.findViewById(R.id.top_bar_module_name_text_view);
        ImageView leftView = (ImageView) view.findViewById(R.id.top_bar_left_image_view);//返回按钮点击事件
        view.findViewById(R.id.top_bar_right_layout).setVisibility(View.GONE);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        return view;
    }

    @Override
    public int getContainerId() {
        return R.id.root_container_id;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to handleBack rather than to super. The method is final, so subclasses
        // cannot change this routing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected final void handleBack() {
        // Finishes only when there is no content fragment or its isAutoLoad is false. When
        // isAutoLoad is true, back does nothing here.
        if (contentFragment == null || !contentFragment.isAutoLoad()) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        // Zero because no XML layout is used; initView builds the views in code.
        return 0;
    }

    public String getPageTitle() {
        return "";
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inflater = LayoutInflater.from(this);
    }

    @Override
    public void initView(@NonNull Bundle bundle) {
        super.initView(bundle);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout rootContainer = new LinearLayout(this);
        rootContainer.setLayoutParams(params);
        rootContainer.setOrientation(LinearLayout.VERTICAL);


		FrameLayout flRoot = new FrameLayout(this);
        flRoot.setLayoutParams(new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
		// This id is the one getContainerId returns, so fragments are placed into this frame.
		flRoot.setId(R.id.root_container_id);
		
		View topView = createTopBar(inflater);
        if (topView != null) {
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT ,
            		DensityUtil.dpToPxCompat(55));
            rootContainer.addView(topView, topParams);
            //标题的高度
        }
        
        rootContainer.addView(flRoot);
        setContentView(rootContainer);

        
        // Runs after createTopBar has set titleView. onStringResult does nothing if titleView is
        // null.
        onStringResult(getPageTitle());
        // If createDelegate returns a new object on each call, this kept instance differs from the
        // one createFragment hands out.
        contentFragment = createDelegate();
    }

    /**
     * 子类提供标题下方的内容Fragment.
     */
    public abstract BaseFragment createDelegate();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentFragment != null) {
            // Activity results arrive at the activity, so they are passed on to the content
            // fragment.
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStringResult(String string) {
        // titleView is null when an overriding createTopBar does not set it.
        if (titleView != null) {
            titleView.setText(string);
        }
    }
}
