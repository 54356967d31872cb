/*
 * Acts as a menu screen. initData sets the top bar title and back button, then wires three rows to
 * one shared listener. A click on a row starts the lucky bag, my treasure or collect word
 * activity, chosen by the clicked view's id, and the back button finishes this screen.
 */
package com.cydetro.prime.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;

public class TreasureTitleActivity extends TopBarActivity {

  private RelativeLayout luckyBagButton= null;
  private RelativeLayout myTreasureButton = null;
  private RelativeLayout collectWordButton = null;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_treasure_title_list;
  }

  @Override
  protected void initData() {
    this.initTopBar();

    this.initViews();
  }

  /**
   * Initiate the title bar
   */
  private void initTopBar() {
    this.setTitleRes(R.string.settings_myTreasure);
    this.setBackTextRes(R.string.topbar_btn_back);
    this.setBackClickListener(clickListener);
    this.setNextVisible(false);
  }

  /**
   * Initiate the layout controls
   */
  private void initViews() {
    // The three ids must exist in activity_treasure_title_list; otherwise findViewById returns
    // null and setOnClickListener fails.
    luckyBagButton = (RelativeLayout) findViewById(R.id.treasureTitle_btn_luckyBag);
    myTreasureButton = (RelativeLayout) findViewById(R.id.treasureTitle_btn_myTreasure);
    collectWordButton = (RelativeLayout) findViewById(R.id.treasureTitle_btn_collectWord);

    luckyBagButton.setOnClickListener(clickListener);
    myTreasureButton.setOnClickListener(clickListener);
    collectWordButton.setOnClickListener(clickListener);
  }

  /**
   * Handle click event
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // One listener serves all four controls and dispatches on view id. Each launch uses
      // startActivity without expecting a result, and since finish is not called, this screen
      // stays under the opened activity.
      int id = v.getId();
      if (id == R.id.topbar_btn_back) {
        finish();
      } else if (id == R.id.treasureTitle_btn_luckyBag) {
        Intent intent = new Intent(TreasureTitleActivity.this, LuckyBagActivity.class);
        TreasureTitleActivity.this.startActivity(intent);
      } else if (id == R.id.treasureTitle_btn_myTreasure) {
        Intent intent = new Intent(TreasureTitleActivity.this, MyTreasureActivity.class);
        TreasureTitleActivity.this.startActivity(intent);
      } else if (id == R.id.treasureTitle_btn_collectWord) {
        Intent intent = new Intent(TreasureTitleActivity.this, CollectWordActivity.class);
        TreasureTitleActivity.this.startActivity(intent);
      }
    }
  };
}
