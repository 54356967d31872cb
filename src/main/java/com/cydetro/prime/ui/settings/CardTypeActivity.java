/*
 * Shows the member's current card level together with the deposit and betting progress toward
 * other card levels. Each resume shows a progress indicator and sends a MemberCardDataRequest. A
 * successful reply is stored in cardInfo, and fillData copies its fields into views that
 * initTopBar looked up earlier. Numeric codes and amounts become display strings through
 * getTypeText, and the two score bars are sized by setPercentBarWidth. A failed reply opens a
 * single-button dialog whose confirm action closes the screen.
 */
package com.cydetro.prime.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.util.AppSetup;

import sgt.utils.website.api.QuotaApi;
import sgt.utils.website.request.MemberCardDataRequest;

public class CardTypeActivity extends TopBarActivity {
    private TextView nowStatusText;
    /**
     * Holds the three deposit columns: the current amount, then the second and third thresholds.
     */
    private TextView [] depositTexts = new TextView[3];
    private ImageView depositPercentBar;
    private RelativeLayout cumulativeBetLayout = null;
    /**
     * Holds the three bet columns, laid out like the deposit columns.
     */
    private TextView [] betTexts = new TextView[3];
    private ImageView betPercentBar;
    private TextView pointText = null;
    /**
     * Indexes 0 to 2 are the card labels of the deposit section, and 3 to 5 are the card labels of
     * the bet section.
     */
    private TextView [] cardTypeTexts = new TextView[6];
    /**
     * Stays null until a reply with resultCode 1 arrives; fillData reads it without a null check,
     * so fillData must run only after this is set.
     */
    private QuotaApi.QuotaResult cardInfo = null;
    private ScrollView scrollView;

    /**
     * 文字型別
     *
     */
    private enum Type{
        /**
         * 卡別
         */
        CARD_TYPE,
        /**
         * 存款
         */
        QUOTA,
        /**
         * 投注
         */
        BET
    }

    /**
     * Only looks up views here; no data is requested until onResumed.
     */
    @Override
    protected void initData() {
        initTopBar();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_card_type;
    }

    /**
     * Runs on every resume, so returning to this screen fetches fresh data; both callback paths
     * dismiss the progress indicator.
     */
    @Override
    protected void onResumed() {
        showProgress(getString(R.string.progress_message_loading));
        new MemberCardDataRequest(requestCallback).send();
    }

    /**
     * 初始化TopBar
     *
     */
    private void initTopBar() {
        setTitleRes(R.string.settings_myLevel);
        setBackTextRes(R.string.topbar_btn_back);
        setBackClickListener(backClickListener);
        setNextVisible(false);

        scrollView = (ScrollView) findViewById(R.id.card_type_sv_totalLayout);
        nowStatusText = (TextView) findViewById(R.id.card_type_tv_now_status);
        depositTexts[0] = (TextView) findViewById(R.id.card_type_tv_deposit1);
        depositTexts[1] = (TextView) findViewById(R.id.card_type_tv_deposit2);
        depositTexts[2] = (TextView) findViewById(R.id.card_type_tv_deposit3);
        depositPercentBar = (ImageView) findViewById(R.id.card_type_iv_deposit_percent_bar);
        cumulativeBetLayout = (RelativeLayout) findViewById(R.id.cardType_rl_cumulativeBetLayout);
        betTexts[0] = (TextView) findViewById(R.id.card_type_tv_bet1);
        betTexts[1] = (TextView) findViewById(R.id.card_type_tv_bet2);
        betTexts[2] = (TextView) findViewById(R.id.card_type_tv_bet3);
        betPercentBar = (ImageView) findViewById(R.id.card_type_iv_bet_percent_bar);
        pointText = (TextView) findViewById(R.id.card_type_tv_point);
        cardTypeTexts[0] = (TextView) findViewById(R.id.card_type_tv_cardtype1);
        cardTypeTexts[1] = (TextView) findViewById(R.id.card_type_tv_cardtype2);
        cardTypeTexts[2] = (TextView) findViewById(R.id.card_type_tv_cardtype3);
        cardTypeTexts[3] = (TextView) findViewById(R.id.card_type_tv_cardtype4);
        cardTypeTexts[4] = (TextView) findViewById(R.id.card_type_tv_cardtype5);
        cardTypeTexts[5] = (TextView) findViewById(R.id.card_type_tv_cardtype6);

        // The point text's minimum width uses the same layout scale as the rest of the scaled
        // layout, so its column lines up with the other columns.
        pointText.setMinWidth((int)(getResources().getDimension(R.dimen.bet_text_width)*AppSetup.
                getLayoutScale()));
    }

