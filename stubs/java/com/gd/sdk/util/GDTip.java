// Stand-in for the sign-in SDK's message dialog (com.gd.sdk.util.GDTip); the SDK is private. It
// closes only through its buttons.
package com.gd.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GDTip {
    public interface SingleListener {
        void onPositive();
    }

    public interface DoubleListener {
        void onPositive();

        void onNegative();
    }

    private final AlertDialog.Builder builder;

    public GDTip(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
    }

    public GDTip setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public GDTip setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public GDTip setOnSingleListener(String positive, final SingleListener listener) {
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositive();
            }
        });
        return this;
    }

    public GDTip setOnDoubleListener(String negative, String positive, final DoubleListener listener) {
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegative();
            }
        });
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositive();
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }
}
