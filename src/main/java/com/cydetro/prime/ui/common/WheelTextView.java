/*
 * Shows a string right-aligned across maxCount WheelDigitView cells, one char per cell, and
 * animates changes per cell. A row of empty TextViews lies under the wheel row, and updateWidths
 * sizes it from the measured chars once, the first time text is shown while initialized is false.
 * setText chooses a mode by wheelType: 0 updates only the cells whose char changed, 1 reveals the
 * new text one char every 50 ms from the right through scrollRunnable on a Handler, and 2 animates
 * every cell again. The char at position i from the right always lives in cell maxCount - i - 1.
 */
package com.cydetro.prime.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;

public class WheelTextView extends RelativeLayout {

    // max char count of WheelTextView
    private int maxCount = 0;
    // WheelTextView wheelType
    private int wheelType;
    // WheelTextView text content
    private String text = "";
    // length of WheelTextView text content
    private int textLength = 0;
    // background of each item
    private int itemBackgroundRes = -1;
    // background of the last item
    private int lastItemBackgroundRes = -1;
    // background of the left divider
    private int dividerBackgroundRes = -1;
    // true once the item widths have been updated (or no item background is set)
    private boolean initialized = false;
    // give every item the same width
    private boolean uniformWidth = false;

    private final Context context;
    private final AttributeSet attributes;
    /**
     * Index 0 is the leftmost cell; text fills from the last index leftwards.
     */
    private WheelDigitView[] wheelViews = null;
    private TextView[] textViews = null;

    // handler for the scroll animation
    private Handler handler = new Handler();
    /**
     * textLength serves as a cursor. Each run sets the cell at that position from the right and
     * posts itself again after 50 ms, and the run that finds the cursor at the end blanks the
     * cells to the left. Example: "123" with maxCount 5 sets cell 4 to '3', cell 3 to '2' and cell
     * 2 to '1', and a fourth run blanks cells 1 and 0 and then does the first-time width pass.
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (textLength == text.length()) {
                for (int i = textLength; i < maxCount; i++) {
                    wheelViews[maxCount - i - 1].applyAnimations();
                    wheelViews[maxCount - i - 1].setText("");
                }

                if (!initialized) {
                    updateWidths();
                    initialized = true;
                }
            } else {
                wheelViews[maxCount - textLength - 1].applyAnimations();
                wheelViews[maxCount - textLength - 1].setText(String.valueOf(text.charAt(text.length() - textLength - 1)));
                textLength++;

                handler.postDelayed(scrollRunnable, 50);
            }
        }
    };

    /**
     * WheelTextView construction
     */
    public WheelTextView(Context context, AttributeSet attributes) {
        super(context, attributes);

        this.context = context;
        this.attributes = attributes;
        this.wheelType = 0;

        TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.auto3d);
        // Defaults to one cell; the last-item background defaults to the ordinary item background.
        maxCount = array.getInt(R.styleable.auto3d_maxCount, 1);
        itemBackgroundRes = array.getResourceId(R.styleable.auto3d_itemBackground, -1);
        lastItemBackgroundRes = array.getResourceId(R.styleable.auto3d_lastItemBackground, itemBackgroundRes);
        dividerBackgroundRes = array.getResourceId(R.styleable.auto3d_divider, -1);
        uniformWidth = array.getBoolean(R.styleable.auto3d_uniformWidth, false);
        setPadding(
                (int) array.getDimension(R.styleable.auto3d_paddingLeft, 0),
                (int) array.getDimension(R.styleable.auto3d_paddingTop, 0),
                (int) array.getDimension(R.styleable.auto3d_paddingRight, 0),
                (int) array.getDimension(R.styleable.auto3d_paddingBottom, 0));
        array.recycle();

