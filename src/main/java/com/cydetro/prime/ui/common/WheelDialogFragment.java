/*
 * A full-screen picker dialog with up to three scrolling wheels and up to three buttons, working
 * in one of four wheel types: a year/month/day date picker capped at a latest year and the current
 * month and day, a cascade where the left choice swaps the right wheel's list, a linked pair where
 * one long right list is split into groups by start indices, and a single list. Callers build it
 * with newInstance, attach a WheelActionListener and call the matching init method once the view
 * exists, since those methods write to wheel views looked up in onCreateView. All three wheels
 * share one change listener that first keeps the dependent wheels consistent (day range, sub-list
 * or group position) and then reports the wheel number and new index to the action listener.
 * Button taps, the close area and cancel are forwarded to that same listener. Every adapter
 * inflates its rows from one item layout and resizes them with the scale given at creation.
 */
package com.cydetro.prime.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cydetro.prime.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import sgt.utils.device.RemoteLogger;

/**
 * Wheel Dialog composite class
 */
public class WheelDialogFragment extends DialogFragment {

    /**
     * Context handed to every wheel adapter; it comes from newInstance, not from the fragment's
     * attachment, so it is whatever the caller passed.
     */
    private Context context;
    /**
     * Size factor read back from the arguments in onCreateView and applied to the root view and to
     * each newly inflated wheel row; adapters read it when they inflate rows, not when they are
     * built.
     */
    private double scale;

    private RelativeLayout closeLayout;
    private LinearLayout buttonLayout;
    private ImageView dividerLine;

    private CustomButton leftButton;
    private CustomButton centerButton;
    private CustomButton rightButton;

    private WheelView leftWheel;
    private WheelView centerWheel;
    private WheelView rightWheel;

    /**
     * Receiver of button, close, cancel and wheel-change events; each use dereferences it with no
     * null check, so setActionListener must be called before any of these can happen, including
     * wheel changes fired by the init methods.
     */
    private WheelActionListener actionListener;

    /**
     * Held until onCreateDialog attaches it to the created Dialog; may be null.
     */
    private DialogInterface.OnShowListener showListener;

    // 0: date wheels, 1: cascade wheels, 2: linked wheels, 4: single list wheel
    private int wheelType;
    // 0: no buttons, 1: right button only, 2: all buttons
    private int buttonMode;

    /**
     * Cascade type: entry i is the right-wheel list shown while the left wheel is on index i, so
     * it needs at least as many entries as the left wheel has items.
     */
    private List<List<String>> cascadeData = new ArrayList<>();

    /**
     * Linked type: boundaries[i] is the index in the right list where the group for left item i
     * begins, read as ascending; e.g. {0, 3, 7} over ten items gives groups 0–2, 3–6 and 7–9.
     */
    private Integer[] boundaries;
    /**
     * Date limits written by the left-wheel call of initNumberWheel: minYear is the year at left
     * index 0, selectedYear is that wheel's maxYear, and selectedMonth (1–12) and selectedDay are
     * the month and day at the time of that call, which cap the centre and right wheels when the
     * latest year and month are chosen.
     */
    private int minYear, selectedYear, selectedMonth, selectedDay;
    /**
     * Set by syncLeftWheel when it moves the left wheel itself, so the left-wheel event that
     * follows is consumed once instead of jumping the right wheel back to its group start.
     */
    private boolean suppressNextSync = false;

    /**
     * Return WheelDialogFragment instance
     *
     * @param context      calling activity
     * @param scale        scale
     * @param buttonMode   Define which buttons are shown.
     * @param wheelType    Define which wheels are shown;
     * @param showListener Dialog show listener. Can be null.
     * @return WheelDialogFragment
     */
    public static WheelDialogFragment newInstance(Context context, double scale, int buttonMode, int wheelType, DialogInterface.OnShowListener showListener) {

        WheelDialogFragment dialogFragment = new WheelDialogFragment();

        // Only scale goes into the arguments Bundle; the show listener, context, wheel type and
        // button mode are kept in plain fields set here.
        dialogFragment.setOnShowListener(showListener);
        dialogFragment.setContext(context);

        dialogFragment.setWheelType(wheelType);
        dialogFragment.setButtonMode(buttonMode);

        Bundle bundle = new Bundle();
        bundle.putDouble("scale", scale);
        dialogFragment.setArguments(bundle);

        return dialogFragment;

    }

