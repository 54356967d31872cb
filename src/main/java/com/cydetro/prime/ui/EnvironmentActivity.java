/*
 * Lets the user pick one entry of GlobalModel.environmentUrls, each a name and domain pair, and
 * save its index as the environmentDomain cache setting. initData loads the saved index, sets up
 * the top bar, binds the views and fills the names and domains lists. A wheel dialog, opened from
 * the choose row or the domain text, changes selectedIndex as it scrolls and mirrors the choice in
 * the two text views. The next button stores selectedIndex and closes; the back button closes
 * without storing it.
 */
package com.cydetro.prime.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.WheelDialogFragment;
import com.cydetro.prime.util.AppSetup;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.UiUtils;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class EnvironmentActivity extends TopBarActivity implements View.OnClickListener {

    private LinearLayout chooseLayout;
    private TextView nameText, domainText;
    /**
     * Index shared by names and domains. It is seeded from the saved setting in initData and
     * replaced by every wheel scroll.
     */
    private int selectedIndex = 0;
    private List<String> names = new ArrayList<>();
    private List<String> domains = new ArrayList<>();
    private WheelDialogFragment wheelDialog = null;

    /**
     * Runs once the dialog is visible, so the wheel is filled from names, already built by
     * initTopBar, and starts at the current selection.
     */
    private final DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            wheelDialog.initListWheel(names, selectedIndex);
        }
    };

    /**
     * A scroll is shown in the text views at once but nothing is persisted; the wheelId argument
     * is ignored.
     */
    private final WheelDialogFragment.WheelActionListener wheelListener = new WheelDialogFragment.WheelActionListener() {
        @Override
        public void onWheelScroll(int wheelId, int index) {
            selectedIndex = index;
            nameText.setText(names.get(selectedIndex));
            domainText.setText(domains.get(selectedIndex));
        }

        @Override
        public void onCloseClick() {
            dismissWheelDialog();
        }

        @Override
        public void onButtonClick(int buttonId) {

        }
    };


    @Override
    protected void initData() {
        // The index must be read before initTopBar, which uses it to pick the entry shown.
        // bindViews must run before initTopBar because initTopBar writes to the text views.
        selectedIndex = ModelHelper.getInt(GlobalModel.CacheSettings.environmentDomain);
        setupTopBar();
        bindViews();
        initTopBar();
    }

    /**
     * Row [0] is the display name and row [1] the domain. If the saved index matches no row,
     * neither text view is set here and both keep their layout text.
     */
    private void initTopBar() {
        for (int i = 0; i < GlobalModel.environmentUrls.length; i++) {
            String[] domain = GlobalModel.environmentUrls[i];
            names.add(domain[0]);
            domains.add(domain[1]);
            if (selectedIndex == i) {
                nameText.setText(domain[0]);
                domainText.setText(domain[1]);
            }
        }
    }

    private void setupTopBar() {
        setTitleRes(R.string.environment_title);
        setBackTextRes(R.string.topbar_btn_cancel);
        setBackClickListener(this);
        setNextIcon(R.drawable.common_selector_top_btn_yellow_next);
        setNextClickListener(this);
    }

    private void bindViews() {
        chooseLayout = (LinearLayout) findViewById(R.id.environment_ll_choose);
        chooseLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.environment_tv_name);
        domainText = (TextView) findViewById(R.id.environment_tv_domain);
        domainText.setOnClickListener(this);
    }

    private void showWheelDialog() {
        // A new dialog is built on every open; the show listener fills its wheel after it appears.
        wheelDialog = WheelDialogFragment.newInstance(this, AppSetup.getLayoutScale(), 0, 4, showListener);
        wheelDialog.setActionListener(wheelListener);
        wheelDialog.show(getSupportFragmentManager(), "WheelDialog");
    }

    private void dismissWheelDialog() {
        if (wheelDialog != null) {
            // Clearing the field makes a second close call a no-op.
            wheelDialog.dismissAllowingStateLoss();
            wheelDialog = null;
        }
    }

    @Override
    public void onClick(View v) {

        // Rapid repeat clicks are dropped before any branch runs.
        if (UiUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // nav link
        if (id == R.id.topbar_btn_back) {
            finish();
        } else if (id == R.id.topbar_btn_next) {
            // This is the only branch that writes the index back. For example, scrolling to row 2
            // and pressing next stores 2, while pressing back leaves the stored value as it was.
            ModelHelper.setInt(GlobalModel.CacheSettings.environmentDomain, selectedIndex);
            finish();
        } else if (id == R.id.environment_ll_choose || id == R.id.environment_tv_domain) {
            showWheelDialog();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_environment;
    }
}
