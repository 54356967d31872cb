/*
 * Shows marquee messages in a WheelDigitView layered over a background TextView, splitting text
 * wider than one screen width into pages that roll in one after another. start and stop register
 * and unregister an observer with WebsiteFacade. Each result is handled under the view's lock: it
 * cancels pending page tasks, styles the next page by message type, and either shows the text at
 * once or shows its first page and stores the rest in pendingText. Three delayed runnables, posted
 * on a main-looper Handler, then show pendingText over one or more further pages, splitting by
 * width measured with the switcher's own Paint.
 */
package com.cydetro.prime.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetro.prime.R;
import com.cydetro.prime.util.AppSetup;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.MarqueeManager;
import sgt.utils.website.observer.CompositeMarqueeObserver;

/**
 * Rotary sign text view, with runtime marquee animation
 */
public class WheelMarqueeTextView extends RelativeLayout
{
    //Data members
    private final Context context;
    /**
     * Kept so the child views built in initViews receive the same XML attributes as this layout.
     */
    private final AttributeSet attrs;

    //View members
    private TextView textView = null;
    /**
     * Added after the text view in initViews, so it draws on top of it and carries the visible
     * text.
     */
    private WheelDigitView switcher = null;

    //UI thread variables
    private Handler handler = null;

    //Configuration variables
    private int backgroundResId = -1;

    //Runtime variables
    private String pendingText = "";
    /**
     * Last seen message type; it is kept when a result carries no data, and the delayed tasks read
     * it to pick the page style.
     */
    private int currentType = 0;
    /**
     * Starts true so the first start() registers the observer; start and stop each act only when
     * this flag actually changes.
     */
    private boolean paused = true;

    //Calculator
    private Paint paint = null;
    /**
     * Screen width minus twice the scaled thin margin, set in initViews; every split measures
     * prefixes against this width budget.
     */
    private float maxWidth = 0.f;

    //Marquee observer
    private CompositeMarqueeObserver observer = null;

    /**
     * Constructor
     * 
     * @param context
     *            NOT NULL
     */
    public WheelMarqueeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;

        // Bound to the main looper, so the posted page tasks run on the UI thread whichever thread
        // posts them.
        this.handler = new Handler(this.context.getMainLooper());

        observer = new CompositeMarqueeObserver(observerCallback, handler);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
        // -1 means no itemBackground attribute was given, in which case the text view keeps its
        // default background.
        backgroundResId = a.getResourceId(R.styleable.auto3d_itemBackground, -1);
        a.recycle();

