/*
 * Relative layout that reports each size change to one optional listener, after the superclass has
 * recorded the new size.
 */
package com.cydetro.prime.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Custom relative layout that notifies a listener when its size changes.
 */
public class ResizeLayout extends RelativeLayout
{
    public static interface OnResizeListener
    {
        void onResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener resizeListener = null;

    public ResizeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener l)
    {
        resizeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // With no listener set, size changes are handled only by the superclass.
        if (resizeListener != null)
        {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }
}
