/*
 * Draws a vertical reel of three symbol bitmaps and animates it spinning until it stops on a
 * chosen symbol. loadSymbols decodes and scales the bitmaps. start posts startTask, which
 * schedules a Timer that posts frameTask to the Handler. Each frame moves offsetY by speed, shifts
 * symbolIndexes once a full symbol has scrolled by, and redraws. The int mode picks the phase,
 * setTargetSymbol moves it from spinning to slowing down, and the listener hears when the reel
 * passes a point and when it stops.
 */
package com.cydetro.prime.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cydetro.prime.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WheelView extends View {

	/**
	 * Row pitch in pixels, set only by setScale; until then it is 0 and all three rows draw at the
	 * same spot.
	 */
	private int symbolHeight;
	private WheelListener listener = null;
	/**
	 * Bound to the looper of the thread that constructs the view, so posted frames run on that
	 * thread and not on the Timer's.
	 */
	Handler handler = new Handler();

	private ArrayList<String> symbolNames = new ArrayList<>();
	/**
	 * Indexes into bitmaps for the rows, top to bottom; row 0 is drawn at offsetY, which is zero
	 * or negative while spinning, so the top row sits partly above the view.
	 */
	private int[] symbolIndexes = new int[]{1, 2, 3};
	private ArrayList<Bitmap> bitmaps = new ArrayList<>();
	private int targetIndex = -1;

	private Paint paint = null;
	private Timer timer  = new Timer();

	/**
	 * 0 is idle: frameTask has no case for it and only redraws.
	 */
	private int mode = 0;
	private int frameCount = 0;
	private float speed = 0;
	private float offsetX = 0;
	private float offsetY = 0;
	private double scale = 1;
	/**
	 * Starts true so that the first rise of offsetY above -100 fires onWheelPassed.
	 */
	private boolean passedThreshold = true;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setTextSize(60);
	}

	@Override
	protected void
	onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes from the wheel dimension resources times scale, whatever the parent's
		// specs allow.
		setMeasuredDimension((int) (getResources().getDimension(R.dimen.reelGame_wheel_width) * scale), (int) (getResources().getDimension(R.dimen.reelGame_wheel_height) * scale));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling the timer and dropping posted frames keeps frames from running after detach;
		// a cancelled Timer throws IllegalStateException on schedule, so start cannot be used
		// again afterwards.
		timer.cancel();
		handler.removeCallbacks(startTask);
		handler.removeCallbacks(frameTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSymbols(canvas);
	}

	private void drawSymbols(Canvas canvas) {

		for (int i = 0; i < 3; i ++) {
			canvas.drawBitmap(bitmaps.get(symbolIndexes[i]), offsetX
					, offsetY + symbolHeight * i, null);
		}
	}

	public void
	setScale(double scale) {
		this.scale = scale;
		// scaleValue halves a value and multiplies it by densityDpi/160, so with scale 1 the pitch
		// is 178 px at 320 dpi and 267 px at 480 dpi.
		symbolHeight = (int) (scaleValue(178) * this.scale);
		// The offsets are rescaled from their current values, so each call compounds on the
		// previous one.
		offsetX = (float) (scaleValue(offsetX) * this.scale);
		offsetY = (float) (scaleValue(offsetY) * this.scale);
		invalidate();
	}

	public void start() {
		setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		handler.post(startTask);
	}

	public void
	setTargetSymbol(String name) {
		// The first name that contains name as a substring wins; if none matches, i ends at the
		// list size.
		int size = symbolNames.size();
		int i;
		for (i = 0; i < size; i++) {
			if (symbolNames.get(i).contains(name)) {
				break;
			}
		}
		targetIndex = i;

		// frameCount restarts because mode 3 counts 100 frames from here; the speed goes back to
		// the spinning speed, for example 60 px at 320 dpi and scale 1.
		frameCount = 0;
		setWheelMode(3);
		speed = (float) (scaleValue(60) * scale);
	}

	public void recycleBitmaps() {
		for (int i = 0; i < bitmaps.size(); i ++) {
			bitmaps.get(i).recycle();
		}
		// After this bitmaps is empty, so drawing needs another loadSymbols first.
		bitmaps.clear();
	}

	public void setWheelListener(WheelListener listener) {
		this.listener = listener;
	}

	/**
	 * Bitmaps are scaled by the scale at load time, so setScale must come first for them to match
	 * symbolHeight; names needs at least as many entries as resouces.
	 */
	public void loadSymbols(int[] resouces, String[] names) {
		for (int i = 0; i < resouces.length; i++) {
			symbolNames.add(names[i]);

			Matrix matrix = new Matrix();
			matrix.postScale((float) scale, (float) scale);
			Bitmap symbol = BitmapFactory
					.decodeResource(getResources(), resouces[i]);
			symbol = Bitmap.createBitmap(symbol, 0, 0, symbol.getWidth()
					, symbol.getHeight(), matrix, true);
			bitmaps.add(symbol);
		}

		// The last loaded symbol starts in the top row; getRandomSymbolKey only returns 0 to size
		// - 2, so after this it shows up again only as the target.
		symbolIndexes[0] = symbolNames.size() - 1;
		symbolIndexes[1] = getRandomSymbolKey();
		symbolIndexes[2] = getRandomSymbolKey();
	}

	private int getRandomSymbolKey() {
		Random r = new Random();
		int key;
		key = r.nextInt(symbolNames.size() - 1);
		// Keys are redrawn until they differ from the middle and bottom rows, so a symbol pushed
		// in at the top never repeats either row below it.
		while (key == symbolIndexes[1] || key == symbolIndexes[2]) {
			key = r.nextInt(symbolNames.size() - 1);
		}
		return key;
	}

	private void shiftSymbols() {
		symbolIndexes[2] = symbolIndexes[1];
		symbolIndexes[1] = symbolIndexes[0];
		symbolIndexes[0] = getRandomSymbolKey();
	}

	private void shiftToTarget() {
		symbolIndexes[2] = symbolIndexes[1];
		symbolIndexes[1] = symbolIndexes[0];
		symbolIndexes[0] = targetIndex;
	}

	/**
	 * Hysteresis: fires once when offsetY rises above -100 and re-arms only after offsetY falls
	 * below -200; both bounds are raw pixels and are not scaled.
	 */
	private void checkThreshold(float offsetY) {
		if (passedThreshold) {
			if (offsetY > -100) {
				passedThreshold = false;
				if (listener != null) {
					listener.onWheelPassed();
				}
			}
		} else {
			if (offsetY < -200) {
				passedThreshold = true;
			}
		}
	}

	private Runnable startTask = new Runnable() {
		@Override
		public void run() {
			setWheelMode(1);
			frameCount = 0;
			// The first frame comes after 30 ms, then one every 10 ms; the TimerTask only posts,
			// so that frameTask runs on the handler's thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(frameTask);
				}
			}, 30, 10);
		}
	};

	private void setWheelMode(int mode) {
		this.mode = mode;
	}

	public double
	scaleValue(double value) {
		double scale = getResources().getDisplayMetrics().densityDpi/160f;
		return (value / 2) * scale;
	}

	// Adds delta to current, but never returns less than limit.
	private float
	decelerate(float current, float delta, float limit) {
		// With a negative delta the speed falls toward limit, and a current below limit jumps up
		// to it: decelerate(5, -0.2f, 53f) returns 53.
		float increment;
		increment = current + delta;
		if (increment > limit) {
			return increment;
		}
		return limit;
	}

	// Modes: 1 wind-up, 2 spinning, 3 slowing down, 4 bringing in the target,
	// 5 approaching the stop position, 6 bounce and stop.
	private Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			switch (mode) {
				// Wind-up: at 320 dpi with pitch 178, frame 1 sets speed to (int) -8.9 = -8, so
				// frames 1 to 4 pull the reel back 32 px before frames 5, 8 and 11 speed it up.
				case 1:
					frameCount++;
					switch (frameCount) {
						case 1:
							speed = (int) scaleValue(((double) symbolHeight) * -0.05);
							break;

						case 5:
							speed = (int) scaleValue(((double) symbolHeight) * 0.05);
							break;

						case 8:
							speed = (int) scaleValue(((double) symbolHeight) * 0.15);
							break;

						case 11:
							speed = (int) scaleValue(((double) symbolHeight) * 0.3);
							frameCount = 0;
							setWheelMode(2);
							speed = (float) (scaleValue(60) * scale);
							break;
					}
					offsetY += speed;
					break;

				case 2:
					// Once the top row is fully in view (offsetY > 0), the reel moves back one
					// pitch and a new random symbol enters at the top, so the motion looks
					// continuous.
					offsetY += speed;
					if (offsetY > 0) {
						offsetY -= (float) symbolHeight;
						shiftSymbols();
					}
					checkThreshold(offsetY);
					break;

				case 3:
					frameCount++;
					// The speed drops 0.2 per frame from 60 to the floor of 57 within 15 frames;
					// the speed of 5 set at frame 100 is raised to 53 on the first mode-4 frame.
					speed = decelerate(speed, -0.2f, 57f);
					offsetY += speed;
					if (offsetY > 0) {
						offsetY -= (float) symbolHeight;
						shiftSymbols();
					}

					if (frameCount == 100) {
						frameCount = 0;
						setWheelMode(4);
						speed = (float) (5);
					}
					checkThreshold(offsetY);

					break;

				case 4:
					// Here frameCount counts wraps: the first wrap puts the target in the top row,
					// and the second moves it to the middle row before the final approach.
					speed = decelerate(speed, -0.2f, 53f);
					offsetY += speed;
					if (offsetY > 0) {
						offsetY -= (float) symbolHeight;

						if (++frameCount == 1) {
							shiftToTarget();
						} else {
							shiftSymbols();
						}
					}

					if ((frameCount == 2) &&
							(offsetY > (float) (scaleValue(-250) * scale))) {
						speed = (float) (scaleValue(3) * scale);
						setWheelMode(5);
					}
					checkThreshold(offsetY);
					break;

				case 5:
					// At 320 dpi the small speed of 3 applies for one frame before decelerate
					// lifts it to 52; nothing wraps here, so the target stays in the middle row.
					offsetY += speed;
					speed = decelerate(speed, -0.05f, 52f);
					if (offsetY >= (float) (scaleValue(-90) * scale)) {
						frameCount = 0;
						setWheelMode(6);
					}
					checkThreshold(offsetY);

					break;

				case 6:
					// A scripted bounce: listed frames set offsetY outright and unlisted ones keep
					// the last value; frame 12 sets minus the scaled 178, which matches
					// -symbolHeight up to the int cast, so the target row ends at the top of the
					// view.
					frameCount++;
					switch (frameCount){
						case 1:
							offsetY = (float) (scaleValue(20) * scale);
							break;

						case 2:
							offsetY = (float) (scaleValue(0) * scale);
							break;

						case 3:
							offsetY = (float) (scaleValue(-20) * scale);
							break;

						case 5:
							offsetY = (float) (scaleValue(-50) * scale);
							break;

						case 8:
							offsetY = (float) (scaleValue(-75) * scale);
							break;

						case 10:
							offsetY = (float) (scaleValue(-100) * scale);
							break;

						case 11:
							offsetY = (float) (scaleValue(-150) * scale);
							break;

						case 12:
							offsetY = (float) (scaleValue(-178) * scale);
							if (listener != null) {
								listener.onWheelFinished();
							}
							timer.cancel();
							break;
					}
					break;
			}
			// Runs on every frame, idle ones included, so onDraw picks up the new offsets.
			invalidate();
		}
	};

	public interface WheelListener{

		void onWheelPassed();

		void onWheelFinished();
	}
}
