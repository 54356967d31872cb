/*
 * Runs a one-time lucky-reel reveal screen. The amount and bonus come from the launching Intent.
 * After the player taps start, five reels spin and stop on a lucky symbol followed by the four
 * digits of the amount, then a win panel shows the total. Control passes through delayed Runnables
 * on one Handler and through StepAnimationListener objects, whose step number picks the next
 * action when an animation ends; WheelEventListener reports each reel stopping, and the last one
 * starts the reveal chain. With a bonus, a further chain counts it into the shown amount before
 * the submit button appears, and submit returns to MainActivity.
 */
package com.cydetro.prime.ui.activity;

import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.base.BaseActivity;
import com.cydetro.prime.ui.common.BackgroundMusicPlayer;
import com.cydetro.prime.ui.common.LabelAtlasText;
import com.cydetro.prime.ui.common.SoundPlayer;

import java.util.Locale;

import sgt.utils.device.UiUtils;

public class ReelGameActivity extends BaseActivity {
    
    private ImageView infoLed = null;
    private ImageView startButton = null;
    private ImageView leftTri = null;
    private ImageView rightTri = null;
    
    private LinearLayout startBtnLayout = null;
    private ImageView startBtnLight = null;
    private ImageView startLight = null;
    private ImageView goodLuck = null;
    private ImageView goodLuckLight = null;
    private RelativeLayout winLayout = null;
    private LabelAtlasText luckyMoneyText = null;
    private LabelAtlasText luckyMoneyFxText = null;
    private ImageView submitButton = null;
    private ImageView leftRightLight = null;
    private ImageView topLight = null;
    private ImageView fontLight = null;
    private ImageView logoLight = null;
    private ImageView winBonusBox = null;
    private RelativeLayout luckyBonusLayout = null;
    private LabelAtlasText luckyBonusText = null;
    
    /**
     * Four firework views; fireworkRunnable shows all of them and starts their frame animations
     * together.
     */
    private ImageView[] fireworks = new ImageView[4];
    
    /**
     * Five reels. Reel 0 is given the last entry of WheelSymbols.symbols as its target, and reels
     * 1 to 4 are given the digits of giftValue.
     */
    private WheelView[] wheels = new WheelView[5];
    private ImageView[] luckyMoneyLights = new ImageView[5];
    private LinearLayout luckyMoneyLightLayout = null;

    /**
     * Amount read from the Intent. runsCountRunnable increases it during the bonus count, so after
     * that it holds the running total shown on screen.
     */
    private int giftValue = 0;
    /**
     * Bonus read from the Intent. Step 4 and step 5 check whether it is above zero to choose the
     * bonus path, and runsCountRunnable drains it to zero.
     */
    private int giftBonus = 0;
    
    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity. Every
     * delayed Runnable here is posted through it, which is why onDestroyed can cancel them all in
     * one place.
     */
    private Handler handler = new Handler();
    /**
     * Index of the reel that is spinning up. The start tap uses it at 0 for reel 0, spinRunnable
     * advances it every 450 ms, and it returns to 0 once all five reels have started.
     */
    private int wheelIndex = 0;
    /**
     * Index of the next reel to receive its stop symbol, advanced by targetRunnable.
     */
    private int targetIndex = 0;
    /**
     * Shared by the start button's pulse and by touchListener, which cancels and restarts this
     * same instance on press and release.
     */
    private Animation logoAlphaAnimation = null;
    /**
     * Indexes 0 to 9 hold the digit images and index 10 holds the lucky image. The code picks
     * digits by their numeric value and picks the lucky image through length - 1.
     */
    private static final int[] SYMBOL_DRAWABLES = {
            R.drawable.lucky_reel_sym_fx_0, 
            R.drawable.lucky_reel_sym_fx_1,
            R.drawable.lucky_reel_sym_fx_2,
            R.drawable.lucky_reel_sym_fx_3,
            R.drawable.lucky_reel_sym_fx_4,
            R.drawable.lucky_reel_sym_fx_5,
            R.drawable.lucky_reel_sym_fx_6,
            R.drawable.lucky_reel_sym_fx_7,
            R.drawable.lucky_reel_sym_fx_8,
            R.drawable.lucky_reel_sym_fx_9,
            R.drawable.lucky_reel_sym_fx_lucky
    };
    /**
     * One sound ID per reel for its spin sound, stored at that reel's index so that reel's own
     * WheelEventListener can stop it.
     */
    private int[] wheelSoundIds = new int[5];
    
