/*
 * Gets a game ready to run, then hands over to GameActivity. It reads the game, group, join type
 * and seat from the intent and tells any running GameActivity to finish. Then it asks for the
 * game's encryption key, and on success asks for the group's server details. Those details come
 * back to LoadingTask on the main thread. LoadingTask waits for the old GameActivity to be gone,
 * loads the native library that fits the device's ABI, then starts GameActivity and passes the
 * connection settings to GameMenuFragment's static methods. Each failure stores a message and runs
 * errorExitTask 1.5 s later, which shows a dialog whose confirm button closes this screen.
 */
package sgt.o8app.ui.game;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.BaseActivity;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CommonDialog.OnConfirmListener;
import com.cydetro.prime.util.GameListManager;

import org.json.JSONObject;

import sgt.o8app.ui.game.GameActivity.JoinType;
import sgt.utils.device.RemoteLogger;
import sgt.utils.loader.GameLoader;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel.ProfileSettings;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.request.GetEncryptionKeyRequest;
import sgt.utils.website.request.GetGroupRequest;
import sgt.utils.website.request.GetGroupRequest.GetGroupListener;
import sgt.utils.website.updator.ModuleUpdator;

public class LoadingActivity extends BaseActivity{	
	
	/**
	 * Static and tied to the main looper, so tasks posted from request callbacks run on the UI
	 * thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private int gameId = -1;
	private int groupId = -1;
	/**
	 * Kept as an enum ordinal because it goes through the intent and on to
	 * GameMenuFragment.joinGame as an int.
	 */
	private int joinType = JoinType.NORMAL.ordinal();
	private int seatNumber = -1;
	private String encryptionKey = "";
	/**
	 * Empty means errorExitTask only closes the screen; any other value is shown in a dialog
	 * first.
	 */
	private String errorMessage = "";
	
	private OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener(){
		@Override
		public void onConfirm(){
			dismissDialog();
			finish();
		}
    };
    
    private GetEncryptionKeyRequest.Listener keyListener = new GetEncryptionKeyRequest.Listener() {
		
		@Override
		public void onSuccess(String key) {
			// The key is saved for launchGame. The group request is only sent after it arrives, so
			// the two requests always run in that order.
			encryptionKey = key;
			GetGroupRequest getGroup = new GetGroupRequest(groupListener);
			getGroup.setParameter(gameId,groupId);
			getGroup.send();
		}
		
		@Override
		public void onError(String error) {

			RemoteLogger.error("receive game encryption key Error:\n" + error);
			errorMessage = getString(R.string.join_game_fail_701_get_encryption_key_fail);
			mainHandler.postDelayed(errorExitTask, 1500);
		}
	};
    
