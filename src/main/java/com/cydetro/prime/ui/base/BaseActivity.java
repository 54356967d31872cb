/*
 * Base activity that gates its whole lifecycle on login. onCreate compares ModelHelper.isLoggedIn
 * with isLoginRequired, and when a required login is missing it sets sessionInvalid and skips
 * layout, receiver and initData. From then on every lifecycle callback skips its subclass hook,
 * and onResume finishes the activity. For a valid session, layouts passed to any setContentView
 * overload are scaled by AppSetup.getLayoutScale, and a receiver forwards six connection and login
 * broadcasts to onBroadcastAction. Fields hold a single progress fragment and a single dialog, so
 * repeated calls reuse or replace them.
 */
package com.cydetro.prime.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.ProgressDialogFragment;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import sgt.utils.website.Website;
import sgt.utils.website.model.ModelHelper;

/**
 * <Activity 基类>
 * 只包含基础功能，不含顶部bar
 *
 * <br>====================
 */

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Holds the one progress fragment added by showProgressDialog; null means none, and
     * dismissProgress resets it to null so the next call adds a fresh fragment.
     */
    private ProgressDialogFragment progressFragment = null;
    /**
     * The dialog from the latest createDialog; createDialog and dismissDialog keep at most one
     * tracked, and onDestroy dismisses it even when the session was invalid.
     */
    private CommonDialog dialog = null;

    /**
     * Set only in onCreate, when login is required but absent; once true, every lifecycle override
     * below skips its subclass hook.
     */
    protected boolean sessionInvalid = false;

    // 是否注册广播接收者
    private boolean receiverRegistered = false;

    /**
     * Passes each received action string to onBroadcastAction, which does nothing here unless a
     * subclass overrides it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            onBroadcastAction(action);
        }
    };

    //=================================================================================
    // Activity
    //=================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves no content view, no registered receiver and no initData; onResume
        // then finishes the activity.
        if (!ModelHelper.isLoggedIn() && isLoginRequired())
        {
            sessionInvalid = true;
            return;
        }

        // The content view is set before initData so subclasses can look up their views there.
        setContentView(getLayoutId());
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        registerActionReceiver();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionInvalid) {
            // finishActivity calls finish by default; a subclass may override it to leave in
            // another way.
            finishActivity();
            return;
        }

        onResumed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sessionInvalid)
            return;

        onStarted();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sessionInvalid)
            return;

        onRestarted();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sessionInvalid)
            return;

        onPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sessionInvalid)
            return;

        onStopped();
    }

    @Override
    protected void onDestroy() {
        // The receiver is only registered for a valid session, so unregistering is skipped
        // otherwise; the flag is cleared before unregistering so a second pass does nothing.
        if (!sessionInvalid) {
            if (receiverRegistered)
            {
                receiverRegistered = false;
                unregisterReceiver(receiver);
            }

            onDestroyed();
        }
        // Runs in both cases, because a dialog can be created whatever the session flag is.
        dismissDialog();
        super.onDestroy();
    }

    //=================================================================================
    // 子类接口
    //=================================================================================

    protected abstract int getLayoutId();
    /**
     * Returning false lets the activity open without a login, and sessionInvalid then stays false.
     */
    protected boolean isLoginRequired() {
        return true; // 默认必须登录
    }

    protected void initData() {}

    protected void onResumed() {}
    protected void onPaused() {}
    protected void onDestroyed() {}

    protected void onStarted() {}
    protected void onRestarted() {}
    protected void onStopped() {}

    /**
     * 校验当前登录状态是否无效
     */
    protected boolean isSessionInvalid() {
        // Unlike sessionInvalid, this re-reads the login state and the Website instance on each
        // call; the lifecycle methods in this class use the flag instead.
        return !ModelHelper.isLoggedIn() || Website.getInstance() == null;
    }

    //=================================================================================
    // 重写setContentView，按布局比例缩放视图
    //=================================================================================

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and routes through setContentView(View), so layouts given by
        // resource id are scaled too.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
        // Explicit layout params are scaled along with the view, so the size given by the caller
        // matches the scaled content.
        ViewScaler.scaleLayoutParams(params, AppSetup.getLayoutScale());
        super.setContentView(view, params);
    }

    //=================================================================================
    // BroadcastReceiver
    //=================================================================================

    /**
     * 注册广播接收者，用于处理断线、异地登录等情况
     */
    protected void registerActionReceiver() {
        // The flag keeps a second call from registering the same receiver again.
        if (!receiverRegistered)
        {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppSetup.BroadcastActions.connectionClosed);
            filter.addAction(AppSetup.BroadcastActions.connectionError);
            filter.addAction(AppSetup.BroadcastActions.loggedOut);
            filter.addAction(AppSetup.BroadcastActions.forceKick);
            filter.addAction(AppSetup.BroadcastActions.otherDeviceLogin);
            filter.addAction(AppSetup.BroadcastActions.serverMaintain);
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 处理广播action，默认不处理，子类如有需要可重写
     * @param action 收到的action
     */
    protected void onBroadcastAction(String action) {}

    //=================================================================================
    // Activity 通用操作
    //=================================================================================

    /**
     * 执行finish，用于登录状态无效时退出
     */
    protected void finishActivity() {
        finish();
    }

    //=================================================================================
    // Progress & Dialog
    //=================================================================================

    /**
     * 创建进度对话框
     * @param hint 提示文本
     */
    public void showProgress(String hint)
    {
        showProgressDialog(hint, null);
    }

    /**
     * 创建进度对话框
     */
    public void showProgress()
    {
        showProgressDialog(null, null);
    }

    /**
     * 创建进度对话框
     * @param hint 提示文本
     * @param listener 显示监听
     */
    public void showProgressDialog(String hint, DialogInterface.OnShowListener listener)
    {
        // Only one progress fragment exists at a time: a later call just updates its message and
        // ignores the listener, so showProgress("A") then showProgress("B") leaves one fragment
        // showing B.
        if (progressFragment == null)
        {
            progressFragment = ProgressDialogFragment.newInstance(hint, AppSetup.getLayoutScale(), listener);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(progressFragment, "progressFragment");
            // Allowing state loss lets the fragment be added even after the activity has saved its
            // state.
            transaction.commitAllowingStateLoss();
        }
        else
        {
            progressFragment.setMessage(hint);
        }
    }

    /**
     * 隐藏进度对话框
     */
    public void dismissProgress() {
        if (progressFragment != null)
        {
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }
    }

    /**
     * 创建对话框
     * @param context context
     * @param style 对话框样式
     * @return 新建的对话框
     */
    protected CommonDialog createDialog(Context context, CommonDialog.Style style)
    {
        // Any previous dialog is dismissed first, so only the newest one stays tracked; the caller
        // receives it and configures it.
        dismissDialog();
        dialog = new CommonDialog(context, style, AppSetup.getLayoutScale());
        return dialog;
    }

    /**
     * 隐藏对话框
     */
    public void dismissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }
}
