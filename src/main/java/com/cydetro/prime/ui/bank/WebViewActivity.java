/*
 * Shows the page from the intent's url extra in a WebView, with the title extra in the top bar and
 * an optional logo. Going back is left to the page: the back button and the back key call the
 * page's goBack function. The activity closes when a console message contains goBack or the page
 * calls MobileApp.close(). Page scripts can also set the title through MobileApp.setTitle, and
 * both bridge methods post their work through mainHandler. Page loads show and hide a progress
 * indicator, and tel: and mailto: links open the dialer or a mail app.
 */
package com.cydetro.prime.ui.bank;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.util.GameListManager;

import java.util.Locale;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.Website;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.ModelRecords;
import sgt.utils.website.updator.ModuleUpdator;

/**
 * 网页显示
 */
public class WebViewActivity extends TopBarActivity {
	//组件
    private WebView webView = null;
    private ImageView logoView;
    private Handler mainHandler = null;
    private boolean showLogo = false;
    
    //响应
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.topbar_btn_back) {
                // The button does not finish the activity itself; closing comes later, through a
                // goBack console message or MobileApp.close().
                webView.loadUrl(String.format("javascript:%s()", "goBack"));
            }
        }
    };
    
    private View.OnLongClickListener logoLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.card_type_iv_logo) {
                // 长按logo显示各游戏模块信息
                String matchString = "";
                // Builds one line per displayed game with its module version, or an unavailable
                // text when none is known, then adds a value from WebsiteFacade and shows it all
                // in a long toast.
                ModuleUpdator updator = Website.getInstance().getUpdator();

                for (ModelRecords.GameInfo game : GameListManager.getDisplayedGames()) {
                    String version = updator.getModuleVersion(Integer.toString(game.gameId));
                    if (version == null) {
                        version = getString(R.string.action_file_unavaliable);
                    }
                    matchString += game.gameName + " / " + version + "\n";
                }

                matchString += "\n" + WebsiteFacade.getInstance().getValue(0);
                if (!matchString.isEmpty()) {
                    Toast.makeText(WebViewActivity.this, matchString, Toast.LENGTH_LONG).show();
                }
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };
    
	@Override
	protected void initData() {
		showLogo = getIntent().getBooleanExtra("logo", false);
		initTopBar();
		initWebView();
		// JavaScript bridge calls arrive off the main thread, so they use this handler to reach
		// the UI.
		mainHandler = new Handler(getMainLooper());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_view;
	}

	@Override
	protected void onDestroyed() {
		webView.destroy();
	}

	private void initTopBar() {
		setTitleText(getIntent().getStringExtra("title"));
		setBackClickListener(backClickListener);
		setBackTextRes(R.string.topbar_btn_back);
		setBackVisible(true);
		setNextVisible(false);
	}

	@SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {

		webView = (WebView) findViewById(R.id.webview_wv_view);
        logoView = (ImageView) findViewById(R.id.card_type_iv_logo);
        logoView.setOnLongClickListener(logoLongClickListener);
        if (showLogo) {
            logoView.setVisibility(View.VISIBLE);
        }

		webView.getSettings().setJavaScriptEnabled(true);
		// Mixed-content modes exist only from Lollipop, so the setting is applied only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Page scripts reach setTitle and close through the name MobileApp.
		webView.addJavascriptInterface(new JavaScriptInterface(), "MobileApp");
		webView.setWebViewClient(new LinkWebViewClient(this));
		webView.setWebChromeClient(new ConsoleChromeClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// setSavePassword is called only on Jelly Bean MR2 and older.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.getSettings().setSavePassword(false);
		}

		String url = getIntent().getStringExtra("url");
		// Nothing is loaded when the extra is missing or empty.
		if (url != null && url.length() > 0) {
		    RemoteLogger.debug("WEB_URL = " + url);
			webView.loadUrl(url);
		}
	}

	private void finishSafely() {
		// finish is posted to the main thread, because the JavaScript bridge and the console
		// callback both call this method.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns false without calling super, so the back key never finishes the activity by
			// default; the page decides.
			webView.loadUrl(String.format("javascript:%s()", "goBack"));
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// region Private Inner Classes
	private class LinkWebViewClient extends WebViewClient {

		private Context context;

		public LinkWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// No progress indicator is shown once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			showProgress(getString(R.string.progress_message_loading));
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgress();
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);

			// tel: and mailto: URLs go to the dialer or a mail app, and every other URL loads in
			// this same WebView; returning true in each case means the WebView never navigates on
			// its own.
			if (url.indexOf("tel:") == 0) {
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			} else if (url.indexOf("mailto:") == 0) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				context.startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	private class JavaScriptInterface {
		public JavaScriptInterface() {

		}

		@JavascriptInterface
		public void setTitle(final String title) {
			mainHandler.post(new Runnable(){
				@Override
				public void run() {
					setTitleText(title);
				}
			});
		}

		@JavascriptInterface
		public void close() {
			finishSafely();
		}
	}

	private class ConsoleChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			String msg = cm.message();

			// Any console message containing goBack closes the activity; the message still passes
			// to the default handler.
			if (msg.contains("goBack")) {
			    finishSafely();
			}
			return super.onConsoleMessage(cm);
		}
	}
	// endregion
}
