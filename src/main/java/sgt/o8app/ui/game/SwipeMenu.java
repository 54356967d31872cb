/*
 * Shows a bottom menu over the current activity that the user can tap or drag down to close.
 * show() inflates the layout into a shared full-screen RelativeLayout and slides the box in. Click
 * and touch handlers are attached only when that animation ends, and the hide animation removes
 * them as it starts, then calls dismiss() when it ends. A downward drag either dismisses the box
 * or springs it back through slideRunnable. setListener() must be called before the user taps, and
 * again after every dismiss(), because dismiss() clears the listener.
 */
package sgt.o8app.ui.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.common.ViewScaler;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class SwipeMenu {

	private RelativeLayout rootLayout = null;

	// view
	private final Context context;
	private RelativeLayout menuLayout = null;
	private RelativeLayout outsideLayout = null;

	private ImageView realTimeStateButton = null;
	private ImageView chatButton = null;
	private ImageView bankButton = null;
	private ImageView settingsButton = null;
	private ImageView closeButton = null;

	private LinearLayout swipeBoxLayout = null;

	// other
	private Handler handler = null;
	private boolean isDragging = false;
	private boolean showing = false;
	private MenuListener listener = null;
	/**
	 * Springs the box back after a short drag by moving it up 10 px every 16 ms from currentY,
	 * then pins it at menuTop and stops. Example: released with its top at 460 and menuTop at 400,
	 * it takes six runs, about 96 ms.
	 */
	private Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			currentY = currentY - 10;
			if (currentY <= menuTop) {
				swipeBoxLayout.layout(swipeBoxLayout.getLeft(), menuTop,
						swipeBoxLayout.getRight(), swipeBoxLayout.getHeight()
								+ menuTop);
			} else {
				swipeBoxLayout.layout(swipeBoxLayout.getLeft(),
						(int) currentY, swipeBoxLayout.getRight(),
						(int) (swipeBoxLayout.getHeight() + currentY));
				handler.postDelayed(slideRunnable, (16));
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			// Maps buttons to listener indexes: real-time state is 0, chat 1, bank 3 and settings
			// 4, while a tap on the outside area reports onDismiss instead. listener must already
			// be set, since it is called without a check.
			switch (src.getId()) {
			case R.id.gameSwipeMenu_btn_realTimeState:
				listener.onClick(0);
				break;
			case R.id.gameSwipeMenu_btn_chat:
				listener.onClick(1);
				break;
			case R.id.gameSwipeMenu_btn_bank:
				listener.onClick(3);
				break;
			case R.id.gameSwipeMenu_btn_settings:
				listener.onClick(4);
				break;
			case R.id.gameSwipeMenu_rl_outsideLayout:
				listener.onDismiss();
				break;

			default:
				break;
			}

			// Every click, including ids not listed above, then slides the box out; the hide
			// animation's listener detaches all handlers and finally calls dismiss().
			Animation hideAni = AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_out);
			hideAni.setAnimationListener(hideAnimationListener);
			swipeBoxLayout.startAnimation(hideAni);
		}
	};

	/**
	 * Drag state shared by the touch listener and slideRunnable: currentY holds the finger or box
	 * position, and menuTop holds the resting top captured on ACTION_DOWN.
	 */
	private float currentY = 0;
	private float downY = 0;
	private float dragDistance = 0;
	private float touchOffset = 0;
	private int menuTop = 0;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag starts only when the press lands in the strip running from the box top to
				// twice the close button's height below that button's top. Example: menuTop 400,
				// button top 20 and height 30 give 400 < y <= 480.
				menuTop = swipeBoxLayout.getTop();

				if (event.getY() > menuTop
						&& event.getY() <= menuTop + closeButton.getTop()
								+ closeButton.getHeight() * 2) {
					// Keeping the finger's offset inside the box stops it from jumping, so this
					// first layout puts the top exactly at menuTop.
					touchOffset = event.getY() - menuTop;

					isDragging = true;
					downY = event.getY();
					swipeBoxLayout.layout(swipeBoxLayout.getLeft(),
							(int) (downY - touchOffset),
							swipeBoxLayout.getRight(),
							(int) (swipeBoxLayout.getHeight() + downY - touchOffset));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDragging) {
					currentY = event.getY();
					if (currentY > downY) {
						swipeBoxLayout.layout(swipeBoxLayout.getLeft(),
								(int) (currentY - touchOffset),
								swipeBoxLayout.getRight(),
								(int) (swipeBoxLayout.getHeight() + currentY - touchOffset));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDragging) {
					isDragging = false;
					currentY = swipeBoxLayout.getTop();
					dragDistance = event.getY() - downY;
					// The thresholds compare finger travel with box height. With a height of 300,
					// a 320 px drag removes the menu at once, 160 px plays the slide-out and 100
					// px springs back. onDismiss fires before dismiss(), which clears the
					// listener.
					if (dragDistance >= swipeBoxLayout.getHeight() / 2) {
						listener.onDismiss();
						if (dragDistance >= swipeBoxLayout.getHeight()) {
							dismiss();
						} else {
							Animation hideAni = AnimationUtils.loadAnimation(
									context, R.anim.push_bottom_out);
							hideAni.setAnimationListener(hideAnimationListener);
							swipeBoxLayout.startAnimation(hideAni);
						}
					} else {
						handler.postDelayed(slideRunnable, (16));
					}
				}
				break;
			default:
				break;
			}

			// Returning true on ACTION_DOWN is what keeps the MOVE and UP events coming to this
			// listener.
			return true;
		}
	};

	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Handlers are attached only after the slide-in ends, so taps made during the
			// animation are ignored.
			outsideLayout.setOnClickListener(clickListener);
			// member kind 4 leaves the menu buttons disabled
			if (ModelHelper.getInt(GlobalModel.ProfileSettings.memberKind) != 4)
			{
				realTimeStateButton.setOnClickListener(clickListener);
				chatButton.setOnClickListener(clickListener);
				bankButton.setOnClickListener(clickListener);
				settingsButton.setOnClickListener(clickListener);
			}
			menuLayout.setOnTouchListener(touchListener);
		}
	};
	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Detaching the handlers at the start stops further taps or drags from starting a
			// second hide while this one runs.
			outsideLayout.setOnClickListener(null);
			realTimeStateButton.setOnClickListener(null);
			chatButton.setOnClickListener(null);
			bankButton.setOnClickListener(null);
			settingsButton.setOnClickListener(null);
			menuLayout.setOnTouchListener(null);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted so that the views are removed on a later main-looper pass, not from inside
			// the animation callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}
	};

	public SwipeMenu(Context context) {
		this.context = context;

		// A handler on the main looper lets show() be called from any thread.
		handler = new Handler(this.context.getMainLooper());

		// The context must be an Activity, because it is cast in order to add rootLayout as
		// content.
		rootLayout = new RelativeLayout(context);
		((Activity) context).addContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				// showing becomes true only when this posted runnable runs, so isShowing() may
				// still return false just after show() returns.
				showing = true;

				View view = View.inflate(context, R.layout.game_swipe_menu,
						null);
				menuLayout = (RelativeLayout) view
						.findViewById(R.id.gameMenu_rl_layout);
				outsideLayout = (RelativeLayout) view
						.findViewById(R.id.gameSwipeMenu_rl_outsideLayout);
				realTimeStateButton = (ImageView) view
						.findViewById(R.id.gameSwipeMenu_btn_realTimeState);
				chatButton = (ImageView) view
						.findViewById(R.id.gameSwipeMenu_btn_chat);
				bankButton = (ImageView) view
						.findViewById(R.id.gameSwipeMenu_btn_bank);
				settingsButton = (ImageView) view
						.findViewById(R.id.gameSwipeMenu_btn_settings);
				closeButton = (ImageView) view
						.findViewById(R.id.gameSwipeMenu_btn_close);
				swipeBoxLayout = (LinearLayout) view
						.findViewById(R.id.gameSwipeMenu_ll_swipeBoxLayout);
				// member kind 4 shows the menu buttons dimmed
				if (ModelHelper.getInt(GlobalModel.ProfileSettings.memberKind) == 4)
				{
					realTimeStateButton.setAlpha(0.3f);
					chatButton.setAlpha(0.3f);
					bankButton.setAlpha(0.3f);
					settingsButton.setAlpha(0.3f);
					realTimeStateButton.setBackgroundResource(R.drawable.game_bottom_btn_feed_0001);
					chatButton.setBackgroundResource(R.drawable.game_bottom_btn_chat_0001);
					bankButton.setBackgroundResource(R.drawable.game_bottom_btn_bank_0001);
					settingsButton.setBackgroundResource(R.drawable.game_bottom_btn_option_0001);
				}
				
				
				rootLayout.addView(view);
				ViewScaler.scaleView(view, MyApp.getGameScale());
				Animation showAni = AnimationUtils.loadAnimation(context,
						R.anim.push_bottom_in);
				showAni.setAnimationListener(showAnimationListener);
				swipeBoxLayout.startAnimation(showAni);
			}
		});

	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Unlike show(), this is not posted, so it must run on the main thread; rootLayout itself
	 * stays attached for the next show().
	 */
	public void dismiss() {
		showing = false;
		listener = null;
		rootLayout.removeAllViews();
	}

	public interface MenuListener {
		public void onClick(int index);

		public void onDismiss();
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

}