        initViews();
    }

    /**
     * Initialize components
     */
    private void initViews()
    {
        // Both children share these params: full width, a dimension height multiplied by the app
        // layout scale, and centered, so the switcher lies exactly over the text view.
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.wheelMarguee_height) * AppSetup
                        .getLayoutScale()));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        textView = new TextView(this.context, this.attrs);
        if (backgroundResId != -1)
        {
            textView.setBackgroundResource(backgroundResId);
        }
        switcher = new WheelDigitView(this.context, this.attrs);

        addView(textView, params);
        addView(switcher, params);

        //Split distance
        maxWidth = (float) (this.context.getResources().getDisplayMetrics().widthPixels -
                getResources().getDimension(R.dimen.common_margin_thin) * 2 * AppSetup.getLayoutScale());

        //Text measure utility
        paint = switcher.getPaint();
    }

    public synchronized void start()
    {
        // A second start while already running returns early, so the observer is never added
        // twice.
        if (!paused)
        {
            return;
        }

        paused = false;

        WebsiteFacade.getInstance().addObserver(observer);
    }

    public synchronized void stop()
    {
        if (paused)
        {
            return;
        }

        // Once this is set, any later result is ignored by onResult's paused check, which takes
        // the same lock.
        paused = true;

        WebsiteFacade.getInstance().removeObserver(observer);
    }

    //----------------------------------------------------
    //Observer callback
    //----------------------------------------------------
    private CompositeMarqueeObserver.CompositeMarqueeListener observerCallback = new CompositeMarqueeObserver.CompositeMarqueeListener()
    {
        @Override
        public void onResult(MarqueeManager.MarqueePlayData data)
        {
            // Locks the view instance, the same monitor that start and stop hold, so paused cannot
            // change partway through an update.
            synchronized (WheelMarqueeTextView.this)
            {
                if (paused)
                {
                    return;
                }

                String contentString = "";
                // A null result is treated as empty text, which always fits on one page.
                if (data != null)
                {
                    contentString = data.contentString;
                }

                //Re-start the switch task, when observe the same text.
                if (pendingText.equals(contentString))
                {
                    // Only a repeat of empty text is ignored; the same non-empty text falls
                    // through and is paged again from its start.
                    if (contentString.equals(""))
                    {
                        return;
                    }
                }

                // Cancels page tasks left from an earlier message so its remainder cannot
                // overwrite the new text.
                handler.removeCallbacks(shortDelayRunnable);
                handler.removeCallbacks(mediumDelayRunnable);
                handler.removeCallbacks(longDelayRunnable);

                //Background setup
                currentType = (data != null) ? data.type : currentType;
                // Type 6 gets the loud box drawable and the c19 color; every other type gets color
                // 0, transparent in Android's ARGB, with the c18 color; the three runnables repeat
                // this choice.
                if (currentType != 6)
                {
                    switcher.setNextViewBackgroundColor(0);
                    switcher.setNextViewTextColor(getResources().getColor(R.color.c18_yellow_03));
                }
                else
                {
                    switcher.setNextViewBackground(R.drawable.system_top_run_massage_box_loud);
                    switcher.setNextViewTextColor(getResources().getColor(R.color.c19_yellow_04));
                }

                //Process different marquee content type
                float length = paint.measureText(contentString);
                // Text within maxWidth is shown whole in one page; wider text is paged according
                // to its type.
                if (length > maxWidth)
                {
                    switch (data.type)
                    {
                        case 1:
                        case 2:
                            //Split after the first four words
                            String target = contentString.replaceFirst("((\\S*)\\s){4}", "");
                            // replaceFirst drops the first four whitespace-terminated words, e.g.
                            // "a b c d e f" leaves target "e f" and shows "a b c d " first; with
                            // fewer such words nothing matches and the whole text goes on one
                            // page.
                            if (target.equals(contentString))
                            {
                                switcher.setText(contentString);
                                switcher.applyAnimations();
                            }
                            else
                            {
                                switcher.setText(contentString.replace(target, ""));
                                switcher.applyAnimations();
                                pendingText = target;
                                handler.postDelayed(shortDelayRunnable, 4000L);
                            }
                            break;

                        case 6:
                            // The ratio of text width to maxWidth picks the pacing: up to 2 gives
                            // two pages 4000 ms apart, up to 3 three pages 2666 ms apart, and
                            // beyond that a page every 2000 ms.
                            if (length / maxWidth <= 2)
                            {
                                int index = contentString.length() - 1;
                                // Scans prefixes downward from length minus one and keeps the
                                // longest that fits; if a 10-char text fits up to 7 chars, index
                                // becomes 7 and chars 7 to 9 carry over. If no prefix fits, index
                                // stays at length minus one.
                                for (int i = index; i > 0; --i)
                                {
                                    if (paint.measureText(contentString, 0, i) <= maxWidth)
                                    {
                                        index = i;
                                        break;
                                    }
                                }

                                String remainder = contentString.substring(index);
                                switcher.setText(contentString.substring(0, index));
                                switcher.applyAnimations();
                                pendingText = remainder;
                                handler.postDelayed(shortDelayRunnable, 4000L);
                            }
                            else if (length / maxWidth <= 3)
                            {
                                int index = contentString.length() - 1;
                                for (int i = index; i > 0; --i)
                                {
                                    if (paint.measureText(contentString, 0, i) <= maxWidth)
                                    {
                                        index = i;
                                        break;
                                    }
                                }

                                String remainder = contentString.substring(index);
                                switcher.setText(contentString.substring(0, index));
                                switcher.applyAnimations();
                                pendingText = remainder;
                                // The medium task shows the second page and queues the last one
                                // 2666 ms later, giving three pages across roughly eight seconds.
                                handler.postDelayed(mediumDelayRunnable, 2666L);
                            }
                            else
                            {
                                int index = contentString.length() - 1;
                                for (int i = index; i > 0; --i)
                                {
                                    if (paint.measureText(contentString, 0, i) <= maxWidth)
                                    {
                                        index = i;
                                        break;
                                    }
                                }

                                String remainder = contentString.substring(index);
                                switcher.setText(contentString.substring(0, index));
                                switcher.applyAnimations();
                                pendingText = remainder;
                                // The long task keeps paging every 2000 ms until what remains fits
                                // in one width.
                                handler.postDelayed(longDelayRunnable, 2000L);
                            }
                            break;

                        default:
                            // Splits just after the first full-width comma; without one, indexOf
                            // returns -1, index becomes 0, the first page is empty, and the whole
                            // text appears after 4000 ms.
                            int index = contentString.indexOf("，") + 1;
                            switcher.setText(contentString.substring(0, index));
                            switcher.applyAnimations();
                            pendingText = contentString.substring(index);
                            handler.postDelayed(shortDelayRunnable, 4000L);
                            break;
                    }
                }
                else
                {
                    // Storing the shown text lets an identical later result be recognized by the
                    // repeat check above.
                    pendingText = contentString;
                    switcher.setText(pendingText);
                    switcher.applyAnimations();
                }
            }
        }
    };

    //----------------------------------------------------
    //Delayed display tasks
    //----------------------------------------------------
    private Runnable shortDelayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            //Background setup
            if (currentType != 6)
            {
                switcher.setNextViewBackgroundColor(0);
                switcher.setNextViewTextColor(getResources().getColor(R.color.c18_yellow_03));
            }
            else
            {
                switcher.setNextViewBackground(R.drawable.system_top_run_massage_box_loud);
                switcher.setNextViewTextColor(getResources().getColor(R.color.c19_yellow_04));
            }

            // Shows whatever remains as the final page without measuring it, and schedules nothing
            // further.
            switcher.setText(pendingText);
            switcher.applyAnimations();
        }
    };

    private Runnable mediumDelayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            //Background setup
            if (currentType != 6)
            {
                switcher.setNextViewBackgroundColor(0);
                switcher.setNextViewTextColor(getResources().getColor(R.color.c18_yellow_03));
            }
            else
            {
                switcher.setNextViewBackground(R.drawable.system_top_run_massage_box_loud);
                switcher.setNextViewTextColor(getResources().getColor(R.color.c19_yellow_04));
            }

            // Splits the remainder once more with the same longest-fitting-prefix scan used in
            // onResult.
            String contentString = pendingText;
            int index = contentString.length() - 1;
            for (int i = index; i > 0; --i)
            {
                if (paint.measureText(contentString, 0, i) <= maxWidth)
                {
                    index = i;
                    break;
                }
            }

            String remainder = contentString.substring(index);
            switcher.setText(contentString.substring(0, index));
            switcher.applyAnimations();
            pendingText = remainder;
            handler.postDelayed(shortDelayRunnable, 2666L);
        }
    };

    private Runnable longDelayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            //Background setup
            if (currentType != 6)
            {
                switcher.setNextViewBackgroundColor(0);
                switcher.setNextViewTextColor(getResources().getColor(R.color.c18_yellow_03));
            }
            else
            {
                switcher.setNextViewBackground(R.drawable.system_top_run_massage_box_loud);
                switcher.setNextViewTextColor(getResources().getColor(R.color.c19_yellow_04));
            }

            String contentString = pendingText;
            int index = contentString.length() - 1;
            for (int i = index; i > 0; --i)
            {
                if (paint.measureText(contentString, 0, i) <= maxWidth)
                {
                    index = i;
                    break;
                }
            }

            String remainder = contentString.substring(index);
            // Measured after the split, so the choice below concerns only what is still left to
            // show.
            float length = paint.measureText(remainder);

            switcher.setText(contentString.substring(0, index));
            switcher.applyAnimations();
            pendingText = remainder;

            RemoteLogger.info("this");
            // A remainder within one width ends the chain with a short task after 2000 ms; a wider
            // one reposts this task.
            if (length / maxWidth <= 1)
            {
                RemoteLogger.info("this2");
                handler.postDelayed(shortDelayRunnable, 2000L);
            }
            else
            {
                handler.postDelayed(longDelayRunnable, 2000L);
            }
        }
    };
}