    BackgroundMusicPlayer backgroundMusic = null;
    SoundPlayer soundPlayer = null;
 
    @Override
    protected void initData() {
        // Both extras default to 0 when missing. With a bonus of 0, the bonus chain is never
        // posted and step 5 shows submit directly.
        giftValue = getIntent().getIntExtra("gift_value", 0);
        giftBonus = getIntent().getIntExtra("gift_bonus", 0);
        // The extras are read first because p() builds the amount text and digit lights from
        // giftValue. q() sets up the players that the listeners wired in p() will use later.
        q();
        p();
    }

    @Override
    protected void onResumed() {
        // Audio follows the activity lifecycle, so sound stops while the screen is in the
        // background.
        backgroundMusic.resume();
        soundPlayer.resume();
    }

    @Override
    protected void onPaused() {
        backgroundMusic.pause();
        soundPlayer.pause();
    }

    @Override
    protected void onDestroyed() {
        // Releases the bitmaps each reel holds from loadSymbols.
        wheels[0].recycleBitmaps();
        wheels[1].recycleBitmaps();
        wheels[2].recycleBitmaps();
        wheels[3].recycleBitmaps();
        wheels[4].recycleBitmaps();
        
        // Both players are set to null after release. onWheelFinished tests for that null to
        // ignore reel callbacks that arrive after destruction.
        backgroundMusic.release();
        backgroundMusic = null;
        soundPlayer.release();
        soundPlayer = null;
        
        // Removes every Runnable this activity may still have pending, so none of them runs
        // against released players or views after onDestroyed.
        handler.removeCallbacks(fireworkRunnable);
        handler.removeCallbacks(spinRunnable);
        handler.removeCallbacks(targetRunnable);
        handler.removeCallbacks(turnRunnable);
        handler.removeCallbacks(bonusRunnable);
        handler.removeCallbacks(runsRunnable);
        handler.removeCallbacks(runsCountRunnable);
        handler.removeCallbacks(runsOverRunnable);
    }
    
