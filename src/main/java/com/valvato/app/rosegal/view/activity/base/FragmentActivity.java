/*
 * Gives subclasses a bare FrameLayout as their content view, created in init. Its id,
 * root_container_id, is what getContainerId returns, so fragments go into that frame. getLayoutId
 * returns 0 because no XML layout is inflated.
 */
package com.valvato.app.rosegal.view.activity.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.valvato.app.rosegal.R;

/**
 * 以单个FrameLayout作为根容器的activity
 */
public abstract class FragmentActivity extends BaseActivity {

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        FrameLayout flRoot = new FrameLayout(this);
        setContentView(flRoot);
        // The id is set right after setContentView, and must be in place before any fragment
        // transaction targets the container.
        flRoot.setId(R.id.root_container_id);
    }
    
    /**
     * 便于Fragment的切换.
     */
    @Override
    public int getContainerId() {
        return R.id.root_container_id;
    }
    
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }
}