    private GetGroupListener groupListener = new GetGroupListener() {    	
		@Override
		public void onSuccess(String loginKey, int memberId, String triDesUniId, String triDesKey, String serverIp, int serverPort) {
			// The request may call back off the main thread; posting moves the wait and the
			// library load onto the UI thread.
			mainHandler.post(new LoadingTask(loginKey, memberId, triDesUniId, triDesKey, serverIp, serverPort));						
		}
		
		@Override
		public void onFailure(String error) {

			RemoteLogger.error("receive get group info Error:\n" + error);
			errorMessage = getString(R.string.join_game_fail_702_get_group_info_fail);
			mainHandler.postDelayed(errorExitTask, 1500);
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_loading;
	}

	@Override
	protected void initData() {	
		showProgress(getString(R.string.progress_message_linitialize));
		
		gameId = getIntent().getIntExtra("game_id", -1);
		groupId = getIntent().getIntExtra("group_id", -1);
		joinType = getIntent().getIntExtra("join_type", JoinType.NORMAL.ordinal());
		seatNumber = getIntent().getIntExtra("seat_number", -1);
		// A game kept behind the hub by its swipe menu ends now; the load below waits until it is gone.
		if (GameActivity.getGameActivity() != null) {
			GameActivity.getGameActivity().forceFinish();
		}
		
		GetEncryptionKeyRequest encryptionKey = new GetEncryptionKeyRequest(keyListener);
		// The key is asked for with the resolved group-head id, not gameId itself; LoadingTask
		// uses the same value to find the module.
		encryptionKey.setParameter(GameListManager.resolveGroupHead(gameId),groupId);
		encryptionKey.send();

		if (ModelHelper.getInt(ProfileSettings.memberKind) != 4) {
			ModelHelper.getInt(ProfileSettings.loginSource);
		}
	}
    
    public void showErrorDialog(String message)
	{
		// Showing a dialog on a finishing activity is skipped, for example when the user left
		// during the 1.5 s delay.
		if (isFinishing()) {
			return;
		}
		
    	CommonDialog dialog = createDialog(this, CommonDialog.Style.SINGLE);
    	dialog.setTitleText(message);
    	dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
    	dialog.setSingleButtonImage(R.drawable.system_common_btn_02word_spacing_confirm, R.drawable.common_selector_btn_black);
    	dialog.setListener(dialogListener);
    	
    	dialog.show();
	}
	
	private Runnable errorExitTask = new Runnable() {
		@Override
		public void run() {
	   		dismissProgress();
	   		
	   		if (errorMessage.isEmpty()) {
	   			finish();
	   		}
	   		else {
	    		showErrorDialog(errorMessage);
	   		}
		}
	};
	
	/**
	 * Holds the server and login values from the group request until the library is loaded and
	 * they can go to GameMenuFragment.
	 */
	private class LoadingTask implements Runnable {
		
		private final String loginKey;
		private final int memberId;
		private final String triDesUniId;
		private final String triDesKey;
		private final String serverIp;
		private final int serverPort;

		public LoadingTask(String loginKey, int memberId, String triDesUniId, 
				String triDesKey, String serverIp, int serverPort) {
			
			this.loginKey = loginKey;
			this.memberId = memberId;
			this.triDesUniId = triDesUniId;
			this.triDesKey = triDesKey;
			this.serverIp = serverIp;					
			this.serverPort = serverPort;			
		}
		
		@Override
		public void run() {
			// Drops any pending repost of this same task before it may post itself again, so at
			// most one copy waits in the queue.
			mainHandler.removeCallbacks(this);
			
			// The previous GameActivity must be gone before the module loads. This re-checks every
			// 100 ms with no retry limit until this screen is finishing.
			if (GameActivity.getGameActivity() != null) {
				RemoteLogger.warn("game activity had not been destroyed.");
				if (isFinishing()) {
					return;
				}
				mainHandler.postDelayed(this, 100);
				return;
			}
			
			try
			{
				dismissProgress();
				ModuleUpdator updator = WebsiteFacade.getInstance().getUpdator();	                
	            // The module is found by the group-head id turned into a string, the same id used
	            // for the key request.
	            String gameName = String.valueOf(GameListManager.resolveGroupHead(gameId));
	                
	            JSONObject config = new JSONObject();
	            config.put("Platform", "Prime");
	            config.put("Language", "zh_TW");

	            // On devices where isNative64Bit is true this loads get64BitPath; otherwise it
	            // loads get32BitPath. getModuleDirectory is passed on to initGame separately.
	            if (MyApp.isNative64Bit(getApplicationContext())) {
	            	RemoteLogger.info("===== 64&32bit ===== GameLoader so: " + updator.get64BitPath(gameName));

	                if (GameLoader.loadSo(updator.get64BitPath(gameName))) {
		                launchGame(updator, config.toString(), gameName);
		            }
	                else {
	                	RemoteLogger.errorAndSave("GameInfo", ModelHelper.getInt(ProfileSettings.memberId) + " load so has Error 700");
	                	showErrorDialog(getString(R.string.join_game_fail_700_load_game_fail));
	                }
	            }
	            else {
	            	RemoteLogger.info("===== 64&32bit ===== GameLoader so: " + updator.get32BitPath(gameName));

	            	if (GameLoader.loadSo(updator.get32BitPath(gameName))) {
		                launchGame(updator, config.toString(), gameName);
		            }
	                else {
	                	RemoteLogger.errorAndSave("GameInfo", ModelHelper.getInt(ProfileSettings.memberId) + " load so has Error 700");
	                	showErrorDialog(getString(R.string.join_game_fail_700_load_game_fail));
	                }
	            }
			}
	        catch (Error e) {

	        	RemoteLogger.errorAndSave("GameInfo", ModelHelper.getInt(ProfileSettings.memberId) + " load so has Error " + 703 + ":\n" + e.toString());
	        	e.printStackTrace();
	        	
	        	errorMessage = getString(R.string.join_game_fail_703_initialize_fail);
				mainHandler.postDelayed(errorExitTask, 1500);
	        }
	        catch (Exception e) {

	        	e.printStackTrace();
	        	
	        	errorMessage = getString(R.string.join_game_fail_703_initialize_fail);
				mainHandler.postDelayed(errorExitTask, 1500);
	        }
		}
		 
		/**
		 * startActivity returns before GameActivity is created, so the GameMenuFragment calls
		 * after it run first in this same main-thread task. Finishing here removes the loading
		 * screen from the back stack.
		 */
		private void launchGame(ModuleUpdator updator, String config, String gameName) {
	        Intent intent = new Intent();
			intent.setClass(LoadingActivity.this, GameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("game_id", gameId);
			intent.putExtra("group_id", groupId);
			startActivity(intent);
			finish();
			
			// The static setters are called in the order config, game, member, join; joinGame gets
			// the join type and seat from the intent.
			GameMenuFragment.setConfig(config);
	        GameMenuFragment.initGame(gameId, groupId, serverIp, serverPort, triDesKey, triDesUniId, updator.getModuleDirectory(gameName), encryptionKey);
	        GameMenuFragment.initMember(ModelHelper.getInt(ProfileSettings.memberId), ModelHelper.getInt(ProfileSettings.vipLevel), ModelHelper.getInt(ProfileSettings.memberKind), loginKey);
	        GameMenuFragment.joinGame(joinType, seatNumber);
		}
	}
}
