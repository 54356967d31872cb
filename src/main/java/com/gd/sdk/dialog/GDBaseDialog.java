/*
 * Wraps an Android Dialog whose content a subclass supplies. The constructor builds a dialog that
 * cannot be cancelled, takes the content view from onCreateView, lets setSize adjust the size,
 * then calls onCreate. show and cancel switch visibility.
 */
package com.gd.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gd.sdk.util.ResLoader;
import com.gd.sdk.util.ViewFinder;

public abstract class GDBaseDialog {
    private Dialog dialog;
    public View view;
    public Activity activity;

    /**
     * onCreateView, setSize and onCreate run inside this constructor, before a subclass's own
     * field initializers, so they must not rely on subclass fields.
     */
    public GDBaseDialog(Activity activity) {
        this.activity = activity;
        initView();
        init();
        onCreate();
    }

    /**
     * 建構式初始化
     */
    private void init() {
    }

    /**
     * 初始化View，執行onCreateView()
     */
    private void initView() {
        dialog = new Dialog(activity, ResLoader.getStyle(activity, "gd_tips_style"));
        dialog.setCanceledOnTouchOutside(false);
        view = onCreateView();
        dialog.setContentView(view);
        dialog.setCancelable(false);
        ViewFinder.init(this,view);
        setSize(dialog);
    }

    /**
     * 提供Override
     */
    public void setSize(Dialog dialog){
    }

    public View getView() {
        return view;
    }

    /**
     * create時執行
     */
    public abstract void onCreate();

    /**
     * view回傳
     */
    public abstract View onCreateView();

    /**
     * 顯示dialog
     */
    public void show() {
        if (!dialog.isShowing()) {
            // isShowing is checked now, but the dialog is actually shown later, on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }

    }

    /**
     * 取消dialog
     */
    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();

        }
    }

    // 主執行緒Handler
    private Handler handler = new Handler(Looper.getMainLooper());
}
