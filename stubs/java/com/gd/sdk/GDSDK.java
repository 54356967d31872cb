// Stand-in for the private sign-in SDK (com.gd.sdk.GDSDK), which cannot be had here: a plain
// sign-in service with its own login dialog. Its answers are computed from what the user enters
// and from the device; the tokens are those the game server stand-in accepts (CONTRACTS.md).
package com.gd.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gd.sdk.dto.GDLoginInfo;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginClickListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.gd.sdk.util.GDController;
import com.gd.sdk.util.GDToast;
import com.gd.sdk.util.GDUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GDSDK {
    /** Login types as User.getLoginType() reports them. */
    private static final int LOGIN_TYPE_FACEBOOK = 1;
    private static final int LOGIN_TYPE_GUEST = 2;
    private static final int LOGIN_TYPE_ACCOUNT = 4;

    /** Codes answered through LoginClick under "clickCode". */
    private static final String CLICK_FACEBOOK_BIND = "2001";
    private static final String CLICK_REGISTER = "2201";
    private static final String CLICK_RETRIEVE_ACCOUNT = "2202";
    private static final String CLICK_RESET_PASSWORD = "2203";
    /** A login-mark request without its type, user id or password is refused with this code. */
    private static final String CLICK_LOGIN_REFUSED = "1001";

    /** The code answered through onPayResult. */
    private static final int PAY_UNAVAILABLE = 1;

    /** The code of this stand-in's only game server. */
    private static final String SERVER_CODE = "1";

    /** The result codes by which GDController hands an answer to the listener set on it. */
    private static final int RESULT_PAY = 3;
    private static final int RESULT_CHECK_SERVER = 8;
    private static final int RESULT_LOGIN_CLICK = 100;
    private static final int RESULT_LOGIN = 101;
    private static final int RESULT_FACEBOOK_LOGIN_CLICK = 102;

    public static void gamedreamerStart(Activity activity, boolean flag, final GamedreamerStartListener listener) {
        GDController.getInstance().setGamedreamerStartListener(listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /**
     * Shows the SDK's login dialog. Its views carry tags: "account", "password" (fields),
     * "login_account", "login_guest", "login_facebook" (buttons), "register", "retrieve_account",
     * "reset_password", "bind_facebook" (links answered through LoginClick; the dialog stays open
     * while the activity that asked for it does).
     */
    public static void gamedreamerLogin(final Activity activity, final GamedreamerLoginClickListener listener) {
        GDController.getInstance().setGamedreamerLoginClickListener(listener);
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("Sign in");
        // The app waits for an answer, so the dialog only closes through one of its choices.
        dialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(activity, 16);
        layout.setPadding(padding, padding, padding, padding);

        final EditText accountInput = addField(layout, "account", "Account", InputType.TYPE_CLASS_TEXT);
        final EditText passwordInput = addField(layout, "password", "Password",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        addButton(layout, "login_account", "Log in", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (account.isEmpty() || password.isEmpty()) {
                    GDToast.showToast(activity, "Please enter your account and password");
                    return;
                }
                dialog.dismiss();
                answerLogin(accountUser(account, password));
            }
        });
        addButton(layout, "login_guest", "Play as guest", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                answerLogin(guestUser(deviceId(activity)));
            }
        });
        addButton(layout, "login_facebook", "Log in with Facebook", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                answerLogin(facebookUser(facebookUserId(activity)));
            }
        });

        addLink(layout, "register", "Create an account", dialog, clickMap(CLICK_REGISTER));
        addLink(layout, "retrieve_account", "Forgot your account?", dialog, clickMap(CLICK_RETRIEVE_ACCOUNT));
        addLink(layout, "reset_password", "Forgot your password?", dialog, clickMap(CLICK_RESET_PASSWORD));
        HashMap<String, String> bind = clickMap(CLICK_FACEBOOK_BIND);
        bind.put("facebookUserId", facebookUserId(activity));
        addLink(layout, "bind_facebook", "Create an account with Facebook", dialog, bind);

        // Scrolls on a small screen, so every choice can be reached.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        dialog.show();
    }

    /**
     * Signs in with given credentials: params "type" ("account" or "fb"), "userId" and, for an
     * account, "password".
     */
    public static void gamedreamerLoginMark(Activity activity, HashMap<String, String> params,
                                            final GamedreamerLoginClickListener listener) {
        GDController.getInstance().setGamedreamerLoginClickListener(listener);
        String type = params.get("type");
        String userId = params.get("userId");
        String password = params.get("password");
        final User user;
        if ("account".equals(type) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
            user = accountUser(userId, password);
        } else if ("fb".equals(type) && !TextUtils.isEmpty(userId)) {
            user = facebookUser(userId);
        } else {
            user = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    answerLogin(user);
                } else {
                    answerClick(clickMap(CLICK_LOGIN_REFUSED));
                }
            }
        });
    }

    public static void gamedreamerCheckServer(Activity activity, HashMap<String, String> params,
                                              final GamedreamerCheckServerListener listener) {
        GDController.getInstance().setGamedreamerCheckServerListener(listener);
        post(new Runnable() {
            @Override
            public void run() {
                answer(RESULT_CHECK_SERVER, server());
            }
        });
    }

    /** No payment can be made here: every payment answers unpaid. */
    public static void gamedreamerSinglePay(Activity activity, HashMap<String, String> params,
                                            final GamedreamerPayListener listener) {
        GDController.getInstance().setGamedreamerPayListener(listener);
        post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("state", false);
                result.put("point", PAY_UNAVAILABLE);
                answer(RESULT_PAY, result);
            }
        });
    }

    public static void gamedreamerEvent(Activity activity, String event, Map<String, Object> values) {
    }

    public static void gamedreamerLogout(Activity activity) {
    }

    public static void gamedreamerSaveRoleName(Activity activity, String roleId, String roleName, String level) {
    }

    /** Hands an answer to the app the way the SDK does: as JSON, through GDController's result codes. */
    private static void answer(int code, Object result) {
        GDController.getInstance().handlerResult(code, JSON.toJSONString(result));
    }

    private static void answerLogin(User user) {
        GDLoginInfo info = new GDLoginInfo();
        info.setUser(user);
        info.setServer(server());
        answer(RESULT_LOGIN, info);
    }

    private static void answerClick(HashMap<String, String> map) {
        answer(map.containsKey("facebookUserId") ? RESULT_FACEBOOK_LOGIN_CLICK : RESULT_LOGIN_CLICK, map);
    }

    private static User accountUser(String account, String password) {
        User user = new User();
        user.setLoginType(LOGIN_TYPE_ACCOUNT);
        user.setUserId(account);
        user.setShowname(account);
        user.setYes777Token(LOGIN_TYPE_ACCOUNT + ":" + account + ":" + password);
        return user;
    }

    private static User guestUser(String deviceId) {
        User user = new User();
        user.setLoginType(LOGIN_TYPE_GUEST);
        user.setUserId(deviceId);
        user.setYes777Token(LOGIN_TYPE_GUEST + ":" + deviceId);
        return user;
    }

    private static User facebookUser(String fbUserId) {
        User user = new User();
        user.setLoginType(LOGIN_TYPE_FACEBOOK);
        user.setUserId(fbUserId);
        user.setFbUserID(fbUserId);
        user.setYes777Token(LOGIN_TYPE_FACEBOOK + ":" + fbUserId);
        return user;
    }

    private static Server server() {
        return new Server(SERVER_CODE);
    }

    /** The device id as the app reads it: ANDROID_ID upper-cased, "" when there is none. */
    private static String deviceId(Context context) {
        return GDUtil.getMachineID(context).toUpperCase(Locale.getDefault());
    }

    /** The Facebook user of this device: a 15-digit id derived from the device id. */
    private static String facebookUserId(Context context) {
        byte[] seed = ("facebook:" + deviceId(context)).getBytes(StandardCharsets.UTF_8);
        long bits = UUID.nameUUIDFromBytes(seed).getMostSignificantBits() & Long.MAX_VALUE;
        return String.valueOf(100000000000000L + bits % 900000000000000L);
    }

    private static HashMap<String, String> clickMap(String clickCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("clickCode", clickCode);
        return map;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static EditText addField(LinearLayout layout, String tag, String hint, int inputType) {
        EditText field = new EditText(layout.getContext());
        field.setTag(tag);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType);
        layout.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    private static void addButton(LinearLayout layout, String tag, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private static void addLink(final LinearLayout layout, String tag, String text, final Dialog dialog,
                                final HashMap<String, String> answer) {
        TextView link = new TextView(layout.getContext());
        link.setTag(tag);
        link.setText(text);
        link.setGravity(Gravity.CENTER);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        int padding = dp(layout.getContext(), 8);
        link.setPadding(padding, padding, padding, padding);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerClick(answer);
                // The app opens a screen of its own for a link. The dialog stays for the user's
                // return, unless the screen it belongs to closes.
                if (((Activity) layout.getContext()).isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        layout.addView(link, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
