/*
 * A singleton that stores the game's callback listeners and routes results from a plugin loaded
 * through a dex class loader back to them. The plugin reports each result to handlerResult as an
 * integer code plus a payload string, which is usually JSON and sometimes plain text. The switch
 * there picks a private handler, which parses the payload with fastjson and calls the matching
 * listener, in some cases after reporting an ad event through GDAD. Outbound calls (initPlugin,
 * Logout, initAD and the reflective onBackPressed) reach plugin classes through GDPluginReflect,
 * and ad messages go to a Handler taken from the ad plugin object. The shared state is
 * currentContext, which gamedreamerSaveRoleInfo sets and the session, pay, share and ad-event
 * handlers read, so the context and each listener must be set before the matching result arrives.
 */
package com.gd.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.gd.sdk.GDLib;
import com.gd.sdk.ad.GDAD;
import com.gd.sdk.dto.GDFBFriend;
import com.gd.sdk.dto.GDLoginInfo;
import com.gd.sdk.dto.GDRoleIdInfo;
import com.gd.sdk.dto.Server;
import com.gd.sdk.invite.GDFaceBookGetAppRequestsResult;
import com.gd.sdk.invite.GDFaceBookInviteFrisResult;
import com.gd.sdk.listener.FacebookAppInviteListener;
import com.gd.sdk.listener.FacebookGetAppRequestsFromBeanListener;
import com.gd.sdk.listener.FacebookGetPromotionDetailsCodeListener;
import com.gd.sdk.listener.GamedreamerCheckServerControlByGameListener;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerFacebookGetInvitableFriListener;
import com.gd.sdk.listener.GamedreamerFacebookInviteFriendsListener;
import com.gd.sdk.listener.GamedreamerFacebookShareListener;
import com.gd.sdk.listener.GamedreamerLoginClickListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberBindListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerObjectListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerServerListListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.gd.sdk.plugin.GDPluginLoadErrorCallback;
import com.gd.sdk.plugin.GDPluginLoader;
import com.gd.sdk.plugin.GDPluginReflect;
import com.gd.sdk.sp.GDDebugSharedPreferences;
import com.gd.sdk.util.dto.GDResInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 控制器（插件处理程序结果）
 *
 */
@SuppressWarnings("ALL")
public class GDController {

	/**
	 * Context last passed to setCurrentContext, for example by gamedreamerSaveRoleInfo.
	 * handlerSessionIdInvalid returns early when it is null, while the pay, share, register and
	 * login-event handlers pass it directly to GDLib or GDAD.
	 */
	private Context currentContext;
	private GamedreamerStartListener gamedreamerStartListener;
	private GamedreamerLoginListener gamedreamerLoginListener;
	private GamedreamerLoginClickListener gamedreamerLoginClickListener;
	private GamedreamerCheckServerListener gamedreamerCheckServerListener;
	private GamedreamerServerListListener gamedreamerServerListListener;
	private GamedreamerMemberListener gamedreamerMemberListener;
	private GamedreamerFacebookShareListener gamedreamerFacebookShareListener;
	private GamedreamerMemberBindListener gamedreamerMemberBindListener;
	private GamedreamerObjectListener gamedreamerObjectListener;
	private GamedreamerPayListener gamedreamerPayListener;
	private GamedreamerCheckServerControlByGameListener gamedreamerCheckServerControByGameListener;
	private GamedreamerFacebookGetInvitableFriListener gamedreamerFacebookGetInvitableFriListener;
	private GamedreamerFacebookInviteFriendsListener gamedreamerFacebookInviteFriendsListener;
	private FacebookGetPromotionDetailsCodeListener facebookGetPromotionDetailsCodeListener;
	private FacebookAppInviteListener facebookAppInviteListener;
	private FacebookGetAppRequestsFromBeanListener facebookGetAppRequestsFromBeanListener;
	/**
	 * Ad plugin instance created by initAD through reflection. It stays null until initAD builds
	 * it, and while it is null onBackPressed returns false.
	 */
	private Object objAD;
	/**
	 * Handler returned by the ad plugin's getHandlerAD method. handlerAD posts messages only when
	 * this is non-null.
	 */
	private Handler handlerAD;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static GDController instance;
	private static final String TAG = "GDSDK";
	/**
	 * Result flag for initPlugin. It is set to true at the start of each call and cleared only by
	 * the plugin load error callback.
	 */
	private boolean isInit = true;

