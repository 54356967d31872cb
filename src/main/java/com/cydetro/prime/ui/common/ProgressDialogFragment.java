/*
 * Shows a frameless progress dialog that can't be cancelled, with a looping frame animation and a
 * message. The whole layout is resized by ViewScaler using the scale stored in the fragment
 * arguments. newInstance puts the message and scale into those arguments, and the show listener is
 * held in a field. That listener can be set before or after the dialog exists.
 */
package com.cydetro.prime.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cydetro.prime.R;

public class ProgressDialogFragment extends DialogFragment {

    private Dialog dialog = null;
    private ImageView animationView = null;
    private TextView messageView = null;
    private AnimationDrawable animation = null;
    /**
     * Kept in a field rather than the arguments bundle; it is attached in onCreateDialog, or at
     * once by setOnShowListener if the dialog already exists.
     */
    private DialogInterface.OnShowListener showListener = null;

    public static ProgressDialogFragment newInstance(String message, double scale) {
        return newInstance(message, scale, null);
    }

    public static ProgressDialogFragment newInstance(String message, double scale,
                                                     DialogInterface.OnShowListener listener) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setOnShowListener(listener);

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putDouble("scale", scale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches can't dismiss it, so code must close it.
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, R.style.progressDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Needs the arguments written by newInstance.
        double scale = getArguments().getDouble("scale");
        View view = inflater.inflate(R.layout.dialog_progress_load_anim, viewGroup, false);
        // message
        messageView = (TextView) view.findViewById(R.id.progress_tv_message);
        // animation
        animation = (AnimationDrawable) getActivity().getResources().getDrawable(R.anim.anim_processing);
        animationView = (ImageView) view.findViewById(R.id.progress_iv_animation);
        animationView.setImageDrawable(animation);
        // Loops so the animation keeps running until the fragment is destroyed.
        animation.setOneShot(false);
        animation.start();
        String message = getArguments().getString("message");
        messageView.setText(message);
        // Scales padding, layout sizes, text size and bitmap images across the inflated tree by
        // the given factor.
        ViewScaler.scaleView(view, scale);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // showListener may still be null here; a later setOnShowListener call replaces it on this
        // dialog.
        dialog.setOnShowListener(showListener);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Removes the drawable from the view before the animation reference is dropped.
        animationView.setImageDrawable(null);
        animation = null;
        super.onDestroy();
    }

    /**
     * サークル表示時、のメッセージを指定
     */
    public void setMessage(String message) {
        // Calls made before onCreateView are ignored because messageView is still null; a null
        // message leaves the current text as it is.
        if (messageView != null && message != null) {
            messageView.setText(message);
        }
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
        if (dialog != null) {
            dialog.setOnShowListener(showListener);
        }
    }
}
