/*
 * Hosts a Cocos2d-x game screen and connects it to the Android UI. Native code calls in to show or
 * update progress and alert dialogs, pass events through gameToSystem, store auto-play info, play
 * notification sounds and set a leave message. Java calls out through native methods to return
 * dialog button choices, stop auto play and finish the game. Dialog and navigation work is posted
 * to a Handler created with the activity, so it runs on that Handler's thread whatever thread the
 * caller uses. A static reference gives other code the live instance.
 */
package sgt.o8app.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.view.WindowManager;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.HomeWatcher;
import com.cydetro.prime.ui.common.ProgressDialogFragment;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.GameMessageParser;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.gamemodel.CodeClassifier;
import sgt.utils.device.RemoteLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class GameActivity extends Cocos2dxActivity {

	private ProgressDialogFragment progressFragment = null;
	private CommonDialog           dialog = null;
	private SwipeMenu              menu = null;
	private Handler                handler = new Handler();

	/**
	 * The id fields are -1 when the intent lacks the extra.
	 */
	private int     gameId = -1; 
	private int     groupId = -1;
	private int     gameType = -1;
	/**
	 * Tracks whether a progress dialog has been requested. Type 1 sets it, types 0 and 4 clear it,
	 * and showProgress creates no fragment once it is false.
	 */
	private boolean dialogShowing = false;
	/**
	 * Set by forceFinish and read both from posted runnables and from whatever thread calls
	 * startActivity. Once it is true, navigation is neither posted nor carried out.
	 */
	private volatile boolean exiting = false;
	
	/**
	 * Set in e() and cleared in k(), so it is null outside that span.
	 */
	private static GameActivity instance = null;
	
	public static GameActivity getGameActivity() {
		return instance;
	}
	
	@Override
	protected void e() {
		instance = this;
		
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		gameId = getIntent().getIntExtra( "game_id", -1);
		groupId = getIntent().getIntExtra( "group_id", -1);
		// gameType is derived only from gameId, so an intent without game_id classifies -1.
		gameType = CodeClassifier.classify( gameId);
		
		showConnectingDialog();

		// Swipe menu
		menu = new SwipeMenu( this);
		
		// Register screen listener; auto play is stopped when the screen turns off.
		IntentFilter screen_filter = new IntentFilter();
		screen_filter.addAction( Intent.ACTION_SCREEN_ON);
		screen_filter.addAction( Intent.ACTION_SCREEN_OFF);
		// Must be matched by the unregisterReceiver call in k().
		registerReceiver( screenOffReceiver, screen_filter);
		
		// Add home and recent-app button listener
    	homeWatcher = new HomeWatcher( this);
        
        // Ringtone manager for the notification sounds
        ringtoneManager = new RingtoneManager( this);
        ringtoneManager.setType( RingtoneManager.TYPE_NOTIFICATION);
	}
	
	@Override
	protected void h() {
		// Set home key listener
		homeWatcher.setListener( exitListener);
		homeWatcher.start();
	}
	
	@Override
	protected void i() {
		// Remove home key listener
		homeWatcher.setListener( null);
        homeWatcher.stop();
	}
	
	@Override
	protected void k() {
		
		instance = null;
		
		unregisterReceiver( screenOffReceiver);
	}
	
	@Override
	protected boolean a() {
		return ModelHelper.isModelReady();
	}
	
	/**
	 * Builds {"title": connecting text} with id -1 and shows it as a type 1 progress request.
	 */
	private void showConnectingDialog() {
		try {
			JSONObject dialog_data_json = new JSONObject();
			dialog_data_json.put( "title", getString( R.string.progress_message_connecting));
			
			getDialogResponse( 1, -1, dialog_data_json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs one post later than the type 1 handler that called it, when dialogShowing is already
	 * true. If a type 0 or 4 request ran in between, dialogShowing is false again and no fragment
	 * is created. Any earlier fragment is dismissed first, so at most one is left showing.
	 */
	private void showProgress( final DialogData data) {
        handler.post( new Runnable() {
			@Override
			public void run() {
				if( progressFragment != null){
					progressFragment.dismissAllowingStateLoss();
					progressFragment = null;
				}
				if( !dialogShowing) return;

				progressFragment = ProgressDialogFragment.newInstance( data.title, MyApp.getGameScale());
				progressFragment.setCancelable( false);
				progressFragment.show( getSupportFragmentManager(), "progressFragment");
			}
		});
    }
    
    /**
     * A non-empty title gives a normal dialog with title and message. Otherwise the message
     * becomes the title in the single style. One button text gives a single button. Two or more
     * give left and right buttons, and texts beyond the second are ignored. None gives no buttons.
     */
    private void showDialog( final DialogData data){
        handler.post( new Runnable() {
			@Override
			public void run() {
	    		if( data.title != null && !data.title.isEmpty()) {
	    			dialog = new CommonDialog( GameActivity.this, CommonDialog.Style.NORMAL, MyApp.getGameScale());
					dialog.setTitleText( data.title);
					dialog.setMessage( data.message);
	    		} else {
	    			dialog = new CommonDialog( GameActivity.this, CommonDialog.Style.SINGLE, MyApp.getGameScale());
					dialog.setTitleText( data.message);
	    		}


				dialog.setCancelable( false);

				if( data.buttons.size() == 1) {
					dialog.setButtonMode( CommonDialog.ButtonMode.SINGLE);
					dialog.setSingleButton( data.buttons.get( 0),
							getResources().getColor( R.color.c1_white_01),
							R.drawable.common_selector_btn_black);
				} else if ( data.buttons.size() >= 2) {
					dialog.setButtonMode( CommonDialog.ButtonMode.OK_AND_CANCEL);
					dialog.setLeftButton( data.buttons.get( 0),
							getResources().getColor( R.color.c1_white_01),
							R.drawable.common_selector_btn_black);
					dialog.setRightButton( data.buttons.get( 1),
							getResources().getColor( R.color.c1_white_01),
							R.drawable.common_selector_btn_black);
				} else {
					dialog.setButtonMode( CommonDialog.ButtonMode.NONE);
				}
				
				// The request id is stored in the listener, so the answer returned to native code
				// names the dialog it belongs to.
				dialog.setListener( new DialogButtonListener( data.id));
				dialog.show();
			}
		});
    }
	
	public void showMenu(){
        // show the menu
		if( !menu.isShowing()) {
			menu.show();
			menu.setListener( menuListener);
		}
    }
	private SwipeMenu.MenuListener menuListener = new SwipeMenu.MenuListener() {
		@Override
		public void onClick(final int index) {
			// Menu index n opens pageIndex n+1. For example, index 0 gives pageIndex 1, which is
			// main page 0.
			startActivity( index + 1, false);
		}
		
		@Override
		public void onDismiss() {
		}
	};
	
	/**
	 * pageIndex 0 broadcasts exit-and-logout. Values 1 to 5 open MainActivity at page pageIndex-1,
	 * so 3 opens page 2. Any other value only sets auto-play mode. The game is left right away on
	 * the calling thread, without waiting for the posted navigation.
	 */
	public void startActivity( final int pageIndex, final boolean exitGame) {
		RemoteLogger.info( "PageIndex : " + pageIndex + " Do Exit : " + exitGame);

		if( !exiting) {
			handler.post( new Runnable() {
				@Override
				public void run() {
					
					// Auto play stays on while the user only navigates, and is turned off when the
					// game is being left.
					ModelHelper.setBoolean( GlobalModel.AutoPlaySettings.autoPlayMode, !exitGame);

					int mainPageIndex = -1;
					switch( pageIndex) {
					case 0:
                        sendBroadcast( new Intent(  AppSetup.BroadcastActions.exitAndLogout));
						break;
					case 1:
						mainPageIndex = 0;
						break;
					case 2:
						mainPageIndex = 1;
						break;
					case 3:
						mainPageIndex = 2;
						break;
					case 4:
						mainPageIndex = 3;
						break;
					case 5:
						mainPageIndex = 4;
						break;
					}

					// exiting is checked again because forceFinish may run between posting and
					// running this block.
					if( mainPageIndex >= 0 && !exiting) {
						Intent intent = new Intent( GameActivity.this, MainActivity.class);
						// These flags bring an existing MainActivity to the front instead of
						// stacking a new one.
						intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra( "page_index", mainPageIndex);

						// Append dialog data
						if( exitGame) {
							// These are the values stored by showMessageWhenLeave. They are empty
							// strings when nothing was stored.
							intent.putExtra( "dialog_title", pendingTitle);
							intent.putExtra( "dialog_message", pendingMessage);
						}

						startActivity( intent);

						c();
					}
				}
			});
		}

		// Runs even when exiting is already set, unlike the navigation above.
		if( exitGame) {
			exitGame();
		}
    }

	/**
	 * Event 1 navigates using PageIndex and ExitGame, and a missing key cancels it. Event 10
	 * leaves the game when its DATA holds GMConnectFail. Other ids are ignored.
	 */
	public void gameToSystem(String Message) {
		
		int eventId = GameMessageParser.parseEventId( Message);

		if (eventId == 1) {
			
			JSONObject game_data = GameMessageParser.parseGameData( Message);
			
			if( game_data != null){
				
				// These defaults are replaced only when both keys parse. A missing key returns
				// before any navigation.
				int pageIndex = 0;
				boolean exitGame = false;
				
				try {
					pageIndex = game_data.getInt( "PageIndex");
					exitGame = game_data.getBoolean( "ExitGame");
				} catch (JSONException e) {
					return;
				}
				
				startActivity( pageIndex, exitGame);
			}
		} else if( eventId == 10) {
			JSONObject game_data = GameMessageParser.parseGameData( Message);
			if( game_data == null) return;
			
			try {
				// The GMConnectFail value is read and thrown away. PageIndex picks the
				// destination, and the exit is always forced.
				game_data.getInt( "GMConnectFail");
				startActivity( game_data.getInt( "PageIndex"), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public native void systemToGame(String msg);
	
	/**
	 * Setting 0 plays the system default notification sound. A value n > 0 plays entry n-1 of the
	 * notification ringtone list, so 3 plays the third entry.
	 */
	public void showSoundNotification(){
        int soundType = ModelHelper.getInt( GlobalModel.CacheSettings.notificationAudio);
        
        Ringtone ringtone = null;
        
        // Play default sound
        if( soundType == 0) {
            ringtone = RingtoneManager.getRingtone( this, RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION));
        }
        // Play others
        else {
        	// Loads the ringtone list cursor, which getRingtone(int) reads from when indexing.
        	ringtoneManager.getCursor();
        	ringtone = ringtoneManager.getRingtone( soundType - 1);
        }
        
        ringtone.play();
    }
	
	/**
	 * The alpha transition is applied after finish and replaces the default exit animation.
	 */
	private void exitGame() {
    	RemoteLogger.debug( "GameClose exitGame...");

		b();

    	finish();

		//  Apply Alpha animation
    	overridePendingTransition( R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }
	
	/**
	 * The four values are stored in the model before the broadcast, so receivers read current
	 * values from it.
	 */
	public void showInfo(String Info ,String Credit,String LMCredit,String WinScore)
	{
      RemoteLogger.info("showInfo...sInfo:"+Info+",sCredit:"+Credit+",sLMCredit:"+LMCredit+",sWinScore:"+WinScore);

	  ModelHelper.setString( GlobalModel.AutoPlaySettings.autoPlayInfo, Info);
	  ModelHelper.setString( GlobalModel.AutoPlaySettings.autoPlayScore, WinScore);
	  ModelHelper.setString( GlobalModel.AutoPlaySettings.autoPlayFacaijin, LMCredit);
	  ModelHelper.setString( GlobalModel.AutoPlaySettings.autoPlayPoint, Credit);
	  
	  sendBroadcast( new Intent( AppSetup.BroadcastActions.autoPlayMode));
	}
	
	/**
	 * Parses the same JSON as dialogs and keeps the title and message. startActivity attaches them
	 * to MainActivity when the game is left.
	 */
	public void showMessageWhenLeave( String message) {
		DialogData data = new DialogData( -1, message);
		pendingTitle = data.title;
		pendingMessage = data.message;
	}
	
    /**
     * Type 0 dismisses both dialogs, 1 shows the progress dialog or updates its text with the JSON
     * title, 2 replaces the alert dialog, and 4 hides the progress dialog. Any other type does
     * nothing. The JSON is parsed on the calling thread and the UI change happens on the handler's
     * thread.
     */
    public void getDialogResponse( final int type, final int id, final String message){
    	
    	RemoteLogger.info( "getDialogResponse - type: " + type + ", id: " + id + ", body: " + message);
  	
        final DialogData data = new DialogData( id, message);
        
        handler.post( new Runnable() {
			@Override
			public void run() {
				switch( type){
				case 0:
					dismissDialogs();
					break;
				case 1:
					// dialogShowing is set before progressFragment is created; once it exists an
					// update changes its text instead of recreating it.
					if(dialogShowing && progressFragment != null)
						progressFragment.setMessage( data.title);
					else{
						showProgress( data);
						dialogShowing = true;
					}
					break;
				case 2:
					// The old dialog is dismissed before showDialog replaces the shared field, so
					// it is not left on screen.
					if ( dialog != null) dialog.dismiss();
					showDialog( data);
					break;
				case 4:
					if(dialogShowing){
						if( progressFragment != null) progressFragment.dismissAllowingStateLoss();
						dialogShowing = false;
					}
					break;
				default:
					break;
						
				}
			}
		});
    }
    
    public native void setDialogResponse( final int id, final int state);
    
    /**
     * Shared by type 0. It clears dialogShowing, so a showProgress that is still pending creates
     * nothing.
     */
    private void dismissDialogs(){
    	
    	// Dismiss progress.
    	if( dialogShowing) {
			if( progressFragment != null) progressFragment.dismissAllowingStateLoss();
			dialogShowing = false;
    	}
    	
    	// Dismiss dialog.
		if( dialog != null) {
			dialog.dismiss();
		}
    }
	
	/**
	 * Parses {"title", "message", "button_text_array"}. Missing keys give empty strings and an
	 * empty button list. Malformed JSON gives the same empty result after the error is printed.
	 */
	private class DialogData{
    	
		public int id;
		public String title;
		public String message;
		public ArrayList<String> buttons;
		
		public DialogData( final int id, final String inputJson) {
			
			this.id = id;
			JSONObject data_json = null;

			try {
				data_json = new JSONObject( inputJson);
				title = data_json.optString( "title");
				message = data_json.optString( "message");
				buttons = new ArrayList<String>();
				
				// optJSONArray gives null when the key is absent or is not an array, and then no
				// buttons are added.
				JSONArray string_array = data_json.optJSONArray( "button_text_array");
				if( string_array != null) {
					for( int n = 0; n < string_array.length(); n++) {
						buttons.add( string_array.getString( n));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				title = "";
				message = "";
				buttons = new ArrayList<String>();
			}			
		}
	}
	
	/**
	 * Confirm (the right or single button) sends state 1; cancel (the left button) and close send 0.
	 */
	private class DialogButtonListener extends CommonDialog.OnConfirmListener {
		
		private final int responseId;
		
		public DialogButtonListener( final int responseId) {
			this.responseId = responseId;
		}
		
		@Override
		public void onConfirm() {
			dialog.dismiss();
			setDialogResponse( responseId, 1);
		}

		@Override
		public void onCancel() {
			dialog.dismiss();
			setDialogResponse( responseId, 0);
		}
		
		@Override
		public void onClose() {
			dialog.dismiss();
			setDialogResponse( responseId, 0);
		}
	}
	/**
	 * Home and recent-apps presses both stop auto play through native code.
	 */
	private HomeWatcher.HomeKeyListener exitListener = new HomeWatcher.HomeKeyListener() {
        @Override
        public void onHomeKeyPressed() {
        	stopAutoPlay();
        }
 
        @Override
        public void onRecentAppsPressed() {
        	stopAutoPlay();
        }
    };
 
    
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Screen-on is registered but ignored; only screen-off stops auto play.
			if( intent.getAction().equals( Intent.ACTION_SCREEN_OFF)){
				stopAutoPlay();
			}
		}
	};
	
    public native void stopAutoPlay();
    
    private HomeWatcher homeWatcher = null;
    
    private String pendingTitle = "";
    private String pendingMessage = "";

    private RingtoneManager ringtoneManager = null;
    
	public enum JoinType{
		
		RANDOM_SEAT,
		BAKC_TO_RESERVED,
		NORMAL
	}    
	
	/**
	 * exiting is set before finishGame, so pending and later navigation is dropped.
	 */
	public void forceFinish() {
		exiting = true;
		finishGame();
	}
	public native void finishGame();

	public void loadFin() {
	}


}