	/**
	 * Private, so the single instance can only be obtained through getInstance.
	 */
	private GDController() {}
	
	public FacebookAppInviteListener getFacebookAppInviteListener() {
		return facebookAppInviteListener;
	}

	public void setFacebookAppInviteListener(FacebookAppInviteListener facebookAppInviteListener) {
		this.facebookAppInviteListener = facebookAppInviteListener;
	}

	public FacebookGetAppRequestsFromBeanListener getFacebookGetAppRequestsFromBeanListener() {
		return facebookGetAppRequestsFromBeanListener;
	}

	public void setFacebookGetAppRequestsFromBeanListener(FacebookGetAppRequestsFromBeanListener facebookGetAppRequestsFromBeanListener) {
		this.facebookGetAppRequestsFromBeanListener = facebookGetAppRequestsFromBeanListener;
	}

	public FacebookGetPromotionDetailsCodeListener getFacebookGetPromotionDetailsCodeListener() {
		return facebookGetPromotionDetailsCodeListener;
	}

	public void setFacebookGetPromotionDetailsCodeListener(FacebookGetPromotionDetailsCodeListener facebookGetPromotionDetailsCodeListener) {
		this.facebookGetPromotionDetailsCodeListener = facebookGetPromotionDetailsCodeListener;
	}

	public GamedreamerFacebookInviteFriendsListener getGamedreamerFacebookInviteFriendsListener() {
		return gamedreamerFacebookInviteFriendsListener;
	}

	public void setGamedreamerFacebookInviteFriendsListener(GamedreamerFacebookInviteFriendsListener gamedreamerFacebookInviteFriendsListener) {
		this.gamedreamerFacebookInviteFriendsListener = gamedreamerFacebookInviteFriendsListener;
	}

	public GamedreamerFacebookGetInvitableFriListener getGamedreamerFacebookGetInvitableFriListener() {
		return gamedreamerFacebookGetInvitableFriListener;
	}

	public void setGamedreamerFacebookGetInvitableFriListener(GamedreamerFacebookGetInvitableFriListener gamedreamerFacebookGetInvitableFriListener) {
		this.gamedreamerFacebookGetInvitableFriListener = gamedreamerFacebookGetInvitableFriListener;
	}

	/**
	 * Creates the controller on first use and otherwise returns the existing object, so listeners
	 * set through one call are seen by the handlers.
	 */
	public static GDController getInstance () {
		if (instance == null) {
			instance = new GDController();
		}
		return instance;
	}
	/**
	 * 获取SDK初始化监听
	 * @return
	 */
	public GamedreamerStartListener getGamedreamerStartListener() {
		return gamedreamerStartListener;
	}
	/**
	 * 设置SDK初始化监听
	 * @param gamedreamerStartListener
	 */
    public void setGamedreamerStartListener(GamedreamerStartListener gamedreamerStartListener) {
    	this.gamedreamerStartListener = gamedreamerStartListener;
    }

    public GamedreamerLoginListener getGamedreamerLoginListener() {
		return gamedreamerLoginListener;
	}
	/**
	 * 设置登录监听
	 * 可实现监听后，在监听里实现登录成功后逻辑
	 * @param gamedreamerLoginListener
	 */
    public void setGamedreamerLoginListener(GamedreamerLoginListener gamedreamerLoginListener) {
    	this.gamedreamerLoginListener = gamedreamerLoginListener;
    }
    /**
     * 获取游戏登录浮动广告点击监听
     * @return
     */
    public GamedreamerLoginClickListener getGamedreamerLoginClickListener() {
        return gamedreamerLoginClickListener;
    }
    /**
     * 设置游戏登录浮动广告点击监听
     * @param gamedreamerLoginClickListener
     */
    public void setGamedreamerLoginClickListener(GamedreamerLoginClickListener gamedreamerLoginClickListener) {
        this.gamedreamerLoginClickListener = gamedreamerLoginClickListener;
    }
    
