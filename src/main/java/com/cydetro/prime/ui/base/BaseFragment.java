/*
 * Base fragment that inflates the layout from getLayoutId, scales it by AppSetup.getLayoutScale,
 * and calls each subclass lifecycle hook only while isSessionInvalid is false. The check is run
 * again at every callback, so a session lost while the fragment is alive stops the remaining
 * hooks, including onDestroyed.
 */
package com.cydetro.prime.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import sgt.utils.website.Website;
import sgt.utils.website.model.ModelHelper;

/**
 * <Fragment 基类>
 *
 * <br>====================
 */

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching to it, and scaled whether or not the
        // session is valid.
        View view = inflater.inflate(getLayoutId(), container, false);
        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an invalid session initData is skipped, but onCreateView still builds the view.
        if (isSessionInvalid())
            return;

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSessionInvalid())
            return;

        onResumed();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isSessionInvalid())
            return;

        onStarted();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isSessionInvalid())
            return;

        onPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isSessionInvalid())
            return;

        onStopped();
    }

    @Override
    public void onDestroy() {
        // Skipped if the session became invalid meanwhile, so cleanup placed in onDestroyed cannot
        // count on running.
        if (!isSessionInvalid()) {
            onDestroyed();
        }
        super.onDestroy();
    }

    //=================================================================================
    // 子类接口
    //=================================================================================
    protected abstract int getLayoutId();

    protected void initData() {}

    protected void onResumed() {}
    protected void onPaused() {}
    protected void onDestroyed() {}

    protected void onStarted() {}
    protected void onStopped() {}

    //=================================================================================
    // sgt.utils.website.Website
    //=================================================================================

    /**
     * 校验当前登录状态是否无效
     */
    protected boolean isSessionInvalid() {
        // True when no login is recorded or when no Website instance exists.
        return !ModelHelper.isLoggedIn() || Website.getInstance() == null;
    }

    /**
     * 供子类重写，默认不处理
     */
    public void onRefresh() {}

    public void onRetry() {}

}
