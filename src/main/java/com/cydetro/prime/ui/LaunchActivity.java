/*
 * Startup screen. It starts GDSDK, and on its success checks Google Play services; after a 500 ms
 * delay it opens MainActivity when a saved profile with a positive level exists, or
 * PreloadActivity otherwise. If Play services are not usable, the library's error dialog is shown,
 * and cancelling it closes this activity. The SDK's exit callback also closes it, and the Back key
 * is ignored throughout.
 */
package com.cydetro.prime.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.BaseActivity;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class LaunchActivity extends BaseActivity {

    private DialogType dialogType = DialogType.SHOW_RATIONALE;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();

        // Every later step runs from this listener, so nothing is launched until the SDK reports
        // success or exit.
        GDSDK.gamedreamerStart(this, true, new GamedreamerStartListener() {
            @Override
            public void onSuccess() {
                // google service 可用版本
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                int gpsServiceCheckCode = availability.isGooglePlayServicesAvailable(LaunchActivity.this);

                // Any code other than SUCCESS shows the error dialog. 2304 is the request code the
                // dialog uses for its resolution activity.
                if (gpsServiceCheckCode != ConnectionResult.SUCCESS) {
                    availability.getErrorDialog(LaunchActivity.this, gpsServiceCheckCode, 2304,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    LaunchActivity.this.finish();
                                }
                            }).show();
                } else {
                    startNextActivity();
                }
            }

            @Override
            public void onExit() {
                LaunchActivity.this.finish(); // 結束應用程式
            }
        });
    }

    // 不允許按 Back 來取消
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startNextActivity() {
        final Intent intent = new Intent();

        // Picks the destination up front; the Intent is final so the delayed runnable below can
        // use it.
        if (hasSavedSession()) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, PreloadActivity.class);
        }

        // Waits 500 ms on the main looper, then starts the next screen, finishes this one and
        // applies the fade transition.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        }, 500);
    }

    private boolean hasSavedSession() {
        // && short-circuits, so the level is read only when isModelReady is true. For example, a
        // stored level of 0 gives false and leads to PreloadActivity.
        return ModelHelper.isModelReady() && ModelHelper.getInt(GlobalModel.ProfileSettings.level) > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public enum DialogType {
        SHOW_RATIONALE,
        ALWAYS_DENIED
    }
}