    public GamedreamerCheckServerListener getGamedreamerCheckServerListener() {
		return gamedreamerCheckServerListener;
	}
    /**
	 * 设置服务器检测监听
	 * @param gamedreamerCheckServerListener
	 */
    public void setGamedreamerCheckServerListener(GamedreamerCheckServerListener gamedreamerCheckServerListener) {
    	this.gamedreamerCheckServerListener = gamedreamerCheckServerListener;
	}
    
    public GamedreamerServerListListener getGamedreamerServerListListener() {
		return gamedreamerServerListListener;
	}
    /**
	 * 设置服务器列表监听
	 * 可实现监听后，在监听里更新服务器列表
	 * @param gamedreamerServerListListener
	 */
    public void setGamedreamerServerListListener(GamedreamerServerListListener gamedreamerServerListListener) {
    	this.gamedreamerServerListListener = gamedreamerServerListListener;
	}

    public GamedreamerMemberListener getGamedreamerMemberListener() {
		return gamedreamerMemberListener;
	}

    public void setGamedreamerMemberListener(GamedreamerMemberListener gamedreamerMemberListener) {
		this.gamedreamerMemberListener = gamedreamerMemberListener;
	}
    
    public GamedreamerMemberBindListener getGamedreamerMemberBindListener() {
		return gamedreamerMemberBindListener;
	}

    public void setGamedreamerMemberBindListener(GamedreamerMemberBindListener gamedreamerMemberBindListener) {
		this.gamedreamerMemberBindListener = gamedreamerMemberBindListener;
	}  
    
    public GamedreamerFacebookShareListener getGamedreamerFacebookShareListener() {
		return gamedreamerFacebookShareListener;
	}

    /**
     * 设置Facebook分享监听
     * @param gamedreamerFacebookShareListener
     */
    public void setGamedreamerFacebookShareListener(GamedreamerFacebookShareListener gamedreamerFacebookShareListener) {
    	this.gamedreamerFacebookShareListener = gamedreamerFacebookShareListener;
    }
    
    /**
     * 获取公用返回监听
     * @return
     */
    public GamedreamerObjectListener getGamedreamerObjectListener() {
		return gamedreamerObjectListener;
	}
    
    /**
     * 公用返回监听
     * @param gamedreamerObjectListener
     */
    public void setGamedreamerObjectListener(GamedreamerObjectListener gamedreamerObjectListener) {
		this.gamedreamerObjectListener = gamedreamerObjectListener;
	}
    

    public GamedreamerPayListener getGamedreamerPayListener() {
		return gamedreamerPayListener;
	}

    /**
     * 游戏内支付监听
     * @param gamedreamerPayListener
     */
    public void setGamedreamerPayListener(GamedreamerPayListener gamedreamerPayListener) {
		this.gamedreamerPayListener = gamedreamerPayListener;
	}
 
    /**
     * 选择服务器监听（游戏控制）
     * @return
     */
    public GamedreamerCheckServerControlByGameListener getGamedreamerCheckServerControByGameListener() {
		return gamedreamerCheckServerControByGameListener;
	}

    /**
     * 选择服务器监听（游戏控制）
     * @param gamedreamerCheckServerControByGameListener
     */
    public void setGamedreamerCheckServerControByGameListener(GamedreamerCheckServerControlByGameListener gamedreamerCheckServerControByGameListener) {
		this.gamedreamerCheckServerControByGameListener = gamedreamerCheckServerControByGameListener;
	}

