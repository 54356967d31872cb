/*
 * Base activity that puts a shared top bar (back button, title, count text, next button) above
 * each subclass layout and gates every lifecycle hook on isSessionInvalid, re-read at each
 * callback. onCreate sets the common_top_bar layout, registers a receiver for six connection and
 * login broadcasts, finds the bar views and adds the subclass layout below the bar, then runs
 * initData. Any of those broadcasts, or a nonzero cached network state seen in onResume, reaches
 * onBroadcastAction, which finishes the activity unless overridden. The bar setters need
 * initTopBar to have run, and the progress and dialog helpers keep at most one instance each.
 */
package com.cydetro.prime.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.ProgressDialogFragment;
import com.cydetro.prime.ui.common.ViewScaler;
import com.cydetro.prime.util.AppSetup;

import sgt.utils.website.Website;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * <Activity 基类>
 * 包括顶部栏：返回|标题|提交，按照layout的顺序依次显示
 *
 * <br>====================
 */

public abstract class TopBarActivity extends FragmentActivity {

    /**
     * Assigned in initTopBar; every title and button setter below dereferences these, so they must
     * only be called after onCreate has run with a valid session.
     */
    private TextView titleText = null;
    private TextView countText = null;
    private CustomButton backButton = null;
    private CustomButton nextButton = null;
    private ProgressDialogFragment progressFragment = null;
    private CommonDialog dialog = null;

    // 是否注册广播接收者
    private boolean receiverRegistered = false;

    /**
     * Forwards the action to onBroadcastAction, whose default here finishes the activity.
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
        // An invalid session leaves no layout, no receiver and null top bar views; onResume then
        // finishes the activity.
        if (isSessionInvalid())
            return;

        // Goes through the overridden setContentView(int), so the bar layout is scaled before
        // initTopBar adds the content below it.
        setContentView(R.layout.common_top_bar);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        registerActionReceiver();
        // initTopBar must follow setContentView because it finds the bar views in that layout, and
        // initData comes after it so subclasses can use both the bar and their content.
        initTopBar();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSessionInvalid()) {
            finishActivity();
            return;
        }

        // The subclass onResumed runs before the network check, so it can run just before the
        // activity finishes.
        onResumed();

        // 连接状态非0时，按断线广播处理
        if (ModelHelper.getInt(GlobalModel.CacheSettings.networkState) != 0)
            onBroadcastAction(AppSetup.BroadcastActions.connectionClosed);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isSessionInvalid())
            return;

        onStarted();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isSessionInvalid())
            return;

        onRestarted();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isSessionInvalid())
            return;

        onPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isSessionInvalid())
            return;

        onStopped();
    }

    @Override
    protected void onDestroy() {
        // If the session became invalid before destruction, this whole block is skipped, including
        // unregistering the receiver and dismissing the progress fragment and dialog.
        if (!isSessionInvalid()) {
            if (receiverRegistered)
            {
                receiverRegistered = false;
                unregisterReceiver(receiver);
            }

            dismissProgress();
            dismissDialog();

            onDestroyed();
        }
        super.onDestroy();
    }

    //=================================================================================
    // 重写setContentView，按布局比例缩放视图
    //=================================================================================

    @Override
    public void setContentView(int layoutResID) {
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
        ViewScaler.scaleLayoutParams(params, AppSetup.getLayoutScale());
        super.setContentView(view, params);
    }

    //=================================================================================
    // 重写onSaveInstanceState，规避bug 19917
    //=================================================================================

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts one constant string entry into outState before the superclass writes its own state,
        // so the bundle always holds at least that key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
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
    protected void onRestarted() {}
    protected void onStopped() {}

    //=================================================================================
    // sgt.utils.website.Website
    //=================================================================================

    /**
     * 校验当前登录状态是否无效
     */
    protected boolean isSessionInvalid() {
        // Read fresh on every call, so the lifecycle gate follows login changes made while the
        // activity is alive.
        return !ModelHelper.isLoggedIn() || Website.getInstance() == null;
    }

    //=================================================================================
    // BroadcastReceiver
    //=================================================================================

