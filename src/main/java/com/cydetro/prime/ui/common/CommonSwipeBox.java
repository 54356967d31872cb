/*
 * Runs as an activity that shows a text line, up to two option buttons and a cancel button, all
 * set up from extras of the starting intent, and reports the choice back as its result. onCreate
 * inflates and scales the layout. initViews then reads the extras, hides any part whose text is
 * missing, and wires the buttons and the backdrop to one click handler. That handler copies the
 * incoming extras into the result intent, adds which option was pressed, sets the result code and
 * finishes.
 */
package com.cydetro.prime.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.util.AppSetup;
import sgt.utils.device.RemoteLogger;
import sgt.utils.device.TranslucentUtil;
import sgt.utils.device.UiUtils;

public class CommonSwipeBox extends Activity {
    private RelativeLayout layout;
    private CustomButton cancelButton;
    private CustomButton firstButton, secondButton;
    private TextView textView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When UiUtils.isFastClick reports true the press is ignored, and neither a result nor
            // finish happens.
            if (UiUtils.isFastClick()) {
                return;
            } else {
                // The result carries all extras the caller passed in. Option buttons add
                // onButtonClick as 1 or 2 with RESULT_OK; cancel and a tap on the dark backdrop
                // return RESULT_CANCELED without it.
                Intent i = new Intent();
                i.putExtras(getIntent().getExtras());
                int id = view.getId();
                if (id == R.id.swipeBox_btn_01) {
                    i.putExtra("onButtonClick", 1);
                    setResult(RESULT_OK, i);
                } else if (id == R.id.swipeBox_btn_02) {
                    i.putExtra("onButtonClick", 2);
                    setResult(RESULT_OK, i);
                } else if (id == R.id.swipeBox_btn_cancel) {
                    setResult(RESULT_CANCELED, i);
                } else if (id == R.id.swipeBox_rl_layout) {// 點黑色處
                    setResult(RESULT_CANCELED, i);
                }
                // finish runs for every press that gets past the fast-click check, including one
                // from a view whose id matches no branch.
                finish();
            }

        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // The inflated root is scaled by the app-wide layout scale before it is set.
        View root = View.inflate(this, layoutResID, null);
        ViewScaler.scaleView(root, AppSetup.getLayoutScale());
        setContentView(root);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The view and its layout params are both scaled by the same layout scale.
        ViewScaler.scaleView(view, AppSetup.getLayoutScale());
        ViewScaler.scaleLayoutParams(params, AppSetup.getLayoutScale());
        super.setContentView(view, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, and only on API level 26 when the activity is translucent or
        // floating; only then is TranslucentUtil.fixOrientation called.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (TranslucentUtil.isTranslucentOrFloating(this)) {
                TranslucentUtil.fixOrientation(this);
                RemoteLogger.debug("api 26 全屏橫豎切換 crash");
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_swipe_box);

        // 音量鍵控制媒體音量
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initViews();
    }

    private void initViews() {
        layout = (RelativeLayout) findViewById(R.id.swipeBox_rl_layout);
        cancelButton = (CustomButton) findViewById(R.id.swipeBox_btn_cancel);
        firstButton = (CustomButton) findViewById(R.id.swipeBox_btn_01);
        secondButton = (CustomButton) findViewById(R.id.swipeBox_btn_02);
        textView = (TextView) findViewById(R.id.swipeBox_tv_01);
        layout.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        cancelButton.setText(R.string.swipeBox_btn_cancel);

        // A null or empty text extra hides its view with GONE instead of showing a blank. The
        // button label extras below follow the same rule.
        String text = getIntent().getStringExtra("text");
        if (text != null && text.length() > 0)
            textView.setText(text);
        else
            textView.setVisibility(View.GONE);

        String first_btn = getIntent().getStringExtra("first_btn");
        if (first_btn != null && first_btn.length() > 0)
            firstButton.setText(first_btn);
        else
            firstButton.setVisibility(View.GONE);
        // -1 means no background extra was given, so the layout's own background stays.
        int first_btn_bg = getIntent().getIntExtra("first_btn_bg", -1);
        if (first_btn_bg != -1)
            firstButton.setBackgroundResource(first_btn_bg);
        // Color extras are color resource ids resolved through getResources; when absent, the text
        // uses c1_white_01.
        int first_btn_color = getIntent().getIntExtra("first_btn_color", R.color.c1_white_01);
        firstButton.setTextColor(getResources().getColor(first_btn_color));

        String second_btn = getIntent().getStringExtra("second_btn");
        if (second_btn != null && second_btn.length() > 0)
            secondButton.setText(second_btn);
        else
            secondButton.setVisibility(View.GONE);
        int second_btn_bg = getIntent().getIntExtra("second_btn_bg", -1);
        if (second_btn_bg != -1)
            secondButton.setBackgroundResource(second_btn_bg);
        int second_btn_color = getIntent().getIntExtra("second_btn_color", R.color.c1_white_01);
        secondButton.setTextColor(getResources().getColor(second_btn_color));

        int cancel_btn_bg = getIntent().getIntExtra("cancel_btn_bg", -1);
        if (cancel_btn_bg != -1)
            cancelButton.setBackgroundResource(cancel_btn_bg);
        int cancel_btn_color = getIntent().getIntExtra("cancel_btn_color", R.color.c1_white_01);
        cancelButton.setTextColor(getResources().getColor(cancel_btn_color));
    }


}
