/*
 * Screen that collects a game type, a game name and a start and end day, then opens
 * GameRecordListActivity with them as extras. initData fills the type and name lists from
 * GameNameListManager, sets the dates to yesterday and today, then binds the views and shows the
 * current values. Each selector button sets pickerTarget and opens one WheelDialogFragment. Its
 * show listener loads the wheels from the current state, and its scroll callback writes choices
 * straight back into the index fields, the date arrays and the labels. pickerTarget is read by
 * both listeners, so it must be set before showWheel runs.
 */
package com.cydetro.prime.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.WheelDialogFragment;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.GameNameListManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GameRecordActivity extends TopBarActivity {

    //Wheel
    private WheelDialogFragment wheelDialog = null;

    //UI
    private RelativeLayout gameTypeBtn = null;
    private TextView gameTypeText = null;
    private RelativeLayout gameNameBtn = null;
    private TextView gameNameText = null;
    private RelativeLayout startDayBtn = null;
    private TextView startDayText = null;
    private RelativeLayout endDayBtn = null;
    private TextView endDayText = null;
    private CustomButton searchBtn = null;

    //Data
    private String[] gameTypeNames;
    private Integer[] gameTypeIds;
    /**
     * Position in gameTypeNames, not an entry of gameTypeIds; the search sends this position as
     * GameAreaType.
     */
    private int gameTypeIndex = 0;
    private int gameNameIndex = 0;
    /**
     * The year wheel is zero-based from this value, so onWheelScroll adds it back: wheel value 100
     * means year 2000.
     */
    private final int minYear = 1900;   //min year for date wheel
    /**
     * Raised to the current year in initData2, so the year wheel runs from minYear up to this
     * year.
     */
    private int maxYear = minYear;      //max year for date wheel
    /**
     * Both arrays hold {year, month 1 to 12, day of month} and stay zero until initData2 fills
     * them.
     */
    private int[] startDate = {0, 0, 0};
    private int[] endDate = {0, 0, 0};

    //Picker
    private int pickerTarget;
    private List<String> gameNames = new ArrayList<>();

    //Click Event
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topbar_btn_back:
                    finish();
                    break;
                case R.id.gameRecord_btn_search:
                    if (isDateRangeValid()) {
                        String gameName = gameNameText.getText().toString();
                        String startDay = startDayText.getText().toString();
                        String endDay = endDayText.getText().toString();

                        Intent intent = new Intent(GameRecordActivity.this, GameRecordListActivity.class);
                        intent.putExtra("GameAreaType", gameTypeIndex);
                        // The id is looked up from the displayed name text, not from
                        // gameNameIndex.
                        intent.putExtra("GameId", GameNameListManager.findIdByName(gameName));
                        // The time suffixes make the range cover the whole start day through the
                        // last second of the end day, giving "yyyy/MM/dd 00:00:00" and "yyyy/MM/dd
                        // 23:59:59".
                        intent.putExtra("StartDate", startDay + " 00:00:00");
                        intent.putExtra("EndDate", endDay + " 23:59:59");
                        startActivity(intent);
                    }
                    else {
                        showHint(getString(R.string.gameRecord_dialog_hint), null);
                    }
                    break;
                case R.id.gameRecord_rl_gameTypeBtn:
                // Both buttons open the same dialog, because type and name are picked together on
                // linked wheels.
                case R.id.gameRecord_rl_gameNameBtn:
                    pickerTarget = 0;
                    showWheel();
                    break;
                case R.id.gameRecord_rl_startDayBtn:
                    pickerTarget = 1;
                    showWheel();
                    break;
                case R.id.gameRecord_rl_endDayBtn:
                    pickerTarget = 2;
                    showWheel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Initial datas
     */
    @Override
    protected void initData()
    {
        // initData2 must run first, because initViews ends in refreshViews, which reads
        // gameTypeNames, gameNames and both date arrays.
        initData2();
        initTopBar();       //initial top bar
        initViews();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_game_record;
    }

    private void initTopBar()
    {
        setTitleRes(R.string.settings_gameRecord);
        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(clickListener);
        setNextVisible(false);
    }

    private void initData2()
    {
        //Initial game types
        String[] gameTypeAllNames = {
                getString(R.string.gameType_all), getString(R.string.gameType_man),
                getString(R.string.gameType_electronic),
                getString(R.string.gameType_battle) + getString(R.string.gameType_area)};

        List<String> typeNameList = new ArrayList<>();
        List<Integer> typeIdList = new ArrayList<>();

        // The "all" entry is always first. Types 1 to 3 are added only when findIndexById does
        // not return -1, so the list holds one to four entries.
        typeNameList.add(gameTypeAllNames[0]);
        // The "all" entry keeps whatever findIndexById(0) returns, even -1, unlike types 1 to 3
        // below.
        typeIdList.add(GameNameListManager.findIndexById(0));
        for (int i = 1; i < gameTypeAllNames.length; i++) {
            int gameIndex = GameNameListManager.findIndexById(i);
            if (gameIndex != -1) {
                typeNameList.add(gameTypeAllNames[i]);
                typeIdList.add(gameIndex);
            }
        }
        // The two arrays are parallel: gameTypeIds[i] belongs to gameTypeNames[i], and both are
        // passed together to initLinkedWheels.
        gameTypeNames = typeNameList.toArray(new String[typeNameList.size()]);
        gameTypeIds = typeIdList.toArray(new Integer[typeIdList.size()]);

        //Initial game name list
        gameNames = GameNameListManager.getNameStrings();

        //Initial date with current day and yesterday
        Calendar calendar = Calendar.getInstance();

        maxYear = calendar.get(Calendar.YEAR);

        endDate[0] = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to store months as 1 to 12; every later
        // read subtracts it again.
        endDate[1] = calendar.get(Calendar.MONTH) + 1;
        endDate[2] = calendar.get(Calendar.DATE);

        // Subtracting through Calendar handles month and year rollover: on 1 January the start day
        // becomes 31 December of the previous year.
        calendar.add(Calendar.DATE, -1);
        startDate[0] = calendar.get(Calendar.YEAR);
        startDate[1] = calendar.get(Calendar.MONTH) + 1;
        startDate[2] = calendar.get(Calendar.DATE);
    }

    private void initViews()
    {
        //Game type setting
        gameTypeBtn = (RelativeLayout)findViewById(R.id.gameRecord_rl_gameTypeBtn);
        gameTypeBtn.setOnClickListener(clickListener);
        gameTypeText = (TextView)findViewById(R.id.gameRecord_tv_gameType);

        //Game name setting
        gameNameBtn = (RelativeLayout)findViewById(R.id.gameRecord_rl_gameNameBtn);
        gameNameBtn.setOnClickListener(clickListener);
        gameNameText = (TextView)findViewById(R.id.gameRecord_tv_gameName);

        //Start day setting
        startDayBtn = (RelativeLayout)findViewById(R.id.gameRecord_rl_startDayBtn);
        startDayBtn.setOnClickListener(clickListener);
        startDayText = (TextView)findViewById(R.id.gameRecord_tv_startDay);

        //End day setting
        endDayBtn = (RelativeLayout)findViewById(R.id.gameRecord_rl_endDayBtn);
        endDayBtn.setOnClickListener(clickListener);
        endDayText = (TextView)findViewById(R.id.gameRecord_tv_endDay);

        //Search button
        searchBtn = (CustomButton)findViewById(R.id.gameRecord_btn_search);
        searchBtn.setOnClickListener(clickListener);

        //Refresh views
        refreshViews();
    }

    /**
     * Writes the current indices and date arrays into the four labels; formatting through Calendar
     * gives two-digit month and day.
     */
    private void refreshViews()
    {
        gameTypeText.setText(gameTypeNames[gameTypeIndex]);
        gameNameText.setText(gameNames.get(gameNameIndex));

        //Set displayed start and end dates
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        calendar.set(Calendar.YEAR, startDate[0]);
        calendar.set(Calendar.MONTH, startDate[1] - 1);
        calendar.set(Calendar.DATE, startDate[2]);
        startDayText.setText(formatter.format(calendar.getTime()));

        calendar.set(Calendar.YEAR, endDate[0]);
        calendar.set(Calendar.MONTH, endDate[1] - 1);
        calendar.set(Calendar.DATE, endDate[2]);
        endDayText.setText(formatter.format(calendar.getTime()));
    }

    private void showHint(String title, String content)
    {
        // A dialog shown on a finishing activity would have no window to attach to, so the hint is
        // skipped.
        if (isFinishing()) {
            return;
        }
        final CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
        dialog.setTitleText(title);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
        dialog.show();
    }

    private void showWheel()
    {
        // Only one wheel dialog exists at a time: while it is open, taps on other selectors do
        // nothing until dismissWheel clears the field.
        if (wheelDialog == null) {
            switch (pickerTarget) {
                case 0:
                    wheelDialog = WheelDialogFragment.newInstance(this, AppSetup.getLayoutScale(), 1, 2, showListener);
                    break;
                case 1:
                case 2:
                    wheelDialog = WheelDialogFragment.newInstance(this, AppSetup.getLayoutScale(), 1, 0, showListener);
                    break;
            }
            wheelDialog.setActionListener(wheelListener);
            // The wheels are empty at this point; showListener fills them once the dialog is
            // shown.
            wheelDialog.show(getSupportFragmentManager(), "WheelDialog");
        }
    }

    //关闭轮选器
    private void dismissWheel()
    {
        if (wheelDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
            // activity state is saved. The field is cleared so the next tap can create a new
            // dialog.
            wheelDialog.dismissAllowingStateLoss();
            wheelDialog = null;
        }
    }

    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            switch (pickerTarget) {
                case 0:
                    // Loads the wheels with the current selections so they open on the values
                    // already shown in the labels.
                    wheelDialog.initLinkedWheels(gameTypeNames, gameNames, gameTypeIds, gameTypeIndex, gameNameIndex);
                    gameTypeText.setText(gameTypeNames[gameTypeIndex]);
                    gameNameText.setText(gameNames.get(gameNameIndex));
                    wheelDialog.setButtonText(2, getString(R.string.dialog_btn_submit));
                    break;
                case 1:
                case 2:
                    Calendar calendar = Calendar.getInstance();
                    switch (pickerTarget) {
                        case 1:
                            calendar.set(Calendar.YEAR, startDate[0]);
                            calendar.set(Calendar.MONTH, startDate[1] - 1);
                            calendar.set(Calendar.DATE, startDate[2]);
                            break;
                        case 2:
                            calendar.set(Calendar.YEAR, endDate[0]);
                            calendar.set(Calendar.MONTH, endDate[1] - 1);
                            calendar.set(Calendar.DATE, endDate[2]);
                            break;
                    }
                    // The stored date passes through a Calendar so the wheels get normalised
                    // values, and the day wheel's upper bound can use getActualMaximum.
                    wheelDialog.initNumberWheel(0, calendar.get(Calendar.YEAR), maxYear, minYear);
                    wheelDialog.initNumberWheel(1, calendar.get(Calendar.MONTH) + 1, 12, 1);
                    // The day limit is the length of the month at opening, for example 29 for
                    // February of a leap year. It is computed once here, not again when the month
                    // wheel changes.
                    wheelDialog.initNumberWheel(2, calendar.get(Calendar.DATE), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 1);
                    wheelDialog.setButtonText(2, getString(R.string.dialog_btn_submit));
                    break;
            }
        }
    };

    //轮选框的按钮响应事件
    private WheelDialogFragment.WheelActionListener wheelListener = new WheelDialogFragment.WheelActionListener() {
        @Override
        public void onWheelScroll(int wheelId, int value) {
            switch (pickerTarget) {
                case 0:
                    switch (wheelId) {
                        case 0:
                            // Wheel 0 gives a position in gameTypeNames; wheel 2 gives a position
                            // in gameNames, and other wheel ids are ignored.
                            gameTypeIndex = value;
                            gameTypeText.setText(gameTypeNames[gameTypeIndex]);
                            break;
                        case 2:
                            gameNameIndex = value;
                            gameNameText.setText(gameNames.get(gameNameIndex));
                            break;
                    }
                    break;
                case 1:     //Start day
                case 2:     //End day
                    switch (wheelId) {
                        case 0:
                            if (pickerTarget == 1) {
                                // Convert the zero-based wheel position back to a year by adding
                                // the lower bound.
                                startDate[0] = value + minYear;
                            }
                            else {
                                endDate[0] = value + minYear;
                            }
                            break;
                        case 1:
                        case 2:
                            if (pickerTarget == 1) {
                                // Month and day wheels are zero-based, so value 0 stores 1. The
                                // wheel id doubles as the array slot, 1 for the month and 2 for
                                // the day.
                                startDate[wheelId] = value + 1;
                            }
                            else {
                                endDate[wheelId] = value + 1;
                            }
                            break;
                    }

                    //Set changed value to control
                    final Calendar calendar = Calendar.getInstance();
                    if (pickerTarget == 1) {
                        calendar.set(Calendar.YEAR, startDate[0]);
                        calendar.set(Calendar.MONTH, startDate[1] - 1);
                        calendar.set(Calendar.DATE, startDate[2]);
                    }
                    else {
                        calendar.set(Calendar.YEAR, endDate[0]);
                        calendar.set(Calendar.MONTH, endDate[1] - 1);
                        calendar.set(Calendar.DATE, endDate[2]);
                    }

                    //Set changed value to controls
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    switch (pickerTarget) {
                        case 1:
                            startDayText.setText(formatter.format(calendar.getTime()));
                            break;
                        case 2:
                            endDayText.setText(formatter.format(calendar.getTime()));
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onButtonClick(int buttonId) {
            switch (buttonId) {
                // Button 2 is the one labelled submit in showListener. Choices were already
                // applied while scrolling, so it only closes the dialog.
                case 2:
                    dismissWheel();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCloseClick() {
            // Closing keeps the values applied during scrolling, because nothing is reverted here.
            dismissWheel();
        }
    };

    private boolean isDateRangeValid()
    {
        //Check if date range is valid
        long startTime, endTime;
        // The displayed labels are parsed, not the date arrays, so the comparison uses the
        // rolled-over dates the user sees.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        try {
            Date startDate = format.parse(startDayText.getText().toString());
            Date endDate = format.parse(endDayText.getText().toString());
            startTime = startDate.getTime();
            endTime = endDate.getTime();
            // Equal days pass, so a one-day range is allowed.
            if (startTime <= endTime) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
}