    /**
     * 注册广播接收者，用于处理断线、异地登录等情况
     */
    protected void registerActionReceiver() {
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
     * 处理广播action，执行退出操作，子类如有需要可重写
     * @param action 收到的action
     */
    protected void onBroadcastAction(String action) {
        // Any of the six registered actions, and the network check in onResume, close the activity
        // by default.
        finish();
    }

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
    // Top Bar
    //=================================================================================

    private void initTopBar()
    {
        titleText = (TextView) findViewById(R.id.topbar_tv_title);
        countText = (TextView) findViewById(R.id.topbar_tv_count);
        backButton = (CustomButton) findViewById(R.id.topbar_btn_back);
        nextButton = (CustomButton) findViewById(R.id.topbar_btn_next);

        // The same scale is used for the top margin and for the content view, so the offset
        // matches the scaled bar height.
        double scale = AppSetup.getLayoutScale();

        // 内容布局置于顶部栏下方
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, (int) (getResources().getDimension(R.dimen.top_bar_height) * scale), 0, 0);
            View view = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
            // Scaled here explicitly because addContentView is not one of the overridden methods
            // that scale views.
            ViewScaler.scaleView(view, scale);
            addContentView(view, params);
        }
        else
        {
            // On older versions the content is wrapped in a RelativeLayout, and the margin sits on
            // the inner view's params instead of on the view added to the window.
            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, (int) (getResources().getDimension(R.dimen.top_bar_height) * scale), 0, 0);
            View view = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
            ViewScaler.scaleView(view, scale);
            layout.addView(view, params);
            addContentView(layout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置标题
     * @param title 标题文本
     */
    public void setTitleText(String title)
    {
        // Sets the title width to 0, centers the text and hides countText before setting the
        // title; setTitleRes repeats the same steps.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleText.getLayoutParams();
        params.width = 0;
        titleText.setLayoutParams(params);
        titleText.setGravity(Gravity.CENTER);
        countText.setVisibility(View.GONE);

        titleText.setText(title);
    }

    /**
     * 在末尾追加标题
     * @param text 字符串
     */
    public void appendTitleText(String text)
    {
        // Only appends text; unlike setTitleText it leaves the layout, gravity and countText as
        // they are.
        titleText.append(text);
    }

    /**
     * 设置标题
     * @param textId 标题文本资源
     */
    public void setTitleRes(int textId)
    {
        // Same layout steps as setTitleText, then the text comes from a resource id.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleText.getLayoutParams();
        params.width = 0;
        titleText.setLayoutParams(params);
        titleText.setGravity(Gravity.CENTER);
        countText.setVisibility(View.GONE);

        titleText.setText(textId);
    }

    /**
     * 设置返回按钮标题
     * @param textId 标题文本资源
     */
    public void setBackTextRes(int textId)
    {
        backButton.setText(textId);
    }

    /**
     * 设置返回按钮标题
     * @param title 标题文本
     */
    public void setBackText(String title)
    {
        backButton.setText(title);
    }

    /**
     * 设置返回按钮背景
     * @param resId 背景资源
     */
    public void setBackIcon(int resId)
    {
        // Only the standard back selector gets the left padding from top_bar_back_padding_left;
        // any other background resets the padding to zero on all sides.
        if (resId == R.drawable.common_selector_top_btn_back)
            backButton.setPadding((int) getResources().getDimension(R.dimen.top_bar_back_padding_left) , 0, 0, 0);
        else
            backButton.setPadding(0, 0, 0, 0);
        backButton.setBackgroundResource(resId);
    }

    /**
     * 返回按钮单击监听
     * @param listener 单击监听
     */
    public void setBackClickListener(View.OnClickListener listener)
    {
        backButton.setOnClickListener(listener);
    }

    /**
     * 设置后退按钮是否显示
     * @param visible 是否显示
     */
    public void setBackVisible(boolean visible)
    {
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift when it
        // hides.
        if (!visible)
            backButton.setVisibility(View.INVISIBLE);
        else
            backButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置下一步按钮字体颜色
     * @param color 字体颜色
     */
    public void setNextTextColor(int color)
    {
        nextButton.setTextColor(color);
    }

    /**
     * 设置下一步按钮标题
     * @param textId 标题文本资源
     */
    public void setNextTextRes(int textId)
    {
        nextButton.setText(textId);
    }

    /**
     * 设置下一步按钮标题
     * @param title 标题文本
     */
    public void setNextText(String title)
    {
        nextButton.setText(title);
    }

    /**
     * 设置下一步按钮背景
     * @param resId 背景资源
     */
    public void setNextIcon(int resId)
    {
        nextButton.setBackgroundResource(resId);
    }

    /**
     * 下一步按钮单击监听
     * @param listener 单击监听
     */
    public void setNextClickListener(View.OnClickListener listener)
    {
        nextButton.setOnClickListener(listener);
    }

    /**
     * 设置下一步按钮是否显示
     * @param visible 是否显示
     */
    public void setNextVisible(boolean visible)
    {
        // Hidden the same way as the back button, keeping its space in the bar.
        if (!visible)
            nextButton.setVisibility(View.INVISIBLE);
        else
            nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置下一步按钮是否可用
     * @param enabled 是否可用
     */
    public void setNextEnabled(boolean enabled)
    {
        // A disabled button stays visible but no longer reacts to clicks.
        nextButton.setEnabled(enabled);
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
        // At most one progress fragment: later calls only update the message and ignore the
        // listener, so showProgress("A") then showProgress("B") shows B in the same fragment.
        if (progressFragment == null)
        {
            progressFragment = ProgressDialogFragment.newInstance(hint, AppSetup.getLayoutScale(), listener);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(progressFragment, "progressFragment");
            // Allowing state loss lets this commit go through even after onSaveInstanceState has
            // run.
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
            // Clearing the field lets the next showProgressDialog add a new fragment.
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }
    }

    /**
     * 校验是否显示对话框
     * @return 是否存在对话框
     */
    protected boolean isDialogShowing() {
        // Reports only that a dialog is tracked, not whether it is actually on screen; the field
        // is cleared only by dismissDialog.
        return dialog != null;
    }

    /**
     * 创建对话框
     * @param context context
     * @param style 对话框样式
     * @return 新建的对话框
     */
    protected CommonDialog createDialog(Context context, CommonDialog.Style style)
    {
        // The previous dialog is dismissed first, so only the newest one stays tracked and is the
        // one dismissed in onDestroy.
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