        buildLayout();
    }

    /**
     * build wheel layout
     */
    private void buildLayout() {
        // create full textview wheel layout
        LinearLayout textViewLayout = new LinearLayout(context);
        // Fixed ids 1 and 2 let the RelativeLayout rules below refer to the text row and the
        // divider.
        textViewLayout.setId(1);
        // create full wheel layout
        LinearLayout wheelViewLayout = new LinearLayout(context);

        textViews = new TextView[maxCount];
        wheelViews = new WheelDigitView[maxCount];
        // Without an item background, updateWidths never runs.
        if (itemBackgroundRes == -1) {
            initialized = true;
        }

        // create each wheel layout
        for (int i = 0; i < maxCount; i++) {
            // These TextViews never get text; they supply only the background and the width under
            // each wheel cell.
            textViews[i] = new TextView(context, attributes);
            if (i == maxCount - 1) {
                if (lastItemBackgroundRes != -1) {
                    textViews[i].setBackgroundResource(lastItemBackgroundRes);
                }
            } else {
                if (itemBackgroundRes != -1) {
                    textViews[i].setBackgroundResource(itemBackgroundRes);
                }
            }
            textViewLayout.addView(textViews[i]);

            wheelViews[i] = new WheelDigitView(context, attributes);
            wheelViewLayout.addView(wheelViews[i]);
        }

        // Without rules both rows start at the top left, so the wheel row is drawn over the text
        // row.
        addView(textViewLayout);
        addView(wheelViewLayout);

        // create left divider if needed
        if (dividerBackgroundRes != -1) {
            TextView dividerView = new TextView(context, attributes);
            dividerView.setBackgroundResource(dividerBackgroundRes);
            dividerView.setId(2);
            addView(dividerView);

            // addView gave each row RelativeLayout.LayoutParams, which is why the casts hold.
            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) textViewLayout.getLayoutParams();
            textViewParams.addRule(RelativeLayout.RIGHT_OF, dividerView.getId());

            RelativeLayout.LayoutParams wheelViewParams = (RelativeLayout.LayoutParams) wheelViewLayout.getLayoutParams();
            // The text row starts right of the divider, and the wheel row's right edge lines up
            // with the text row's.
            wheelViewParams.addRule(RelativeLayout.ALIGN_RIGHT, textViewLayout.getId());
        }
    }

    /**
     * set wheel animate type
     */
    public void setWheelType(int type) {
        // Takes effect on the next setText; any value other than 0, 1 or 2 makes setText change
        // nothing.
        wheelType = type;
    }

    /**
     * Call this method to set default text
     */
    public void setDefaultText(String defaultText) {
        // Sets the cells without animation and without a length check, and cells to the left of
        // the new text keep what they had; "42" with maxCount 4 puts '2' in cell 3 and '4' in cell
        // 2.
        text = defaultText;
        textLength = defaultText.length();
        for (int i = 0; i < textLength; i++) {
            wheelViews[maxCount - i - 1].setText(String.valueOf(defaultText.charAt(text.length() - i - 1)));
        }

        if (!initialized) {
            updateWidths();
            initialized = true;
        }
    }

    /**
     * Call this method to set the text
     */
    public void setText(String val) {
        if (text.equals(val)) {
            return;
        }

        switch (wheelType) {
            case 0:
                updateText(val);
                break;
            case 1:
                scrollText(val);
                break;
            case 2:
                replaceText(val);
                break;
        }
    }

    /**
     * if origin char is same with new char, keep it;
     * if origin char is empty, add new char;
     * if origin char differ with new char, replace it with new char;
     */
    private void updateText(String val) {
        if (text.equals(val)) {
            return;
        }

        int valCount = val.length();
        if (valCount > maxCount) {
            // Text longer than maxCount is rejected with an IllegalAccessError before any cell
            // changes.
            throw new IllegalAccessError("text \"" + val + "\" length is larger than maxCount setting.");
        }

        // Both branches compare the right-aligned chars the two strings share and animate only
        // those that differ, then fill the extra cells when the text grew or blank them when it
        // shrank. Example: "120" to "125" animates only the last cell, and "9" to "10" turns the
        // last cell from '9' to '0' and fills the cell to its left with '1'.
        if (textLength < valCount) {
            for (int i = 0; i < textLength; i++) {
                // Both strings are indexed from their own ends, so position i from the right lines
                // up regardless of length.
                char oldChar = text.charAt(textLength - i - 1);
                char newChar = val.charAt(val.length() - i - 1);
                if (oldChar != newChar) {
                    wheelViews[maxCount - i - 1].applyAnimations();
                    wheelViews[maxCount - i - 1].setText(String.valueOf(val.charAt(val.length() - i - 1)));
                }
            }
            for (int i = textLength; i < valCount; i++) {
                wheelViews[maxCount - i - 1].applyAnimations();
                wheelViews[maxCount - i - 1].setText(String.valueOf(val.charAt(val.length() - i - 1)));
            }
        } else {
            for (int i = 0; i < valCount; i++) {
                char oldChar = text.charAt(textLength - i - 1);
                char newChar = val.charAt(val.length() - i - 1);
                if (oldChar != newChar) {
                    wheelViews[maxCount - i - 1].applyAnimations();
                    wheelViews[maxCount - i - 1].setText(String.valueOf(val.charAt(val.length() - i - 1)));
                }
            }
            for (int i = valCount; i < textLength; i++) {
                wheelViews[maxCount - i - 1].applyAnimations();
                wheelViews[maxCount - i - 1].setText("");
            }
        }
        text = val;
        textLength = valCount;

        if (!initialized) {
            updateWidths();
            initialized = true;
        }
    }

    /**
     * just replace origin char with new char.
     */
    private void replaceText(String val) {
        if (text.equals(val)) {
            return;
        }

        int valCount = val.length();
        if (valCount > maxCount) {
            throw new IllegalAccessError("text \"" + val + "\" length is larger than maxCount setting.");
        }

        // Unlike updateText, every cell of the new text animates even when its char is unchanged.
        if (textLength < valCount) {
            for (int i = 0; i < textLength; i++) {
                wheelViews[maxCount - i - 1].applyAnimations();
                wheelViews[maxCount - i - 1].setText(String.valueOf(val.charAt(val.length() - i - 1)));
            }
            for (int i = textLength; i < valCount; i++) {
                wheelViews[maxCount - i - 1].applyAnimations();
                wheelViews[maxCount - i - 1].setText(String.valueOf(val.charAt(val.length() - i - 1)));
            }
        } else {
            for (int i = 0; i < valCount; i++) {
                wheelViews[maxCount - i - 1].applyAnimations();
                wheelViews[maxCount - i - 1].setText(String.valueOf(val.charAt(val.length() - i - 1)));
            }
            for (int i = valCount; i < textLength; i++) {
                wheelViews[maxCount - i - 1].applyAnimations();
                wheelViews[maxCount - i - 1].setText("");
            }
        }

        text = val;
        textLength = valCount;

        if (!initialized) {
            updateWidths();
            initialized = true;
        }
    }

    /**
     * reveal the new text one char at a time
     */
    private void scrollText(String val) {
        // Cells are not cleared here; each keeps its old char until the runnable reaches it.
        text = val;
        textLength = 0;
        handler.post(scrollRunnable);
    }

    /**
     * if uniformWidth is true, each item takes the width of the last char of the text;
     * otherwise the width of each item depends on its own char.
     */
    private void updateWidths() {
        // Without uniformWidth, each backing cell under the text is as wide as its own char
        // measured with the wheel cell's paint. Cells to the left share the rightmost cell's
        // LayoutParams object, which was sized when i was 0, and so take its width.
        for (int i = 0; i < maxCount; i++) {
            if (!uniformWidth) {
                if (i < textLength) {
                    LinearLayout.LayoutParams wheelLayoutParams = (LinearLayout.LayoutParams) textViews[maxCount - i - 1].getLayoutParams();
                    wheelLayoutParams.width = (int) wheelViews[maxCount - i - 1].getPaint().measureText(String.valueOf(text.charAt(textLength - i - 1)));
                    textViews[maxCount - i - 1].setLayoutParams(wheelLayoutParams);
                } else {
                    textViews[maxCount - i - 1].setLayoutParams(textViews[maxCount - 1].getLayoutParams());
                }
            } else {
                LinearLayout.LayoutParams wheelLayoutParams = (LinearLayout.LayoutParams) textViews[i].getLayoutParams();
                // With uniformWidth, every backing and wheel cell gets the width of the text's
                // last char, and both views in a column share one LayoutParams object.
                wheelLayoutParams.width = (int) wheelViews[textLength - 1].getPaint().measureText(String.valueOf(text.charAt(textLength - 1)));
                textViews[i].setLayoutParams(wheelLayoutParams);
                wheelViews[i].setLayoutParams(wheelLayoutParams);
            }
        }
    }

    /**
     * set each wheel animation duration
     */
    public void setAnimationDuration(long time) {
        // Passes the duration to every cell, whether or not it shows a char.
        for (int i = 0; i < wheelViews.length; i++) {
            wheelViews[i].setAnimationDuration(time);
        }
    }

}
