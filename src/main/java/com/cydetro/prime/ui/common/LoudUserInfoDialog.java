/*
 * Builds a title-less dialog that the back key can't close, scales its inflated layout by a fixed
 * factor before attaching it, then fills its text views from a user record. The constructor stores
 * the scale before setting the content, because the overridden setContentView reads it. It looks
 * up the views only after that content exists. bindUserInfo formats record fields into localized
 * strings. Each of the three buttons dismisses the dialog unless a ButtonClickListener is present.
 */
package com.cydetro.prime.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.util.VipLevelNames;
import sgt.utils.website.model.ModelRecords;

import java.text.DecimalFormat;

/**
 * Dialog showing the account information of a user.
 */
@SuppressWarnings("deprecation")
public class LoudUserInfoDialog extends Dialog
{
    //Style Enum
    public static enum Style
    {
        /**
         * USER_INFO is the only style; initViews checks it to decide whether to look up the
         * message view.
         */
        USER_INFO
    }

    //Data members
    private final Context context;
    private final Style style;
    private final View decorView;

    //View members
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView createTimeView = null;
    private TextView modifyTimeView = null;
    private TextView vipLevelView = null;
    private TextView levelView = null;
    private TextView pointsView = null;

    private CustomButton leftButton = null;
    private CustomButton rightButton = null;
    private CustomButton singleButton = null;

    /**
     * While null, every button click dismisses the dialog instead of calling a listener method.
     */
    private ButtonClickListener clickListener = null;

    //Scale
    private double scale;

    /**
     * Constructor of the loud dialog
     *
     * @param context: context instance
     * @param style: style of the loud dialog
     * @param scale: scale applied to the content view
     */
    public LoudUserInfoDialog(Context context, Style style, double scale)
    {
        super(context);

        this.context = context;
        this.style = style;
        this.scale = scale;

        // Window features must be requested before any content is set, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled the back key can't close the dialog, so it goes away only through
        // dismiss(), such as the button handler's fallback.
        setCancelable(false);

        setContentView(R.layout.dialog_loud_user_info);

        // Clearing the decor view's background leaves only the scaled layout's own drawing visible
        // around the content.
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);

        // Must follow setContentView, since findViewById searches the content that was just
        // installed.
        initViews();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Inflates with a null parent, then routes through the View overload so resource layouts
        // are scaled as well.
        setContentView(View.inflate(context, layoutResID, null));
    }

    @Override
    public void setContentView(View view)
    {
        // Scaling happens before attaching, so the view enters the window already resized; scale
        // must already be set, which the constructor ensures.
        ViewScaler.scaleView(view, scale);

        super.setContentView(view);
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.dialog_tv_title);

        createTimeView = (TextView) findViewById(R.id.dialog_tv_create_time);
        modifyTimeView = (TextView) findViewById(R.id.dialog_tv_modify_time);
        vipLevelView = (TextView) findViewById(R.id.dialog_tv_vip_level);
        levelView = (TextView) findViewById(R.id.dialog_tv_level);
        pointsView = (TextView) findViewById(R.id.dialog_tv_points);

        leftButton = (CustomButton) findViewById(R.id.dialog_btn_left);
        rightButton = (CustomButton) findViewById(R.id.dialog_btn_right);
        singleButton = (CustomButton) findViewById(R.id.dialog_btn_single);

        // All three buttons share one handler, which tells them apart by view id.
        leftButton.setOnClickListener(buttonClickHandler);
        rightButton.setOnClickListener(buttonClickHandler);
        singleButton.setOnClickListener(buttonClickHandler);

        switch (style)
        {
            case USER_INFO:
                messageView = (TextView) findViewById(R.id.dialog_tv_message);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener buttonClickHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.dialog_btn_left:
                    if (clickListener != null)
                    {
                        clickListener.onRightClick();
                    }
                    else
                    {
                        dismiss();
                    }
                    break;
                case R.id.dialog_btn_right:
                    if (clickListener != null)
                    {
                        clickListener.onLeftClick();
                    }
                    else
                    {
                        dismiss();
                    }
                    break;
                case R.id.dialog_btn_single:
                    if (clickListener != null)
                    {
                        clickListener.onSingleClick();
                    }
                    else
                    {
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bind UI content with component view
     * @param user NOT NULL
     */
    public void bindUserInfo(ModelRecords.Record user)
    {
        // The "#,###" pattern groups digits and shows no fraction, e.g. 1234567 becomes
        // "1,234,567" with the default locale's grouping symbol.
        DecimalFormat formatter = new DecimalFormat("#,###");

        // Splitting on "T" keeps the text before the first T, so a value "xTy" shows as "x"; a
        // value without a T shows whole, and a null label or name throws.
        createTimeView.setText(context.getString(R.string.loud_dialog_create_time, user.label.split("T")[0]));
        modifyTimeView.setText(context.getString(R.string.loud_dialog_modify_time, user.name.split("T")[0]));
        // Codes 1 through 4 get a named VIP level; zero, negative values and anything above 4 fall
        // back to the authenticate label.
        if (user.code >= 1 && user.code <= 4)
        {
            vipLevelView.setText(context.getString(R.string.loud_dialog_vip_level, VipLevelNames.getVipLevelName
                    (user.code)));
        }
        else
        {
            vipLevelView.setText(context.getString(R.string.loud_dialog_vip_level, context.getString(R.string.vipLevel_authenticate)));
        }
        // id is shown as the level and, below, rate as the points value.
        levelView.setText(context.getString(R.string.loud_dialog_level, String.valueOf(user.id)));
        pointsView.setText(context.getString(R.string.loud_dialog_points, String.format(formatter.format(user.rate))));

    }


    /**
     * Interface for the button click event
     */
    public interface ButtonClickListener
    {
        void onLeftClick();

        void onRightClick();

        void onSingleClick();
    }
}