    private void p() {
        infoLed = (ImageView) findViewById(R.id.reelGame_iv_infoLed);
        startButton = (ImageView) findViewById(R.id.reelGame_iv_start);
        leftTri = (ImageView) findViewById(R.id.reelGame_iv_leftTri);
        rightTri = (ImageView) findViewById(R.id.reelGame_iv_rightTri);
        
        startBtnLight = (ImageView) findViewById(R.id.reelGame_iv_startBtnLight);
        startBtnLayout = (LinearLayout) findViewById(R.id.reelGame_ll_startBtnLayout);
        startLight = (ImageView) findViewById(R.id.reelGame_iv_startLight);
        goodLuck = (ImageView) findViewById(R.id.reelGame_iv_goodLuck);
        goodLuckLight = (ImageView) findViewById(R.id.reelGame_iv_goodLuckLight);
        winLayout = (RelativeLayout) findViewById(R.id.reelGame_rl_winLayout);
        luckyMoneyText = (LabelAtlasText) findViewById(R.id.reelGame_lat_luckyMoney);
        luckyMoneyFxText = (LabelAtlasText) findViewById(R.id.reelGame_lat_luckyMoneyFx);
        leftRightLight = (ImageView) findViewById(R.id.reelGame_iv_leftRightLight);
        topLight = (ImageView) findViewById(R.id.reelGame_iv_topLight);
        fontLight = (ImageView) findViewById(R.id.reelGame_iv_fontLight);
        logoLight = (ImageView) findViewById(R.id.reelGame_iv_logoLight);
        winBonusBox = (ImageView) findViewById(R.id.reelGame_iv_winBonusBox);
        luckyBonusLayout = (RelativeLayout) findViewById(R.id.reelGame_rl_luckyBonusLayout);
        luckyBonusText = (LabelAtlasText) findViewById(R.id.reelGame_lat_luckyBonus);
        
        fireworks[0] = (ImageView) findViewById(R.id.reelGame_iv_firework01);
        fireworks[1] = (ImageView) findViewById(R.id.reelGame_iv_firework02);
        fireworks[2] = (ImageView) findViewById(R.id.reelGame_iv_firework03);
        fireworks[3] = (ImageView) findViewById(R.id.reelGame_iv_firework04);
        
        wheels[0] = (WheelView) findViewById(R.id.reelGame_wv_wheel01);
        wheels[1] = (WheelView) findViewById(R.id.reelGame_wv_wheel02);
        wheels[2] = (WheelView) findViewById(R.id.reelGame_wv_wheel03);
        wheels[3] = (WheelView) findViewById(R.id.reelGame_wv_wheel04);
        wheels[4] = (WheelView) findViewById(R.id.reelGame_wv_wheel05);
        
        luckyMoneyLights[0] = (ImageView) findViewById(R.id.reelGame_iv_luckyMoneyLight01);
        luckyMoneyLights[1] = (ImageView) findViewById(R.id.reelGame_iv_luckyMoneyLight02);
        luckyMoneyLights[2] = (ImageView) findViewById(R.id.reelGame_iv_luckyMoneyLight03);
        luckyMoneyLights[3] = (ImageView) findViewById(R.id.reelGame_iv_luckyMoneyLight04);
        luckyMoneyLights[4] = (ImageView) findViewById(R.id.reelGame_iv_luckyMoneyLight05);
        
        luckyMoneyLightLayout = (LinearLayout) findViewById(R.id.reelGame_ll_luckyMoneyLightLayout);
        submitButton = (ImageView) findViewById(R.id.reelGame_iv_submit);
        
        // Applies the brightening matrix defined in colorMatrix to the drawable of the good-luck
        // glow image.
        goodLuckLight.getDrawable().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // One click listener serves both buttons and branches on the view ID. The touch listener
        // is attached to the start button alone, to pause its pulse while pressed.
        startButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        startButton.setOnTouchListener(touchListener);
        
        // The plain and effect texts start with the same digits. runsCountRunnable updates both
        // together, so they stay in step during the bonus count.
        luckyMoneyText.setAtlas(String.valueOf(giftValue), R.drawable.lucky_reel_win_number, 68, 84, '0');
        luckyMoneyFxText.setAtlas(String.valueOf(giftValue), R.drawable.lucky_reel_win_number_fx, 68, 84, '0');
        luckyBonusText.setAtlas(String.valueOf(giftBonus), R.drawable.lucky_reel_win_bonus_number, 48, 64, '0');
        
        // Idle animations for the attract screen shown before the player taps start.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_reelgame_left_tri);
        leftTri.startAnimation(animation);
        Animation animRightTri = AnimationUtils.loadAnimation(this, R.anim.anim_reelgame_right_tri);
        rightTri.startAnimation(animRightTri);
        
        // start button alpha
        logoAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_reelgame_logo_alpha);
        startButton.startAnimation(logoAlphaAnimation);
        Animation animInfoLed = AnimationUtils.loadAnimation(this, R.anim.anim_reelgame_info_led);
        // Step 0 makes the LED image toggle at the end of each animation. The tag is set to
        // "start" so the first end switches to the good-luck image.
        animInfoLed.setAnimationListener(new StepAnimationListener(0));
        infoLed.startAnimation(animInfoLed);
        infoLed.setTag("start");

        /*----------------wheel----------------*/
        wheels[0].setScale(MyApp.getGameScale());
        wheels[1].setScale(MyApp.getGameScale());
        wheels[2].setScale(MyApp.getGameScale());
        wheels[3].setScale(MyApp.getGameScale());
        wheels[4].setScale(MyApp.getGameScale());
        
        // Every reel receives the same symbol set. The listener index lets the callback know which
        // reel stopped and which spin sound to stop.
        wheels[0].loadSymbols(WheelSymbols.drawables, WheelSymbols.symbols);
        wheels[1].loadSymbols(WheelSymbols.drawables, WheelSymbols.symbols);
        wheels[2].loadSymbols(WheelSymbols.drawables, WheelSymbols.symbols);
        wheels[3].loadSymbols(WheelSymbols.drawables, WheelSymbols.symbols);
        wheels[4].loadSymbols(WheelSymbols.drawables, WheelSymbols.symbols);
        
