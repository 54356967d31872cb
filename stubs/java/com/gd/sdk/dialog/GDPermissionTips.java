// Stand-in for the sign-in SDK's permission tips dialog (com.gd.sdk.dialog); the SDK is private.
// It lists the permissions about to be asked for; its button goes on to the system's request.
package com.gd.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gd.sdk.sp.GDPermissionSharedPreferences;

import java.util.List;

public class GDPermissionTips extends GDBaseDialog {
    public interface onClickListener {
        void onNext();
    }

    // Set in onCreateView, which GDBaseDialog's constructor calls: these fields take no initialiser.
    private TextView textView;
    private onClickListener listener;

    public GDPermissionTips(Activity activity) {
        super(activity);
    }

    @Override
    public View onCreateView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        textView = new TextView(activity);
        layout.addView(textView);
        Button next = new Button(activity);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                new GDPermissionSharedPreferences(GDPermissionTips.this.activity).setShowPermissonTips(true);
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        layout.addView(next);
        return layout;
    }

    @Override
    public void onCreate() {
    }

    public GDPermissionTips setText(List<String> permissions) {
        StringBuilder text = new StringBuilder("The app will ask for these permissions:");
        for (String permission : permissions) {
            text.append('\n').append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        textView.setText(text);
        return this;
    }

    public GDPermissionTips setOnClickListener(onClickListener listener) {
        this.listener = listener;
        return this;
    }
}
