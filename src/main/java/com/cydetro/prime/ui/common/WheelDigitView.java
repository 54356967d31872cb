/*
 * A TextSwitcher used as one cell of a wheel display: it builds its own child TextViews from
 * styled attributes and swaps text with enter and exit animations. The constructor reads the
 * auto3d attributes first, because init then calls setFactory, which makes the switcher create its
 * two children through makeView right away with those values. Callers run applyAnimations before
 * setText so that the change animates. The setNextView methods style the hidden child that the
 * next text change brings in.
 */
package com.cydetro.prime.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cydetro.prime.R;

/**
 * single wheel item that switches its text with in/out animations
 */
public class WheelDigitView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private float textScale = 1.0f;
    private int textColor = android.R.color.black;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;

    private Animation inAnimation = null;
    private Animation outAnimation = null;
    private TextView textView = null;

    private final Context context;
    private final AttributeSet attributes;

    public WheelDigitView(Context context, AttributeSet attributes) {
        super(context, attributes);

        this.context = context;
        this.attributes = attributes;

        TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.auto3d);
        textScale = array.getFloat(R.styleable.auto3d_textScale, 1.0f);
        // Defaults to Color.BLACK when the attribute is missing.
        textColor = array.getColor(R.styleable.auto3d_textColor, Color.BLACK);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        paddingLeft = (int) array.getDimension(R.styleable.auto3d_paddingLeft, 0);
        paddingTop = (int) array.getDimension(R.styleable.auto3d_paddingTop, 0);
        paddingRight = (int) array.getDimension(R.styleable.auto3d_paddingRight, 0);
        paddingBottom = (int) array.getDimension(R.styleable.auto3d_paddingBottom, 0);

        array.recycle();

        init();
    }

    /**
     * init view factory and animations
     */
    private void init() {
        // ViewSwitcher.setFactory calls makeView twice, so textView ends up holding the second
        // child and getPaint reads that child's paint.
        setFactory(this);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_enter);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_exit);
    }

    @Override
    public View makeView() {
        // Full width, height from the wheelMarguee_height dimension, and centred vertically inside
        // the switcher's frame.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.wheelMarguee_height));
        layout.gravity = Gravity.CENTER_VERTICAL;
        // The cell's own attribute set is passed on, so XML text attributes given to the wheel
        // also style each child.
        textView = new TextView(context, attributes);
        textView.setTextScaleX(textScale);
        textView.setTextColor(textColor);
        textView.setSingleLine();
        textView.setLayoutParams(layout);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        return textView;
    }

    /**
     * apply wheel view in/out animation
     */
    public void applyAnimations() {
        // The reference check avoids setting the same animation objects again on every text
        // change.
        if (getInAnimation() != inAnimation) {
            setInAnimation(inAnimation);
        }
        if (getOutAnimation() != outAnimation) {
            setOutAnimation(outAnimation);
        }
    }

    /**
     * Call this method to get the wheel text paint
     */
    public Paint getPaint() {
        return textView.getPaint();
    }

    /**
     * set wheel view animation duration
     */
    public void setAnimationDuration(long time) {
        // The same two Animation objects serve both children, so the new duration applies to the
        // next switch.
        inAnimation.setDuration(time);
        outAnimation.setDuration(time);
    }

    /**
     * set next view text color
     */
    public void setNextViewTextColor(int color) {
        // getNextView is the hidden child that the next setText fills and animates in.
        TextView view = (TextView) getNextView();
        textColor = color;
        view.setTextColor(textColor);
    }

    /**
     * set next view background
     */
    public void setNextViewBackground(int resId) {
        ((TextView) getNextView()).setBackgroundResource(resId);
    }

    /**
     * set next view background color
     */
    public void setNextViewBackgroundColor(int color) {
        ((TextView) getNextView()).setBackgroundColor(color);
    }

}