        wheels[0].setWheelListener(new WheelEventListener(0));
        wheels[1].setWheelListener(new WheelEventListener(1));
        wheels[2].setWheelListener(new WheelEventListener(2));
        wheels[3].setWheelListener(new WheelEventListener(3));
        wheels[4].setWheelListener(new WheelEventListener(4));
        
        // Light 0 shows the lucky image and lights 1 to 4 show thousands, hundreds, tens and
        // units. For example, giftValue 2350 gives 2, 3, 5, 0. The lookups rely on giftValue being
        // between 0 and 9999, so each index is one digit from 0 to 9.
        luckyMoneyLights[0].setImageResource(SYMBOL_DRAWABLES[SYMBOL_DRAWABLES.length - 1]);
        luckyMoneyLights[1].setImageResource(SYMBOL_DRAWABLES[giftValue / 1000]);
        luckyMoneyLights[2].setImageResource(SYMBOL_DRAWABLES[(giftValue % 1000) / 100]);
        luckyMoneyLights[3].setImageResource(SYMBOL_DRAWABLES[(giftValue % 100) / 10]);
        luckyMoneyLights[4].setImageResource(SYMBOL_DRAWABLES[giftValue % 10]);
    }
    
    private void q() {
        // Starts the background track at once, so it plays during the attract screen until the
        // start tap stops it.
        backgroundMusic = new BackgroundMusicPlayer(this);
        backgroundMusic.play("activity/sound/luckybg.ogg", true);
        
        soundPlayer = new SoundPlayer(this);
        // Calls getSoundId once for each effect path that the later play calls use. The returned
        // IDs are not kept, because later code refers to these sounds by path.
        soundPlayer.getSoundId("activity/sound/7_1_fx.ogg");
        soundPlayer.getSoundId("activity/sound/congratulations.ogg");
        soundPlayer.getSoundId("activity/sound/rollspin.ogg");
        soundPlayer.getSoundId("activity/sound/rollstop.ogg");
        soundPlayer.getSoundId("activity/sound/shownum.ogg");
        soundPlayer.getSoundId("activity/sound/start.ogg");
        soundPlayer.getSoundId("activity/sound/turn3.ogg");
        soundPlayer.getSoundId("activity/sound/runs.ogg");
        soundPlayer.getSoundId("activity/sound/runsover.ogg");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reelgame;
    }
    
    /**
     * Posted by step 6 300 ms after the bonus box finishes scaling in. The casts require that each
     * firework view's drawable is an AnimationDrawable.
     */
    private Runnable fireworkRunnable = new Runnable() {
        
        @Override
        public void run() {
            fireworks[0].setVisibility(View.VISIBLE);
            fireworks[1].setVisibility(View.VISIBLE);
            fireworks[2].setVisibility(View.VISIBLE);
            fireworks[3].setVisibility(View.VISIBLE);
            ((AnimationDrawable)fireworks[0].getDrawable()).start();
            ((AnimationDrawable)fireworks[1].getDrawable()).start();
            ((AnimationDrawable)fireworks[2].getDrawable()).start();
            ((AnimationDrawable)fireworks[3].getDrawable()).start();
        }
    };
    
    /**
     * Starts the reels one after another, 450 ms apart. Tapping start at t=0 starts reel 0; this
     * Runnable starts reels 1 to 4 at 450, 900, 1350 and 1800 ms, and a run at 2250 ms finds index
     * 5, resets to 0 and stops reposting.
     */
    private Runnable spinRunnable = new Runnable() {
        
        @Override
        public void run() {
            wheelIndex++;
            if (wheelIndex < wheels.length) {
                wheelSoundIds[wheelIndex] = soundPlayer.play("activity/sound/rollspin.ogg", true);
                wheels[wheelIndex].start();
                handler.postDelayed(spinRunnable, 450);
            } else {
                wheelIndex = 0;
            }
            // Stopping begins only once the third reel has started. targetRunnable then first runs
            // near 950 ms, so each reel k spins about 950 ms before its target is set at 950 +
            // 450k ms.
            if (wheelIndex == 2) {
                handler.postDelayed(targetRunnable, 50);
            }
        }
    };
    
    /**
     * Gives reels their stop symbols one at a time, 450 ms apart, which matches the 450 ms start
     * stagger. Reel 0 gets the lucky symbol and the others get a digit of giftValue.
     */
    private Runnable targetRunnable = new Runnable() {
        @Override
        public void run() {
            if (targetIndex < wheels.length) {
                if (targetIndex == 0) {
                    wheels[targetIndex].setTargetSymbol(WheelSymbols.symbols[WheelSymbols.symbols.length - 1]);
                } else {
                    // The amount is padded to five characters and the character at the reel's
                    // index is taken, so character 0 is never used. For example, 2350 becomes
                    // "02350", giving reels 1 to 4 the characters 2, 3, 5 and 0, the same digits
                    // as the lights.
                    wheels[targetIndex].setTargetSymbol(String.valueOf(String.format(Locale.US, "%05d", giftValue).charAt(targetIndex)));
                }
                // After reel 4 is set, one more run finds the index at 5, resets it and ends the
                // chain without posting again.
                handler.postDelayed(targetRunnable, 450);
            } else {
                targetIndex = 0;
            }
            targetIndex++;
        }
    };
    
    /**
     * Posted 5000 ms after step 4 when a bonus exists. It plays a cue and then waits 3000 ms
     * before showing the bonus.
     */
    private Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            soundPlayer.play("activity/sound/turn3.ogg", false);
            handler.postDelayed(bonusRunnable, 3000);
        }
    };
    
    /**
     * Shows the bonus box and bonus text, then starts the count 1000 ms later. The box animation's
     * end, step 6, triggers the fireworks.
     */
    private Runnable bonusRunnable = new Runnable() {
        @Override
        public void run() {
            soundPlayer.play("activity/sound/7_1_fx.ogg", false);
            // Replaces the background player's track with the big-win music, played with false
            // where the attract-screen track was played with true.
            backgroundMusic.play("activity/sound/7_3_bigwin.ogg", false);
            winBonusBox.setVisibility(View.VISIBLE);
            luckyBonusLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_winbonusbox_scale_in);
            animation.setAnimationListener(new StepAnimationListener(6));
            winBonusBox.startAnimation(animation);
            Animation animBonusFont = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_winbonusfont_scale_in);
            luckyBonusLayout.startAnimation(animBonusFont);
            
            handler.postDelayed(runsRunnable, 1000);
        }
    };
    
    /**
     * Plays the counting sound, then begins the 120 ms count ticks.
     */
    private Runnable runsRunnable = new Runnable() {
        @Override
        public void run() {
            soundPlayer.play("activity/sound/runs.ogg", false);
            handler.postDelayed(runsCountRunnable, 120);
        }
    };
    
    private Runnable runsCountRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves up to 20 from the bonus to the shown total on every 120 ms tick. For example, a
            // bonus of 100 takes 5 ticks, then runsOverRunnable runs 120 ms later.
            int step = Math.min(20, giftBonus);
            // A bonus of 50 moves as 20, 20, then 10. The last step is the remainder, so giftBonus
            // reaches exactly 0 and the loop ends.
            giftValue = giftValue + step;
            giftBonus = giftBonus - step;
            luckyMoneyText.setText(String.valueOf(giftValue));
            luckyMoneyFxText.setText(String.valueOf(giftValue));
            if (giftBonus > 0) {
                handler.postDelayed(runsCountRunnable, 120);
            } else {
                handler.postDelayed(runsOverRunnable, 120);
            }
        }
    };
    
    /**
     * Ends the bonus path by stopping every sound, including the count sound, then plays the
     * closing cue and shows submit.
     */
    private Runnable runsOverRunnable = new Runnable() {
        @Override
        public void run() {
            soundPlayer.stopAll();
            soundPlayer.play("activity/sound/runsover.ogg", false);
            submitButton.setVisibility(View.VISIBLE);
        }
    };
    
    /**
     * Reacts to one reel stopping. The index is fixed at construction and matches the reel the
     * listener was attached to.
     */
    private class WheelEventListener implements WheelView.WheelListener {

        private int index;
        
        public WheelEventListener(int index) {
            this.index = index;
        }
        
        @Override
        public void onWheelPassed() {
            
        }

        @Override
        public void onWheelFinished() {
            // soundPlayer is null after onDestroyed, so a reel finishing after destruction does
            // nothing here.
            if (soundPlayer == null) {
                return;
            }
            // Stops only this reel's spin sound, so reels still spinning keep theirs.
            soundPlayer.stop(wheelSoundIds[index]);
            soundPlayer.play("activity/sound/rollstop.ogg", false);
            // Reel 4 is treated as the last to stop because it is started last. Its stop reveals
            // the digit lights, and step 3 runs when their animation ends.
            if (index == wheels.length - 1) {
                // last wheel
                luckyMoneyLightLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_wheeltextlight_alpha);
                animation.setAnimationListener(new StepAnimationListener(3));
                luckyMoneyLightLayout.startAnimation(animation);
                soundPlayer.play("activity/sound/shownum.ogg", true);
            }
        }
    }
    
    /**
     * The step number chooses the action at each animation's end. Step 0 loops the LED; steps 1
     * and 2 swap the start button for the good-luck banner; steps 3, 4 and 5 reveal the win panel;
     * step 6 fires the fireworks. Each step that continues the sequence loads a new Animation with
     * the next step's listener.
     */
    private class StepAnimationListener implements Animation.AnimationListener {

        private int step = -1;
        
        public StepAnimationListener(int step) {
            this.step = step;
        }
        
        @Override
        public void onAnimationStart(Animation animation) {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            switch (step) {
                case 0:
                    // The tag alternates between "start" and "good_luck", and each end swaps the
                    // image and reloads the same animation, which forms an endless loop.
                    if (infoLed.getTag().toString().equals("start")) {
                        infoLed.setImageResource(R.drawable.lucky_reel_info_led_good_luck);
                        infoLed.setTag("good_luck");
                    } else if (infoLed.getTag().toString().equals("good_luck")) {
                        infoLed.setImageResource(R.drawable.lucky_reel_info_led_start);
                        infoLed.setTag("start");
                    } else {
                        // Any other tag, such as the "stop" set by the start tap, ends the loop
                        // with no new animation started.
                        return;
                    }
                    Animation animInfoLed = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_info_led);
                    animInfoLed.setAnimationListener(new StepAnimationListener(0));
                    infoLed.startAnimation(animInfoLed);
                    break;
                case 1:
                    // Runs after the start button has animated out. It hides the button and shows
                    // the good-luck banner and its glow scaling in; the banner's end leads to step
                    // 2.
                    startBtnLayout.setVisibility(View.GONE);
                    startLight.setVisibility(View.GONE);
                    goodLuck.setVisibility(View.VISIBLE);
                    goodLuckLight.setVisibility(View.VISIBLE);
                    Animation animGoodLuck = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_goodluck_scale_in);
                    animGoodLuck.setAnimationListener(new StepAnimationListener(2));
                    goodLuck.startAnimation(animGoodLuck);
                    Animation animGoodLuckScale = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_goodlucklight_scale_in);
                    goodLuckLight.startAnimation(animGoodLuckScale);
                    break;
                case 2:
                    // The glow shows only while the banner scales in.
                    goodLuckLight.setVisibility(View.GONE);
                    break;
                case 3:
                    // Runs after the digit lights finish. stopAll also stops the number sound that
                    // the last reel started. The banner is hidden and its glow scales out, leading
                    // to step 4.
                    soundPlayer.stopAll();
                    luckyMoneyLightLayout.setVisibility(View.GONE);
                    goodLuck.setVisibility(View.GONE);
                    goodLuckLight.setVisibility(View.VISIBLE);
                    Animation animGoodLuckOut = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_goodluck_scale_out);
                    animGoodLuckOut.setAnimationListener(new StepAnimationListener(4));
                    goodLuckLight.startAnimation(animGoodLuckOut);
                    break;
                case 4:
                    // Shows the win panel and sets the LED to its win image. The panel's end leads
                    // to step 5.
                    soundPlayer.play("activity/sound/congratulations.ogg", false);
                    goodLuckLight.setVisibility(View.GONE);
                    infoLed.setImageResource(R.drawable.lucky_reel_info_led_win);
                    winLayout.setVisibility(View.VISIBLE);
                    Animation animWinPanel = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_winpanel_scale_in);
                    animWinPanel.setAnimationListener(new StepAnimationListener(5));
                    winLayout.startAnimation(animWinPanel);
                    // Only a remaining bonus schedules the bonus chain. Without one, submit is
                    // shown in step 5.
                    if (giftBonus > 0) {
                        handler.postDelayed(turnRunnable, 5000);
                    }
                    break;
                case 5:
                    // Starts the win panel's light effects; three of the images must hold
                    // AnimationDrawables for these casts.
                    leftRightLight.setVisibility(View.VISIBLE);
                    topLight.setVisibility(View.VISIBLE);
                    fontLight.setVisibility(View.VISIBLE);
                    logoLight.setVisibility(View.VISIBLE);
                    luckyMoneyFxText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) leftRightLight.getDrawable()).start();
                    ((AnimationDrawable) topLight.getDrawable()).start();
                    ((AnimationDrawable) fontLight.getDrawable()).start();
                    Animation animLogoLight = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_logo_alpha);
                    logoLight.startAnimation(animLogoLight);
                    Animation animLuckyMoneyFx = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_logo_alpha);
                    luckyMoneyFxText.startAnimation(animLuckyMoneyFx);
                    // With no bonus to count, submit can appear as soon as the panel is in.
                    // Otherwise runsOverRunnable shows it.
                    if (giftBonus <= 0) {
                        submitButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 6:
                    // The fireworks wait a further 300 ms after the bonus box has scaled in.
                    handler.postDelayed(fireworkRunnable, 300);
                    break;
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Pauses the start button's pulse while the finger is down and restarts it from the beginning
     * on release.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    logoAlphaAnimation.cancel();
                    logoAlphaAnimation.reset();
                    break;
                case MotionEvent.ACTION_UP:
                    logoAlphaAnimation.reset();
                    startButton.startAnimation(logoAlphaAnimation);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };
    
    /**
     * UiUtils.isFastClick decides which taps count, and both buttons share this debounce.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps that UiUtils treats as too fast are ignored.
            if (!UiUtils.isFastClick()) {
                int id = v.getId();
                if (id == R.id.reelGame_iv_submit) {
                    Intent intent = new Intent(ReelGameActivity.this, MainActivity.class);
                    // These flags bring an existing MainActivity to the front instead of stacking
                    // a new one, then this screen finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                    backgroundMusic.stop();
                    soundPlayer.stopAll();
                } else if (id == R.id.reelGame_iv_start) {
                    // Removing the click listener means start can begin the spin only once. Later
                    // taps reach the touch listener alone.
                    startButton.setOnClickListener(null);
                    // wheelIndex is 0 here, so this starts reel 0 and records its spin sound.
                    // spinRunnable starts the remaining reels.
                    wheelSoundIds[wheelIndex] = soundPlayer.play("activity/sound/rollspin.ogg", true);
                    wheels[wheelIndex].start();
                    handler.postDelayed(spinRunnable, 450);
                    
                    // start button 
                    // The "stop" tag makes step 0 end its LED loop instead of restarting it.
                    infoLed.setTag("stop");
                    // The tag is changed before cancel, so any end callback from the cancelled LED
                    // animation finds "stop" and does not reload the loop.
                    infoLed.getAnimation().cancel();
                    infoLed.setImageResource(R.drawable.lucky_reel_info_led_good_luck);
                    startLight.setVisibility(View.VISIBLE);
                    startBtnLight.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_start_light_scale);
                    startLight.startAnimation(animation);
                    Animation animStartOut = AnimationUtils.loadAnimation(ReelGameActivity.this, R.anim.anim_reelgame_start_out);
                    animStartOut.setAnimationListener(new StepAnimationListener(1));
                    startBtnLayout.startAnimation(animStartOut);
                    soundPlayer.play("activity/sound/start.ogg", false);
                    // The attract-screen music stops when the spin begins; the reel and reveal
                    // sounds carry the scene until bonusRunnable plays the big-win track.
                    backgroundMusic.stop();
                }
            }
        }
    };
    
    /**
     * A 4x5 ColorMatrix in row order red, green, blue, alpha. Each colour row keeps its own
     * channel and adds 100 in the offset column, while alpha is unchanged. A red value of 120
     * becomes 220, and 200 becomes 300, which is clamped to 255.
     */
    private final float[] colorMatrix = { 
            1, 0, 0, 0, 100, 
            0, 1, 0, 0, 100, 
            0, 0, 1, 0, 100, 
            0, 0, 0, 1, 0 
    };
}