    /**
     * Used by the handlers that pass the shared context to GDLib and GDAD.
     */
    private Context getCurrentContext() {
		return currentContext;
	}

	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}
    /**
     * 加载插件sdk
     * @param context
     */
    public boolean initPlugin(final Context context) {
		// Reset before each load so that a failure from an earlier call does not carry over into
		// this result.
		isInit = true;
    	// Invokes the static GDApp.init(Context) from the plugin class loader. On failure the
    	// callback receives a plugin code, and initPlugin returns false only if that callback has
    	// already run by the time loadStaticMethod returns.
    	GDPluginReflect.loadStaticMethod(GDPluginLoader.getInstance().getDexClassLoader(), "com.gd.platform.app.GDApp", "init", new Class[]{Context.class}, new Object[]{context}, 305, new GDPluginLoadErrorCallback() {
			@Override
			public void onPluginLoadError(int pluginCode) {
				//插件加载失败
				String error = "sdk error code:" + pluginCode;
				String okStr = "ok";
				GDResInfo gdResInfo = GDPluginLoader.getInstance().getResInfo(context);
				if(gdResInfo != null) {
					// When plugin resources are available, their error text replaces the "sdk
					// error code:" prefix. pluginCode is appended in both cases, so code 7 with no
					// resources gives "sdk error code:7".
					error = gdResInfo.getGdSdkError() + pluginCode;
					okStr = gdResInfo.getGdOk();
				}
				// The OK label comes from the plugin resources, with "ok" as the fallback.
				new GDTip(context).setMessage(error).setOnSingleListener(okStr, new GDTip.SingleListener() {
					@Override
					public void onPositive() {
						// Confirming the tip calls the start listener's onExit and then finishes
						// the context cast to Activity, so the context passed to initPlugin must
						// be an Activity.
						getInstance().getGamedreamerStartListener().onExit();
						((Activity)context).finish();
					}
				}).show();
				isInit = false;
			}
		});
    	return isInit;
    }
	/**
	 * 初始化广告
	 * @param activity
	 */
    public void initAD(Activity activity) {
    	// Constructs com.gd.sdk.ad.GDAD(Activity) through the plugin class loader. A null result
    	// leaves objAD and handlerAD unset, so every later ad call is skipped.
    	objAD = GDPluginReflect.loadClassCtor(GDPluginLoader.getInstance().getDexClassLoader(), "com.gd.sdk.ad.GDAD", new Class[]{Activity.class}, new Object[]{activity});
    	if(objAD != null) {
    		// The Handler is taken from the plugin instance, so later ad messages are processed by
    		// the plugin's own handler.
    		handlerAD = (Handler) GDPluginReflect.loadMethod(objAD, "getHandlerAD");
    	}
    }
    /**
     * 处理广告结果
     * @param activity
     * @param type
     * @param params
     */
    public void handlerAD(Activity activity, int type, Map<String, Object> params) {
    	// Each message is built with what set to type. Its obj is the params map when one is
    	// given, or otherwise the activity itself.
    	if(handlerAD != null) {
        	Message message;
        	if(params != null) {
        		message = handlerAD.obtainMessage(type, params);
        	} else {
        		message = handlerAD.obtainMessage(type, activity);
        	}
        	handlerAD.sendMessage(message);
        } else {
        	// Without an ad handler, the message is dropped and only this log line is written.
        	Log.e(TAG, "handlerAD is null");
        	return;
        }
    }

    /**
     * 实现返回键退出广告
     * @return
     */
    public boolean onBackPressed() {
    	if(objAD != null) {
    		// Calls the plugin's onBackPressed reflectively and unboxes the Boolean it returns.
    		// The method returns false when the call yields null or when no ad plugin exists.
    		Object obj = GDPluginReflect.loadMethod(objAD, "onBackPressed");
    		if(obj != null) {
    			return ((Boolean)obj).booleanValue();
    		}
    	} else {
        	Log.e(TAG, "handlerAD is null");
    	}
    	return false;
    }
    
    /**
     * 保存角色信息并传递给广告插件
     * @param activity 发起浮动广告的activity
     * @param roleId 游戏内角色ID
     * @param roleName 游戏内角色名称
     * @param roleLevel 游戏内角色等级
     * @param type 广告消息类型
     */
    public void gamedreamerSaveRoleInfo(final Activity activity, String roleId, String roleName, String roleLevel, int type) {
    	
    	GDDebugSharedPreferences gdDebugSharedPreferences = new GDDebugSharedPreferences(activity);
        // Records the call and its arguments in the debug preferences before validation, so
        // rejected calls are recorded too.
        gdDebugSharedPreferences.addRequiredMethod(GDDebugSharedPreferences.GD_SELECT_ROLE, GDDebugSharedPreferences.GD_SELECT_ROLE_EXPLAIN, "{roleId:" + roleId + ", roleName:" + roleName + ", roleLevel:" + roleLevel + "}" );//保存角色登录方法被调用
    	
    	GDDebug.debugs(activity, "gamedreamerSaveRoleInfo", new Object[]{"roleId", roleId}, new Object[]{"roleName", roleName});
    	// Sets the shared context that the pay, share and register handlers read later.
    	getInstance().setCurrentContext(activity);
        //空值判断
    	String okStr = "ok";
    	// The OK label for the tips below comes from the plugin resources, with "ok" as the
    	// fallback.
    	GDResInfo gdResInfo = GDPluginLoader.getInstance().getResInfo(activity);
		if(gdResInfo != null) {
			okStr = gdResInfo.getGdOk();
		}
    	// Checks roleId, then roleName, then roleLevel. The first value that is null or empty
    	// shows a tip and returns, so nothing is saved or sent to the ad plugin; confirming the
    	// tip calls the start listener's onExit.
    	if (TextUtils.isEmpty(roleId)) {
    		new GDTip(activity).setMessage("roleId is null").setOnSingleListener(okStr, new GDTip.SingleListener() {
				@Override
				public void onPositive() {
					getInstance().getGamedreamerStartListener().onExit();
				}
			}).show();
    		return;
    	} else if (TextUtils.isEmpty(roleName)) {
    		new GDTip(activity).setMessage("roleName is null").setOnSingleListener(okStr, new GDTip.SingleListener() {
				@Override
				public void onPositive() {
					getInstance().getGamedreamerStartListener().onExit();
				}
			}).show();
    		return;
    	} else if (TextUtils.isEmpty(roleLevel)) {
    		new GDTip(activity).setMessage("roleLevel is null").setOnSingleListener(okStr, new GDTip.SingleListener() {
				@Override
				public void onPositive() {
					getInstance().getGamedreamerStartListener().onExit();
				}
			}).show();
    		return;
    	}
    	
    	// Reads the current user's id, which both the saved role record and the ad parameters
    	// carry.
    	String userId = GDLib.getInstance().getUserInfo(activity).getUserId();
        
        //保存角色信息
        GDRoleIdInfo gdRoleIdInfo = new GDRoleIdInfo();
        // Saves the role through GDLib so that handlerFacebookShareResults and
        // handlerRegNewAccount can later look up roleId and roleName by this userId.
        gdRoleIdInfo.setUserId(userId);
        gdRoleIdInfo.setRoleId(roleId);
        gdRoleIdInfo.setRoleName(roleName);
        gdRoleIdInfo.setLevel(roleLevel);
        //保存角色信息
        GDLib.getInstance().saveRoleInfo(activity, gdRoleIdInfo);
      
        //将角色信息传递给广告插件
        Map<String, Object> params = new HashMap<>();
		// This map becomes the message obj in handlerAD, with the activity stored under the
		// "activity" key because the map replaces the activity as the obj.
		params.put("activity", activity);
        params.put("roleid", roleId);
		params.put("rolename", roleName);
        params.put("rolelevel", roleLevel);
        params.put("userid", userId);

		// Posts the role data to the ad plugin under the caller's message type. If initAD has not
		// built a handler, the data is only logged and dropped.
		getInstance().handlerAD(activity, type, params);
    }
    
    public void Logout(final Context context) {
    	// Invokes the static GDApp.logoutSdk(Context) from the plugin class loader, with no error
    	// callback.
    	GDPluginReflect.loadStaticMethod(GDPluginLoader.getInstance().getDexClassLoader(), "com.gd.platform.app.GDApp", "logoutSdk", new Class[]{Context.class}, new Object[]{context});
    }
    
    private void handlerLogin(String json) {
    	// The payload is deserialized into GDLoginInfo, and its user and server are handed to the
    	// login listener.
    	GDLoginInfo gdLoginInfo = JSON.parseObject(json, GDLoginInfo.class);
    	getInstance().getGamedreamerLoginListener().onLogin(gdLoginInfo.getUser(), gdLoginInfo.getServer());
    }

    //处理首页登录成功结果
    private void handlerPrimeLogin(String json) {
    	GDLoginInfo gdLoginInfo = JSON.parseObject(json, GDLoginInfo.class);
    	// Uses the same payload shape as handlerLogin but notifies the login-click listener
    	// instead.
    	getInstance().getGamedreamerLoginClickListener().onLogin(gdLoginInfo.getUser(), gdLoginInfo.getServer());
    }
    //处理首页浮标广告上报数据
    private void handlerPrimeLoginClick(String json) {
        HashMap<String, String> result = new HashMap<>();
        // The payload is parsed once for each field. A missing key puts a null value into the map
        // under its name.
        String clickType = JSON.parseObject(json).getString("clickType");
        String clickCode = JSON.parseObject(json).getString("clickCode");
        result.put("clickType",clickType);
        result.put("clickCode",clickCode);
        getInstance().getGamedreamerLoginClickListener().LoginClick(result);
    }
    //处理首页FB广告上报数据
    private void handlerPrimeFBLogin(String json) {
        HashMap<String, String> result = new HashMap<>();
        // Same pattern as handlerPrimeLoginClick, but the payload carries facebookUserId instead
        // of clickType. Both handlers feed the same LoginClick callback.
        String facebookUserId = JSON.parseObject(json).getString("facebookUserId");
        String clickCode = JSON.parseObject(json).getString("clickCode");
        result.put("facebookUserId",facebookUserId);
        result.put("clickCode",clickCode);
        getInstance().getGamedreamerLoginClickListener().LoginClick(result);
    }

    private void handlerADLoginEvent(String json) {
    	JSONObject jsonMap = JSON.parseObject(json);
        // Forwards the payload's user_id and login_type, together with the shared context, to the
        // ad login event.
        GDAD.adLoginEvent(getCurrentContext(), jsonMap.getString("user_id"), jsonMap.getString("login_type"));
    }
    
    private void handlerServerList(String json) {
    	// The whole payload is a single Server object for the server-list listener.
    	Server server = JSON.parseObject(json, Server.class);
    	getInstance().getGamedreamerServerListListener().onServerList(server);
    }

    /**
     * 处理session失效
     */
    public void handlerSessionIdInvalid() {
        // Without a context there is nothing to broadcast from, so the event is only logged.
        if(currentContext == null) {
            Log.e(TAG, "currentContext is null");
            return ;
        }
        //发送广播
        Intent intent = new Intent();
        // Receivers must register for this action string. The only extra carried is "msg".
        intent.setAction("com.gd.session.action");
        intent.putExtra("msg", "session id invalid");
        currentContext.sendBroadcast(intent);
    }
    
    private void handlerCheckServerStatus(String json) {
    	// Only the presence of the isControByGame key, not its value, selects the path. For
    	// example, {"isControByGame":false,"isSuccess":true,"server":{...}} still goes to the
    	// game-controlled listener with the nested server, while a bare Server object goes to the
    	// plain check listener.
    	if(JSON.parseObject(json).containsKey("isControByGame")) {
    		boolean isControByGame = JSON.parseObject(json).getBooleanValue("isControByGame");
        	boolean isSuccess = JSON.parseObject(json).getBooleanValue("isSuccess");
        	// The nested server is read back as a string and then parsed a second time into a
        	// Server.
        	Server server = JSON.parseObject(JSON.parseObject(json).getString("server"), Server.class);
        	if(isSuccess) {
        		getInstance().gamedreamerCheckServerControByGameListener.onCheckServerSuccess(server);
        	} else {
        		String failMsg = JSON.parseObject(json).getString("failMsg");
        		getInstance().gamedreamerCheckServerControByGameListener.onCheckServerFail(failMsg);
        	}
    	} else {
    		Server server = JSON.parseObject(json, Server.class);
        	getInstance().gamedreamerCheckServerListener.onCheckServer(server);
    	}
    }
    
    private void handlerMemberCenterBind(String json) {
    	// This payload is plain text rather than JSON: "close" or "logout". Any other string is
    	// ignored.
    	if(json.equals("close")) {//关闭
    		if(gamedreamerMemberBindListener != null) {
    			getInstance().getGamedreamerMemberBindListener().onClose();
    		}
    		
    	} else if(json.equals("logout")) {
    		// On logout the member listener takes priority, and the bind listener is used only
    		// when no member listener is set.
    		if(gamedreamerMemberListener != null) {
    			getInstance().getGamedreamerMemberListener().onLogout();
    		} else {
    			getInstance().getGamedreamerMemberBindListener().onLogout();
    		}
    	}
    }
    
    /**
     * 处理游戏内支付结果
     * @param json
     */
    private void handlerPay(String json) {
    	// fastjson's primitive getters return false and 0 for absent keys, so an empty object
    	// counts as a failed payment of 0 points.
    	boolean state = JSON.parseObject(json).getBooleanValue("state");
    	int point = JSON.parseObject(json).getIntValue("point");
    	// The purchase ad event is reported only on success, and before the game's pay listener is
    	// notified.
    	if(state) {//成功
    		GDAD.adPurchaseEvent(getCurrentContext(), point);
    	}
    	getInstance().getGamedreamerPayListener().onPayResult(state, point);
    }
    
    /**
     * 处理充值网站支付
     * @param json
     */
    private void handlerWebPay(String json) {
    	// Mirrors handlerPay but reports a web-pay ad event. Both handlers end in the same pay
    	// listener callback.
    	boolean state = JSON.parseObject(json).getBooleanValue("state");
    	int point = JSON.parseObject(json).getIntValue("point");
    	if(state) {//成功
    		GDAD.adWebPayEvent(getCurrentContext(), point);
    	}
    	getInstance().getGamedreamerPayListener().onPayResult(state, point);
    }

    //处理faceBook分享结果
    private void handlerFacebookShareResults(String json) {
    	// The payload is a bare integer string; a non-numeric value makes Integer.parseInt throw
    	// NumberFormatException. Only the value 1 triggers the share ad event, and every value is
    	// passed on to the share listener.
    	int shareResult = Integer.parseInt(json);
    	if(shareResult == 1) {
    		String userId = GDLib.getInstance().getUserInfo(getCurrentContext()).getUserId();
        	// Reads the role that gamedreamerSaveRoleInfo stored for the current user.
        	GDRoleIdInfo gdRoleIdInfo = GDLib.getInstance().getRoleInfo(getCurrentContext(), userId);
            String roleId = gdRoleIdInfo.getRoleId();
            String roleName = gdRoleIdInfo.getRoleName();
    		GDAD.adFacebookShareEvent(getCurrentContext(), roleId, roleName);
    	}
    	getInstance().getGamedreamerFacebookShareListener().onFacebookShare(shareResult);
    }
    
    /**
     * 注册事件上报
     * @param json
     */
    private void handlerRegNewAccount(String json) {
    	// These defaults stay in place when reading the saved role throws, so the registration
    	// event is still reported.
    	String roleId = "unknown";
    	String roleName = "unknown";
    	String userId = GDLib.getInstance().getUserInfo(getCurrentContext()).getUserId();
    	try {
			GDRoleIdInfo gdRoleIdInfo = GDLib.getInstance().getRoleInfo(getCurrentContext(), userId);
			roleId = gdRoleIdInfo.getRoleId();
			roleName = gdRoleIdInfo.getRoleName();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        // The payload is a bare integer string that is parsed and forwarded as the event's numeric
        // argument.
        GDAD.adRegNewAccountEvent(getCurrentContext(), Integer.parseInt(json), roleId, roleName);
    }
    
    /**
     * 处理返回结果
     * @param type
     * @param json
     */
    public void handlerResult(int type, String json) {
		// Every result is logged with its code and payload before dispatch.
		GDDebug.debug(currentContext, "GDController handlerResult code:" + type + "  json:" + json);
    	// Codes are matched against the constants at the end of the class. Unknown codes fall into
    	// default and are ignored.
    	switch (type) {
		case GD_INIT_LOGIN:
			handlerLogin(json);
			break;
		case GD_SERVER_LIST:
			handlerServerList(json);
			break;
		case GD_PAY:
			handlerPay(json);
			break;
		case GD_MEMBER_CENTER_BIND:
			handlerMemberCenterBind(json);
			break;
		case GD_CHECK_SERVERSTATUS:
			handlerCheckServerStatus(json);
			break;
		case GD_FACEBOOK_SHARE:
        // Codes 9 and 17 share one handler, so both produce the same share event and listener
        // call.
        case GD_OLD_SHARE:
            handlerFacebookShareResults(json);
            break;
		case GD_CONTROL_OBJECT:
			// For control objects, the raw payload string is passed through unparsed.
			getInstance().getGamedreamerObjectListener().onObject(json);
			break;
		case GD_SESSIONID_INVALID:
            handlerSessionIdInvalid();
            break;
        case GD_APP_QUIT:
            // Quit reads the start-listener field directly and calls onExit, the same callback the
            // error tips use.
            getInstance().gamedreamerStartListener.onExit();
            break;
        case GD_GET_INVITABLE_FRI:
        	// The payload is a JSON array that is deserialized into a List of GDFBFriend through a
        	// TypeReference, with no extra parser features.
        	getInstance().getGamedreamerFacebookGetInvitableFriListener().onResult(JSON.parseObject(json, new TypeReference<List<GDFBFriend>>(){}, new Feature[0]));
        	break;
        case GD_FACEBOOK_INVITE_FRIENDS:
        	getInstance().getGamedreamerFacebookInviteFriendsListener().onFaceBookInviteFriendResult(JSON.parseObject(json, GDFaceBookInviteFrisResult.class));
        	break;
        case GD_APP_INVITE:
        	// getInteger returns an Integer that is unboxed into int, so the payload must contain
        	// "code".
        	int FAcode = JSON.parseObject(json).getInteger("code");
        	String FAmsg = JSON.parseObject(json).getString("msg");
        	getInstance().getFacebookAppInviteListener().onResult(FAcode,FAmsg);
        	break;
        case GD_GET_APPREQUESTS://facebook  appRequests 
        	// The whole payload is mapped onto GDFaceBookGetAppRequestsResult before it is handed
        	// to the listener.
        	GDFaceBookGetAppRequestsResult getAppRequestsResult = JSON.parseObject(json, GDFaceBookGetAppRequestsResult.class);
        	getInstance().getFacebookGetAppRequestsFromBeanListener().onResult(getAppRequestsResult);
        	break;
		case GD_AD_LOGIN_EVENT:
            handlerADLoginEvent(json);
			break;
		case GD_AD_WEBPAY_EVENT:
			handlerWebPay(json);
			break;
		case GD_AD_REGNEWACCOUNT_EVENT:
			handlerRegNewAccount(json);
			break;
		case GD_PRIME_LOGIN://首页登录成功结果
			handlerPrimeLogin(json);
			break;
		case GD_PRIME_LOGIN_CLICK://首页浮标点击结果
			handlerPrimeLoginClick(json);
			break;
            case GD_PRIME_FACEBOOK_LOGIN://首页FB结果
                handlerPrimeFBLogin(json);
                break;
		default:
			break;
		}
    }

    
    // 插件回传接口编码
    private static final int GD_INIT_LOGIN = 1;
	private static final int GD_SERVER_LIST = 2;
	/**
	 * Result codes the plugin passes to handlerResult. Codes 1 to 20 and codes 100 to 102 are
	 * listed, each must be distinct for the switch to compile, and 4 to 6 have no handler.
	 */
	private static final int GD_PAY = 3;//支付结果
	private static final int GD_MEMBER_CENTER_BIND = 7;//会员中心登录或绑定结果
	private static final int GD_CHECK_SERVERSTATUS = 8;//根据配置判断服务器状态
	private static final int GD_FACEBOOK_SHARE = 9;//调用facebook分享
	private static final int GD_CONTROL_OBJECT = 10;//控制对象返回结果
	private static final int GD_SESSIONID_INVALID = 11;//session过期
    private static final int GD_APP_QUIT = 12;//游戏退出
    private static final int GD_GET_INVITABLE_FRI = 13;//获取可邀请列表
    private static final int GD_FACEBOOK_INVITE_FRIENDS = 14;//发送邀请
    private static final int GD_APP_INVITE = 15;//邀请结果
    private static final int GD_GET_APPREQUESTS = 16;//获取appRequests列表
    private static final int GD_OLD_SHARE = 17;//调用facebook分享
    private static final int GD_AD_REGNEWACCOUNT_EVENT = 18;//注册上报事件code
	private static final int GD_AD_WEBPAY_EVENT = 19; //充值网站 支付上报
	private static final int GD_AD_LOGIN_EVENT = 20;//登录上报事件code
    /**
     * The three codes from 100 to 102 carry login-page results and are all routed to the
     * login-click listener.
     */
    private static final int GD_PRIME_LOGIN = 101; //首页登录callback内容
    private static final int GD_PRIME_LOGIN_CLICK = 100; //首页浮标点击callback内容
    private static final int GD_PRIME_FACEBOOK_LOGIN = 102; // 首页FB login上报内容
}