    /**
     * Constructor
     */
    public WheelDialogFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Being cancelable lets a cancel reach onCancel; STYLE_NO_FRAME with the wheel dialog
        // theme drops the default dialog frame.
        this.setCancelable(true);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wheelDialogStyle);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel is reported exactly like a tap on the close area, so the listener sees one kind
        // of close event either way.
        this.actionListener.onCloseClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // getArguments() holds this value only when the fragment was built by newInstance; with a
        // bare constructor call this line fails.
        scale = getArguments().getDouble("scale");

        View v = inflater.inflate(R.layout.dialog_wheel, container, false);


        this.closeLayout = (RelativeLayout) v.findViewById(R.id.wheel_rl_closeLayout);

        this.buttonLayout = (LinearLayout) v.findViewById(R.id.wheel_ll_btnLayout);
        this.leftButton = (CustomButton) v.findViewById(R.id.wheel_btn_left);
        this.centerButton = (CustomButton) v.findViewById(R.id.wheel_btn_center);
        this.rightButton = (CustomButton) v.findViewById(R.id.wheel_btn_right);

        this.leftWheel = (WheelView) v.findViewById(R.id.wheel_wv_left);
        this.centerWheel = (WheelView) v.findViewById(R.id.wheel_wv_center);
        this.rightWheel = (WheelView) v.findViewById(R.id.wheel_wv_right);

        this.dividerLine = (ImageView) v.findViewById(R.id.wheel_iv_line);

        // Button modes outside 0–2 match no case and leave the button row as the layout declares
        // it. Mode 1 makes the left and centre buttons INVISIBLE rather than GONE, so they still
        // take their space in the row, and only the right button gets a click listener.
        switch (this.buttonMode) {
            case 0:
                this.buttonLayout.setVisibility(View.GONE);
                break;
            case 1:
                this.buttonLayout.setVisibility(View.VISIBLE);
                this.leftButton.setVisibility(View.INVISIBLE);
                this.centerButton.setVisibility(View.INVISIBLE);
                this.rightButton.setOnClickListener(this.buttonClickListener);
                break;
            case 2:
                this.buttonLayout.setVisibility(View.VISIBLE);
                this.leftButton.setOnClickListener(this.buttonClickListener);
                this.centerButton.setOnClickListener(this.buttonClickListener);
                this.rightButton.setOnClickListener(this.buttonClickListener);
                break;
        }

        // Only the date type makes the centre wheel and divider visible here, and only the
        // single-list type removes the right wheel; the cascade and linked types leave these views
        // as the layout declares them.
        if (this.wheelType == 0) {
            this.centerWheel.setVisibility(View.VISIBLE);
            this.dividerLine.setVisibility(View.VISIBLE);
        } else if (this.wheelType == 4) {
            this.rightWheel.setVisibility(View.GONE);
        }


        // Each wheel gets transparent background and foreground, no shadows and three visible
        // rows.
        this.leftWheel.setWheelBackground(android.R.color.transparent);
        this.leftWheel.setWheelForeground(android.R.color.transparent);
        this.leftWheel.setDrawShadows(false);
        this.leftWheel.setVisibleItems(3);
        this.centerWheel.setWheelBackground(android.R.color.transparent);
        this.centerWheel.setWheelForeground(android.R.color.transparent);
        this.centerWheel.setDrawShadows(false);
        this.centerWheel.setVisibleItems(3);
        this.rightWheel.setWheelBackground(android.R.color.transparent);
        this.rightWheel.setWheelForeground(android.R.color.transparent);
        this.rightWheel.setDrawShadows(false);
        this.rightWheel.setVisibleItems(3);

        closeLayout.setOnClickListener(this.buttonClickListener);

        // The one shared change listener is attached before any init method sets adapters or
        // positions, so setCurrentItem calls made by those methods can already reach it and,
        // through it, the action listener.
        this.leftWheel.addChangingListener(this.wheelScrollListener);
        this.centerWheel.addChangingListener(this.wheelScrollListener);
        this.rightWheel.addChangingListener(this.wheelScrollListener);

        // Scaling the inflated tree here covers buttons and frames; wheel rows are created later
        // by the adapters and scaled there.
        ViewScaler.scaleView(v, scale);

        return v;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The show listener stored by newInstance is attached to this Dialog instance, and the
        // window is then stretched to MATCH_PARENT both ways so the dialog covers the screen.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // creating the fullscreen dialog
        dialog.setOnShowListener(this.showListener);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * This method set OnShowListener which will be called when dialog is shown.
     *
     * @param listener OnShowListener
     */
    private void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    /**
     * This method set WheelActionListener which will be called when dialog click action are invoked
     *
     * @param listener WheelActionListener
     */
    public void setActionListener(WheelActionListener listener) {
        this.actionListener = listener;
    }

    private void setWheelType(int wheelType) {
        this.wheelType = wheelType;
    }

    private void setButtonMode(int buttonMode) {
        this.buttonMode = buttonMode;
    }

    /**
     * This method sets the title of a specific button
     * @param position button position
     * @param name     button title
     */
    public void setButtonText(int position, String name) {
        // Positions 0, 1 and 2 map to left, centre and right; any other value is ignored. The
        // buttons exist only after onCreateView.
        switch (position) {
            case 0:
                this.leftButton.setText(name);
                break;
            case 1:
                this.centerButton.setText(name);
                break;
            case 2:
                this.rightButton.setText(name);
                break;
        }
    }

    /**
     * This method initialize Number wheel
     * @param position     wheel position
     * @param currentValue value selected initially
     * @param maxYear      largest value of the wheel
     * @param minYear      smallest value of the wheel
     */
    public void initNumberWheel(int position, int currentValue, int maxYear, int minYear) {

        // The adapter covers minYear..maxYear inclusive, so the index is value minus minYear:
        // minYear 1950 and currentValue 1990 give index 40.
        NumberWheelAdapter numberAdapter = new NumberWheelAdapter(context, minYear, maxYear);
        numberAdapter.setItemResource(R.layout.wheel_item);
        numberAdapter.setItemTextResource(R.id.wheel_item);

        int selectedIndex = currentValue - minYear;

        switch (position) {
            case 0:
                //leftWheel shows year always.
                this.minYear =minYear;
                // Only the left-wheel call records the date limits: maxYear becomes the latest
                // selectable year, and today's month (Calendar.MONTH is 0-based, hence the +1) and
                // day become the caps used by updateDayWheel.
                this.selectedYear = maxYear;
                Calendar calendar = Calendar.getInstance();
                this.selectedMonth = calendar.get(Calendar.MONTH) + 1;
                this.selectedDay = calendar.get(Calendar.DATE);
                this.leftWheel.setViewAdapter(numberAdapter);
                this.leftWheel.setCurrentItem(selectedIndex);
                break;
            case 1:
                this.centerWheel.setViewAdapter(numberAdapter);
                this.centerWheel.setCurrentItem(selectedIndex);
                break;
            case 2:
                this.rightWheel.setViewAdapter(numberAdapter);
                this.rightWheel.setCurrentItem(selectedIndex);
                break;
        }
        // Runs after every position; it replaces the centre and right adapters with its own month
        // and day ranges, so for those wheels this method mainly sets the starting index (centre
        // value 5 with minimum 1 gives index 4, shown as 5). It reads minYear and the limits
        // recorded by the position-0 call, which are still 0 before that call.
        updateDayWheel();
    }

    /**
     * This method initialize cascade wheels.
     * @param data    right wheel items for each left wheel item
     * @param primary left wheel items
     * @param left    left wheel index selected initially
     * @param right   right wheel index selected initially
     */
    public void initCascadeWheels(List<List<String>> data, List<String> primary, int left, int right) {

        // The list is kept by reference and indexed again by updateSubWheel whenever the left
        // wheel moves.
        this.cascadeData = data;
        ItemListWheelAdapter leftAdapter = new ItemListWheelAdapter(context, primary);
        this.leftWheel.setViewAdapter(leftAdapter);

        // The right wheel starts with the sub-list of the initial left item, so right must index
        // into data.get(left); e.g. data {{A,B},{C,D,E}}, left 1, right 2 shows C, D, E with E
        // selected.
        ScaledArrayWheelAdapter<String> rightAdapter = new ScaledArrayWheelAdapter<>(context, this.cascadeData.get(left).toArray(new String[this.cascadeData.get(left).size()]));
        rightAdapter.setItemResource(R.layout.wheel_item);
        rightAdapter.setItemTextResource(R.id.wheel_item);
        this.rightWheel.setViewAdapter(rightAdapter);

        // Moving the left wheel to a new index fires the shared listener, which in cascade mode
        // reloads the right list for that index and resets it to 0; the right index set on the
        // next line then applies.
        this.leftWheel.setCurrentItem(left);
        this.rightWheel.setCurrentItem(right);
    }

    /**
     * This method initialize Linked Wheels
     * @param primary    left wheel items
     * @param secondary  right wheel items
     * @param boundaries first right wheel index belonging to each left wheel item
     * @param left       left wheel index selected initially
     * @param right      right wheel index selected initially
     */
    public void initLinkedWheels(String[] primary, List<String> secondary, Integer[] boundaries, int left, int right) {

        // Only the reference is stored; scrollToBoundary and syncLeftWheel index into it as the
        // wheels move.
        this.boundaries = boundaries;

        ScaledArrayWheelAdapter<String> leftAdapter = new ScaledArrayWheelAdapter<>(context, primary);
        leftAdapter.setItemResource(R.layout.wheel_item);
        leftAdapter.setItemTextResource(R.id.wheel_item);
        this.leftWheel.setViewAdapter(leftAdapter);

        // The right wheel holds every secondary item in one list; the grouping exists only through
        // boundaries.
        StringListWheelAdapter rightAdapter = new StringListWheelAdapter(context, secondary);
        this.rightWheel.setViewAdapter(rightAdapter);

        // Setting a new left index fires the shared listener, which in linked mode jumps the right
        // wheel to that group's start; the explicit right index set next then replaces that
        // position.
        this.leftWheel.setCurrentItem(left);
        this.rightWheel.setCurrentItem(right);
    }

    /**
     * This method initialize List Wheel
     * @param values       wheel items
     * @param currentIndex index selected initially
     */
    public void initListWheel(List<String> values, int currentIndex){
        // Single-list type: only the left wheel is filled, and its changes are reported as wheel
        // 0.
        ListWheelAdapter adapter = new ListWheelAdapter(this.context, values);
        this.leftWheel.setViewAdapter(adapter);
        this.leftWheel.setCurrentItem(currentIndex);
    }


    /**
     * Keeps the centre (month) and right (day) wheels consistent with the chosen year and month by
     * replacing their adapters and clamping their indices. On the latest year, months run
     * 1..selectedMonth, and in that last month days run 1..selectedDay; otherwise days run to the
     * real length of the chosen month and, for earlier years, months run 1..12.
     */
    void updateDayWheel() {
        Calendar calendar = Calendar.getInstance();

        // selectedYear is the left wheel's maxYear, so this tests whether the left wheel is on its
        // last item.
        if (selectedYear == minYear + leftWheel.getCurrentItem()) {

            NumberWheelAdapter monthAdapter = new NumberWheelAdapter(context, 1, selectedMonth);
            monthAdapter.setItemResource(R.layout.wheel_item);
            monthAdapter.setItemTextResource(R.id.wheel_item);
            this.centerWheel.setViewAdapter(monthAdapter);

            // Clamps the month index to the cap: with selectedMonth 3 and the centre on index 7
            // the result is 2, set directly; an index below the cap is kept.
            int currentMonth = Math.min(selectedMonth - 1, this.centerWheel.getCurrentItem());

            if (currentMonth != selectedMonth - 1) {
                this.centerWheel.setCurrentItem(currentMonth, true);
            } else {
                this.centerWheel.setCurrentItem(currentMonth);
            }

            // Centre index + 1 is the month number; only in the capped month do days stop at
            // selectedDay.
            if (selectedMonth == this.centerWheel.getCurrentItem() + 1) {
                // e.g. selectedDay 15 with the right wheel on index 29 gives 14, i.e. day 15.
                int currentDay = Math.min(this.selectedDay - 1, this.rightWheel.getCurrentItem());
                RemoteLogger.info("CurrentDay : " + currentDay + " MaxDay : " + this.selectedDay + " Right : " + this.rightWheel.getCurrentItem());

                NumberWheelAdapter dayAdapter = new NumberWheelAdapter(context, 1, this.selectedDay);
                dayAdapter.setItemResource(R.layout.wheel_item);
                dayAdapter.setItemTextResource(R.id.wheel_item);
                this.rightWheel.setViewAdapter(dayAdapter);

                if (currentDay != this.selectedDay - 1) {
                    this.rightWheel.stopScrolling();
                    this.rightWheel.setCurrentItem(currentDay, true);
                } else {
                    this.rightWheel.setCurrentItem(currentDay);
                }
            } else {

                // Calendar.MONTH is 0-based like the centre index, so the index is used as is.
                // DATE is set to 1 so that a current day such as 31 cannot roll the calendar into
                // the next month before getActualMaximum is read.
                calendar.set(Calendar.YEAR, minYear + leftWheel.getCurrentItem());
                calendar.set(Calendar.MONTH, this.centerWheel.getCurrentItem());
                calendar.set(Calendar.DATE, 1);

                // Scrolling is stopped before the current index is read, so the clamp works on the
                // wheel's settled position.
                this.rightWheel.stopScrolling();
                int dayOfMonth = calendar.getActualMaximum(Calendar.DATE);
                // e.g. February 2024 gives 29 days; a right wheel on index 30 (day 31) is clamped
                // to 28, i.e. day 29.
                int currentDay = Math.min(dayOfMonth - 1, this.rightWheel.getCurrentItem());
                RemoteLogger.info("CurrentDay : " + currentDay + " MaxDay : " + dayOfMonth + " Right : " + this.rightWheel.getCurrentItem());

                NumberWheelAdapter dayAdapter = new NumberWheelAdapter(context, 1, dayOfMonth);
                dayAdapter.setItemResource(R.layout.wheel_item);
                dayAdapter.setItemTextResource(R.id.wheel_item);
                this.rightWheel.setViewAdapter(dayAdapter);

                this.rightWheel.setCurrentItem(currentDay, true);
            }

        } else {

            // Any year before the latest: the day count is the real month length, leap years
            // included, with no cap from today's date.
            calendar.set(Calendar.YEAR, minYear + leftWheel.getCurrentItem());
            calendar.set(Calendar.MONTH, this.centerWheel.getCurrentItem());
            calendar.set(Calendar.DATE, 1);

            this.rightWheel.stopScrolling();
            int dayOfMonth = calendar.getActualMaximum(Calendar.DATE);
            int currentDay = Math.min(dayOfMonth - 1, this.rightWheel.getCurrentItem());
            RemoteLogger.info("CurrentDay : " + currentDay + " MaxDay : " + dayOfMonth + " Right : " + this.rightWheel.getCurrentItem());

            NumberWheelAdapter dayAdapter = new NumberWheelAdapter(context, 1, dayOfMonth);
            dayAdapter.setItemResource(R.layout.wheel_item);
            dayAdapter.setItemTextResource(R.id.wheel_item);
            this.rightWheel.setViewAdapter(dayAdapter);

            this.rightWheel.setCurrentItem(currentDay, true);

            // The month index was read above while the centre still held its old adapter; every
            // month adapter starts at 1, so index i means month i+1 in both, and widening to 1..12
            // keeps it valid.
            NumberWheelAdapter monthAdapter = new NumberWheelAdapter(context, 1, 12);
            monthAdapter.setItemResource(R.layout.wheel_item);
            monthAdapter.setItemTextResource(R.id.wheel_item);
            this.centerWheel.setViewAdapter(monthAdapter);
        }
    }

    /**
     * Cascade type: swaps in the sub-list for the new left index and returns to its first item,
     * since the old right index may not exist in the new list. A left index with no entry in
     * cascadeData makes List.get throw.
     */
    private void updateSubWheel(int currentPrimary) {

        ScaledArrayWheelAdapter<String> rightAdapter = new ScaledArrayWheelAdapter<>(context, this.cascadeData.get(currentPrimary).toArray(new String[this.cascadeData.get(currentPrimary).size()]));
        rightAdapter.setItemResource(R.layout.wheel_item);
        rightAdapter.setItemTextResource(R.id.wheel_item);
        this.rightWheel.setViewAdapter(rightAdapter);

        this.rightWheel.setCurrentItem(0);
    }

    /**
     * Linked type: moves the right wheel to the first item of the left item's group, e.g. left 1
     * with boundaries {0, 3, 7} moves it to index 3.
     */
    private void scrollToBoundary(int currentPrimary) {
        this.rightWheel.setCurrentItem(this.boundaries[currentPrimary]);
    }

    /**
     * Linked type: finds the group holding the right index and moves the left wheel to it; the
     * last group has no upper bound. With boundaries {0, 3, 7}, right 5 lies in [3, 7) so left
     * goes to 1, and right 8 is at least 7 so left goes to 2. An index below boundaries[0] matches
     * no group and leaves the left wheel alone.
     */
    private void syncLeftWheel(int currentSecondary) {

        for (int x = 0; x < this.boundaries.length; x++) {

            if (x != this.boundaries.length - 1) {
                if (currentSecondary >= this.boundaries[x] && currentSecondary < this.boundaries[x + 1]) {
                    // Landing on a group's last item while the left wheel shows another group
                    // happens when the right wheel moves back across a boundary, e.g. right 3→2
                    // with left on 1. Moving left to 0 fires its listener, which would jump the
                    // right wheel to 0; the flag makes that one event skip the jump. It is set
                    // only when the left index really changes, because the wheel fires no event
                    // for an unchanged index and nothing else would clear it.
                    if (currentSecondary == this.boundaries[x + 1] - 1) {
                        if (this.leftWheel.getCurrentItem() != x) {
                            this.suppressNextSync = true;
                        }
                    }
                    this.leftWheel.setCurrentItem(x);
                }
            } else {

                if (currentSecondary >= this.boundaries[x]) {
                    this.leftWheel.setCurrentItem(x);
                }

            }


        }
    }


    /**
     * Maps the button ids to numbers 0, 1 and 2 (left, centre, right) and the close area to
     * onCloseClick; only views given this listener in onCreateView reach it.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.wheel_btn_left:
                    actionListener.onButtonClick(0);
                    break;
                case R.id.wheel_btn_center:
                    actionListener.onButtonClick(1);
                    break;
                case R.id.wheel_btn_right:
                    actionListener.onButtonClick(2);
                    break;
                case R.id.wheel_rl_closeLayout:
                    actionListener.onCloseClick();
                    break;
            }
        }
    };

    /**
     * Shared by all three wheels, which are told apart by view id.
     */
    private OnWheelChangedListener wheelScrollListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // In date mode a year or month change rebuilds the month and day ranges first. The
            // setCurrentItem calls inside updateDayWheel can come back through this listener, so a
            // clamped month runs updateDayWheel again and the day wheel's moves are reported too.
            if (wheelType == 0) {
                switch (wheel.getId()) {
                    case R.id.wheel_wv_left:
                    case R.id.wheel_wv_center:
                        updateDayWheel();
                        break;
                }
            }

            switch (wheel.getId()) {
                case R.id.wheel_wv_left:
                    // The action listener hears the new left index before the right wheel is
                    // changed, so any right-wheel event caused by that change arrives after it.
                    actionListener.onWheelScroll(0, newValue);
                    if (wheelType == 1) {
                        updateSubWheel(newValue);
                    }

                    if (wheelType == 2) {

                        // A left change made by syncLeftWheel on a group's last item consumes the
                        // flag and leaves the right wheel where it is; any other left change jumps
                        // the right wheel to the group start.
                        if (suppressNextSync) {
                            suppressNextSync = false;
                        } else {
                            scrollToBoundary(newValue);
                        }
                    }

                    break;
                case R.id.wheel_wv_center:
                    actionListener.onWheelScroll(1, newValue);
                    break;
                case R.id.wheel_wv_right:
                    actionListener.onWheelScroll(2, newValue);
                    if (wheelType == 2) {
                        // Pulls the left wheel to the matching group, which re-enters this
                        // listener for the left wheel.
                        syncLeftWheel(newValue);
                    }
                    break;
            }
        }
    };

    /**
     * Text adapter over a List of strings, used for the cascade left wheel; it holds the caller's
     * List itself.
     */
    private class ItemListWheelAdapter extends AbstractWheelTextAdapter {

        /**
         * The items
         */
        private List<String> items;

        /**
         * Constructor
         *
         * @param context the context
         * @param items   the items
         */
        protected ItemListWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.wheel_item, 0);
            setItemTextResource(R.id.wheel_item);
            this.items = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Indices outside the list get null. A new row is inflated from wheel_item and scaled;
            // a recycled cachedView was scaled when first inflated, so it is only refilled.
            if (index >= 0 && index < getItemsCount()) {

                if (cachedView == null) {
                    cachedView = inflater.inflate(R.layout.wheel_item, parent, false);
                    ViewScaler.scaleView(cachedView, scale);
                }

                TextView textView = (TextView) cachedView.findViewById(R.id.wheel_item);

                if (textView != null) {
                    CharSequence text = getItemText(index);
                    // A null entry is shown as an empty row.
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                        configureTextView(textView);
                    }
                }

                return cachedView;
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }

    /**
     * List-backed text adapter for the linked right wheel, which holds the items of every group in
     * one list; rows are built as in ItemListWheelAdapter.
     */
    private class StringListWheelAdapter extends AbstractWheelTextAdapter {

        /**
         * The items
         */
        private List<String> items;

        /**
         * Constructor
         *
         * @param context the context
         * @param items   the items
         */
        protected StringListWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.wheel_item, 0);
            setItemTextResource(R.id.wheel_item);
            this.items = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            if (index >= 0 && index < getItemsCount()) {

                if (cachedView == null) {
                    cachedView = inflater.inflate(R.layout.wheel_item, parent, false);
                    ViewScaler.scaleView(cachedView, scale);
                }

                TextView textView = (TextView) cachedView.findViewById(R.id.wheel_item);

                if (textView != null) {
                    CharSequence text = getItemText(index);
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                        configureTextView(textView);
                    }
                }

                return cachedView;
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }

    /**
     * ArrayWheelAdapter whose rows come from the wheel_item layout and are scaled; used for the
     * cascade right lists and the linked left list, with count and text taken from the
     * constructor's array.
     */
    private class ScaledArrayWheelAdapter<T> extends ArrayWheelAdapter<T> {

        public ScaledArrayWheelAdapter(Context context, T[] items) {
            super(context, items);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Same inflate-once-then-scale path as the list adapters, so each row view is scaled
            // only once.
            if (index >= 0 && index < getItemsCount()) {

                if (cachedView == null) {
                    cachedView = inflater.inflate(R.layout.wheel_item, parent, false);
                    ViewScaler.scaleView(cachedView, scale);
                }

                TextView textView = (TextView) cachedView.findViewById(R.id.wheel_item);

                if (textView != null) {
                    CharSequence text = getItemText(index);
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                        configureTextView(textView);
                    }
                }

                return cachedView;
            }
            return null;
        }
    }


    /**
     * Range adapter for years, months and days; the base class covers minValue..maxValue
     * inclusive, so index 0 is minValue.
     */
    private class NumberWheelAdapter extends NumericWheelAdapter {
        /**
         * Constructor
         *
         * @param context  the context
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         */
        public NumberWheelAdapter(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
        }

        /**
         * Where configureTextView is applied, row text gets the sans-serif typeface on top of the
         * base styling.
         */
        @Override
        protected void configureTextView(TextView textView) {

            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Rows are built as in the other adapters: new ones inflated from wheel_item and
            // scaled, recycled ones only refilled.
            if (index >= 0 && index < getItemsCount()) {

                if (cachedView == null) {
                    cachedView = inflater.inflate(R.layout.wheel_item, parent, false);
                    ViewScaler.scaleView(cachedView, scale);
                }

                TextView textView = (TextView) cachedView.findViewById(R.id.wheel_item);

                if (textView != null) {
                    CharSequence text = getItemText(index);
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                        configureTextView(textView);
                    }
                }

                return cachedView;
            }
            return null;
        }
    }


    /**
     * List-backed text adapter for the single-list type, behaving like ItemListWheelAdapter.
     */
    private class ListWheelAdapter extends AbstractWheelTextAdapter {

        /**
         * The items
         */
        private List<String> items;

        /**
         * Constructor
         *
         * @param context the context
         * @param items   the items
         */
        protected ListWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.wheel_item, 0);
            setItemTextResource(R.id.wheel_item);
            this.items = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            if (index >= 0 && index < getItemsCount()) {

                if (cachedView == null) {
                    cachedView = inflater.inflate(R.layout.wheel_item, parent, false);
                    ViewScaler.scaleView(cachedView, scale);
                }

                TextView textView = (TextView) cachedView.findViewById(R.id.wheel_item);

                if (textView != null) {
                    CharSequence text = getItemText(index);
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);

                    if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                        configureTextView(textView);
                    }
                }

                return cachedView;
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        /**
         * Indices reaching here from getItem are already range-checked against the list size.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }



    /**
     * This interface will be called component click actions.
     * NOTE: Call setActionListener() to use this features.
     */
    public interface WheelActionListener {

        /**
         * Called when a button is clicked
         *
         * @param buttonNumber position of the clicked button
         */
        public void onButtonClick(int buttonNumber);

        /**
         * This method will be called when wheel position is changed.
         * @param wheelNumber      position of the changed wheel
         * @param changedItemIndex newly selected item index
         */
        public void onWheelScroll(int wheelNumber, int changedItemIndex);

        /**
         * Called when the close button is clicked
         */
        public void onCloseClick();
    }
}
