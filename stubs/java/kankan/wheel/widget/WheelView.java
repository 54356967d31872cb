// Stand-in for the android-wheel widget kankan.wheel.widget.WheelView (not served): a vertical
// wheel that draws its adapter's item views centred on the current item, with a highlight over
// that item and shadows at the edges. Dragging moves the current item item by item, a fling keeps
// it turning, and the wheel then settles on the nearest item. Every change of the current item
// (by touch or by setCurrentItem) is told to the OnWheelChangedListeners as (old, new).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int SETTLE_DURATION = 400;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private Drawable centerDrawable;
    private boolean drawShadows = true;
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** The rows drawn: items firstItem.. in a vertical layout of its own, never attached. */
    private final LinearLayout itemsLayout;
    private final List<View> recycledRows = new ArrayList<View>();
    private int firstItem = 0;
    private boolean rowsValid = false;
    private int rowsWidth = -1;
    private int itemHeight = 0;

    /** How far (px) the rows are moved down from the current item's centred place. */
    private int scrollingOffset = 0;
    private final Scroller scroller;
    /** The scroller drives a fling (moving item by item) rather than the settling of the offset. */
    private boolean flinging = false;
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // The android-wheel widget takes its centre highlight from a drawable resource of its own
        // library. This stub draws a translucent box with a thin border instead, and its two
        // shadows fade from colours of their own, unlike the library's.
        GradientDrawable highlight = new GradientDrawable();
        highlight.setColor(0x22000000);
        highlight.setStroke(dp(1), 0x66000000);
        centerDrawable = highlight;
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xCC111111, 0x00111111});
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xCC111111, 0x00111111});
    }

    /**
     * Unlike the android-wheel widget, this stub does not watch the adapter for data changes. The
     * widget registers a data set observer on the adapter and rebuilds its items when the data
     * changes; here only a new setViewAdapter call rebuilds the rows.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        itemsLayout.removeAllViews();
        recycledRows.clear();
        rowsValid = false;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to item index (ignored out of range); animated, the rows glide to it. */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= itemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        if (animated && itemHeight > 0) {
            // The rows start where the old item was shown, at most just past the visible rows.
            int reach = visibleItems / 2 + 1;
            int distance = Math.max(-reach, Math.min(reach, index - old));
            scrollingOffset += distance * itemHeight;
            startSettling();
        } else {
            stopScrolling();
        }
        invalidate();
        notifyChanged(old, index);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rowsValid = false;
        requestLayout();
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** The drawable over the current item. */
    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getDrawable(resource);
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /**
     * This stub has only changing listeners. The android-wheel widget also takes scrolling
     * listeners, told when a scroll starts and ends, and clicking listeners, told which item was
     * tapped.
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** Stops a fling or a settling and shows the current item centred. */
    public void stopScrolling() {
        scroller.forceFinished(true);
        flinging = false;
        scrollingOffset = 0;
        invalidate();
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // ------- rows ------- //

    /** Makes the rows for the items that can show now, and lays them out at the given width. */
    private void updateRows(int width) {
        if (buildRows() || width != rowsWidth) {
            layoutRows(width);
        }
    }

    /** Returns true when the rows were made anew. */
    private boolean buildRows() {
        int reach = visibleItems / 2 + 1;
        int extra = itemHeight > 0 ? (Math.abs(scrollingOffset) + itemHeight - 1) / itemHeight : 0;
        int first = currentItem - reach - (scrollingOffset > 0 ? extra : 0);
        int last = currentItem + reach + (scrollingOffset < 0 ? extra : 0);
        boolean changed = !rowsValid || first != firstItem || itemsLayout.getChildCount() != last - first + 1;
        if (changed) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View row = itemsLayout.getChildAt(i);
                if (!(row instanceof EmptyRow)) {
                    recycledRows.add(row);
                }
            }
            itemsLayout.removeAllViews();
            int count = itemsCount();
            for (int index = first; index <= last; index++) {
                View row = null;
                if (index >= 0 && index < count) {
                    View convertView = recycledRows.isEmpty() ? null : recycledRows.remove(recycledRows.size() - 1);
                    row = viewAdapter.getItem(index, convertView, itemsLayout);
                }
                if (row == null) {
                    // Slots before the first item or after the last get a blank view of this
                    // stub's own. The android-wheel widget asks the adapter's getEmptyItem for
                    // them, so an adapter's empty view is never shown here.
                    row = new EmptyRow(getContext());
                }
                if (row.getLayoutParams() == null) {
                    row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                itemsLayout.addView(row);
            }
            firstItem = first;
            rowsValid = true;
        }
        return changed;
    }

    /** All rows get the height of the tallest item, so that item i sits at i * itemHeight. */
    private void layoutRows(int width) {
        rowsWidth = width;
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View row = itemsLayout.getChildAt(i);
            if (row instanceof EmptyRow) {
                continue;
            }
            ViewGroup.LayoutParams params = row.getLayoutParams();
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            row.measure(widthSpec, heightSpec);
            height = Math.max(height, row.getMeasuredHeight());
        }
        if (height > 0) {
            itemHeight = height;
        } else if (itemHeight == 0) {
            itemHeight = dp(DEFAULT_ITEM_HEIGHT_DP);
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            ViewGroup.LayoutParams params = itemsLayout.getChildAt(i).getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = itemHeight;
        }
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // The rows' own width; they are laid out again below at the width chosen.
            buildRows();
            rowsWidth = -1;
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(itemsLayout.getMeasuredWidth() + horizontalPadding, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        updateRows(width - horizontalPadding);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = Math.max(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int centerY = (top + bottom) / 2;

        if (itemsCount() > 0) {
            updateRows(right - left);
            int rowsTop = centerY - itemHeight / 2 - (currentItem - firstItem) * itemHeight + scrollingOffset;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            canvas.translate(left, rowsTop);
            itemsLayout.draw(canvas);
            canvas.restore();
        }

        if (centerDrawable != null && itemHeight > 0) {
            // Here the highlight is exactly one item high. The android-wheel widget makes it 1.2
            // times the item height, centred the same way.
            centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
            centerDrawable.draw(canvas);
        }
        if (drawShadows && itemHeight > 0) {
            int shadowHeight = itemHeight * 3 / 2;
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    // ------- scrolling ------- //

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    lastTouchY += delta;
                    scrollRows(delta);
                }
                break;
            // A tap without a drag only settles the rows here. The android-wheel widget would also
            // tell its clicking listeners which item lies under the tap.
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    flinging = true;
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    startSettling();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                startSettling();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Moves the rows by delta px; the current item becomes the one nearest the centre. Returns
     * false when the first or last item stops the rows.
     */
    private boolean scrollRows(int delta) {
        // The rows always stop half an item past the first and last item. The android-wheel widget
        // can also be set cyclic, so that it wraps from the last item to the first; this stub
        // offers no such mode.
        int count = itemsCount();
        if (count == 0 || itemHeight == 0) {
            return false;
        }
        int old = currentItem;
        int item = currentItem;
        int half = itemHeight / 2;
        boolean moved = true;
        scrollingOffset += delta;
        while (scrollingOffset > half && item > 0) {
            item--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -half && item < count - 1) {
            item++;
            scrollingOffset += itemHeight;
        }
        if (scrollingOffset > half) {
            scrollingOffset = half;
            moved = false;
        } else if (scrollingOffset < -half) {
            scrollingOffset = -half;
            moved = false;
        }
        invalidate();
        if (item != old) {
            currentItem = item;
            notifyChanged(old, item);
        }
        return moved;
    }

    /** Glides the rows back so that the current item is centred. */
    private void startSettling() {
        flinging = false;
        scroller.forceFinished(true);
        if (scrollingOffset != 0) {
            scroller.startScroll(0, scrollingOffset, 0, -scrollingOffset, SETTLE_DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            if (flinging) {
                startSettling();
            }
            return;
        }
        int y = scroller.getCurrY();
        if (flinging) {
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0 && !scrollRows(delta)) {
                scroller.forceFinished(true);
            }
        } else {
            scrollingOffset = y;
        }
        postInvalidateOnAnimation();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** A row where there is no item (before the first or after the last). */
    private static class EmptyRow extends View {
        EmptyRow(Context context) {
            super(context);
        }
    }
}