    /**
     * 填充資料
     */
    private void fillData() {
        //目前卡別
        nowStatusText.setText(getString(R.string.
                CardType_now_status_info,getTypeText(cardInfo.ranking,Type.CARD_TYPE)));
        //存款部分
        depositTexts[0].setText(getTypeText((int)cardInfo.quota.nowValue,Type.QUOTA));
        //卡別代號11到13時，第二欄為空值
        if (cardInfo.quota.cardType02 > 10 && cardInfo.quota.cardType02 < 14) {
            // Codes 11 to 13 leave the second deposit column blank; code 13 also blanks the third
            // column below, so for code 13 only the current amount is shown.
            depositTexts[1].setText("");
        } else {
            // quota02 arrives as a string; text that is not an integer makes Integer.parseInt
            // throw NumberFormatException.
            depositTexts[1].setText(getTypeText(Integer.parseInt(cardInfo.quota.quota02),Type.QUOTA));
        }

        //卡別代號13時沒有第三欄文字
        if (cardInfo.quota.cardType02 == 13) {
            depositTexts[2].setText("");
        } else {
            depositTexts[2].setText(getTypeText(Integer.parseInt(cardInfo.quota.quota03),Type.QUOTA));
        }

        //卡別代號3且分數已達4以上時不顯示
        if (cardInfo.quota.cardType02 == 3 && cardInfo.quota.barValue >= 4) {
            // barValue runs on the same 0 to 8 scale as the bar. With code 3, labels drop off as
            // the bar fills: a barValue of 5 blanks this first label but keeps the second, and 8
            // blanks both.
            cardTypeTexts[0].setText("");
        } else {
            cardTypeTexts[0].setText(getTypeText(cardInfo.quota.cardType01,Type.CARD_TYPE));
        }
        //卡別代號3且分數已達8以上時不顯示
        if (cardInfo.quota.cardType02 == 3 && cardInfo.quota.barValue >= 8) {
            cardTypeTexts[1].setText("");
        } else {
            cardTypeTexts[1].setText(getTypeText(cardInfo.quota.cardType02,Type.CARD_TYPE));
        }

        // The third card label is always shown, whatever the bar value.
        cardTypeTexts[2].setText(getTypeText(cardInfo.quota.cardType03,Type.CARD_TYPE));

        //存款分數條
        setPercentBarWidth(depositPercentBar,cardInfo.quota.barValue);

        //ranking在1到4之間才顯示累計投注區塊
        if (cardInfo.ranking > 0 && cardInfo.ranking < 5) {
            // Nothing here hides the layout, so a ranking outside 1 to 4 leaves it with whatever
            // visibility the layout file gives it.
            cumulativeBetLayout.setVisibility(View.VISIBLE);
        }

        //下半部投注卡別與存款部分相同
        betTexts[0].setText(getString(R.string.CardType_bet_firstRule));
        // The current bet is cast to int, which drops any fraction, and is then formatted as BET.
        // For example, 35000.9 becomes 35000 and is shown through CardType_bet_rule with "3".
        pointText.setText(getTypeText((int)cardInfo.bet.nowValue,Type.BET));
        // Like the deposit thresholds, bet02 and bet03 must be integer strings, or parseInt
        // throws.
        betTexts[1].setText(getTypeText(Integer.parseInt(cardInfo.bet.bet02),Type.BET));
        betTexts[2].setText(getTypeText(Integer.parseInt(cardInfo.bet.bet03),Type.BET));

        //卡別代號3且分數已達4以上時不顯示
        if (cardInfo.bet.cardType02 == 3 && cardInfo.bet.barValue >= 4) {
            cardTypeTexts[3].setText("");
        } else {
            cardTypeTexts[3].setText(getTypeText(cardInfo.bet.cardType01,Type.CARD_TYPE));
        }
        //卡別代號3且分數已達8以上時不顯示
        if (cardInfo.bet.cardType02 == 3 && cardInfo.bet.barValue >= 8) {
            cardTypeTexts[4].setText("");
        } else {
            cardTypeTexts[4].setText(getTypeText(cardInfo.bet.cardType02,Type.CARD_TYPE));
        }
        cardTypeTexts[5].setText(getTypeText(cardInfo.bet.cardType03,Type.CARD_TYPE));

        // The bet bar uses the same eighths scale as the deposit bar.
        setPercentBarWidth(betPercentBar,cardInfo.bet.barValue);
        // The scroll view is shown only after every field above has been set, so partly filled
        // content is never visible.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 以卡別/存款/投注數量,設定等長分數條的百分比對應長度(滿格為8)
     *
     * @param percentBar 分數條
     * @param cardTypeNumber 卡別/存款/投注數量
     */
    private void setPercentBarWidth(ImageView percentBar,int cardTypeNumber) {
        // The value is used directly as a count of eighths of the full bar.
        int barRatio = cardTypeNumber;

        int barWidth = (int) getResources().
                getDimensionPixelOffset(R.dimen.percent_bar_width);

        // Dividing by 8.0 keeps floating-point precision until the final cast. For example, a
        // width of 300 px, a scale of 1.5 and a value of 3 give 450 / 8 * 3 = 168.75, drawn as 168
        // px. A value above 8 draws wider than the full bar, and 0 draws zero width.
        int drawWidth = (int)(barWidth*AppSetup.
                getLayoutScale() / 8.0 * barRatio);

        // The view's existing params are changed in place and then set back, so the new width
        // takes effect on the next layout pass.
        ViewGroup.LayoutParams rlp = percentBar.getLayoutParams();
        rlp.width = drawWidth;
        percentBar.setLayoutParams(rlp);
    }

    /**
     * 取得型別對應的答案文字
     *
     * @param code 查詢型別
     *
     * @param type 型別總類(卡別,存款,或投注)
     *
     * @return 查詢結果
     */
    private String getTypeText(int code,Type type) {
        // Only the card type maps codes 1 to 4 and 11 to 13 to card names. Quota and bet values
        // always go to the default branch, which formats the number by type.
        switch (type == Type.CARD_TYPE ? code : -1) {
            // For card types, code 0 is the plain general level, as opposed to code 1, the general
            // card.
            case 0:
                if (type == Type.CARD_TYPE) {
                    return getString(R.string.Card_Type_item_general);
                } else if (type == Type.QUOTA) {
                    return getString(R.string.CardType_quota_rule,String.valueOf(code));
                } else if (type == Type.BET) {
                    return String.valueOf(code);
                }
            break;
            case 1:
                return getString(R.string.Card_Type_item_general_card);
            case 2:
                return getString(R.string.Card_Type_item_gold_card);
            case 3:
                return getString(R.string.Card_Type_item_platinu_card);
            case 4:
                return getString(R.string.Card_Type_item_vip_card);

            case 11:
                return getString(R.string.Card_Type_item_authenticate);

            case 12:
                return getString(R.string.Card_Type_item_store);

            case 13:
                return getString(R.string.Card_Type_item_authenticateAndStore);
            default:
                // This branch takes every quota and bet value and any card code not listed above.
                if (type == Type.CARD_TYPE) {
                    //未知的卡別代號顯示空字串
                    return "";
                } else if (type == Type.QUOTA) {
                    return getString(R.string.CardType_quota_rule,String.valueOf(code));
                } else if (type == Type.BET) {
                    //達一萬以上時以萬為單位顯示
                    if ((code/10000) > 0) {
                        return getString(R.string.CardType_bet_rule,String.valueOf(code/10000));
                    } else {
                        return String.valueOf(code);
                    }
                }
                break;
        }
        // Reached only when a branch above falls out with break instead of returning.
        return "";
    }

    private View.OnClickListener backClickListener = new View.
            OnClickListener(){
        @Override
        public void onClick(View v) {
            // Only the top bar's back button closes the screen; clicks from other views are
            // ignored.
            if (v.getId() == R.id.topbar_btn_back) {
                finish();
            }
        }
    };

    private CommonDialog.OnConfirmListener dialogListener
            = new CommonDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Dismissing before finish() means every error dialog, once confirmed, leaves this
            // screen.
            dismissDialog();
            finish();
        }
    };

    private MemberCardDataRequest.MemberCardDataListener requestCallback
            = new MemberCardDataRequest.MemberCardDataListener() {
        @Override
        public void onSuccess(QuotaApi.QuotaResult result) {
            dismissProgress();
            // Only resultCode 1 counts as success; any other code shows resultMsg as the dialog
            // title, and the fields keep their previous state.
            if (result.resultCode == 1) {
                cardInfo = result;
                fillData();
            } else {
                showErrorDialog(result.resultMsg,null);
            }
        }

        @Override
        public void onError(String status) {
            // A status that begins with a java.net package name, such as the text of a network
            // exception, is replaced by the localized network-unavailable message.
            if (status.startsWith("java.net.")) {
                status = getString(R.string.network_unavailiable);
            }
            dismissProgress();
            showErrorDialog(status,null);
        }
    };

    private void showErrorDialog(String title,String message) {
        // Skips the dialog when the activity is already finishing, since there is no longer a live
        // screen to show it on.
        if (isFinishing()) {
            return;
        }

        CommonDialog errorDialog = createDialog(CardTypeActivity.this,CommonDialog.
                Style.SINGLE);
        // The error text goes into the dialog title; this single-button style shows no separate
        // body here.
        errorDialog.setTitleText(title);
        errorDialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        errorDialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
                R.drawable.common_selector_btn_black);
        errorDialog.setListener(dialogListener);
        errorDialog.show();
    }
}
