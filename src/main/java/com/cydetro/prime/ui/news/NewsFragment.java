/*
 * Hosts a WebView that shows a news page built on a base address from Website, and keeps a loading
 * dialog up until two things finish. One is the page load reported by PageClient, the other is the
 * MessageDialogPresenter work reported through dataListener. Each sets its own flag and calls
 * checkLoadComplete, so whichever arrives second dismisses the progress and calls loader.showNext.
 * Links followed inside the page open in a separate WebViewActivity. The inflated view is cached
 * across onCreateView calls, so the loaded page is kept when the fragment's view is requested
 * again.
 */
package com.cydetro.prime.ui.news;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.bank.WebViewActivity;
import com.cydetro.prime.ui.base.BaseFragment;
import com.cydetro.prime.ui.base.TopBarActivity;
import com.cydetro.prime.ui.common.MessageDialogPresenter;

import sgt.utils.website.Website;

public class NewsFragment extends BaseFragment {
	private View rootView = null;
	private WebView webView = null;
	private MessageDialogPresenter loader;
	private boolean pageFinished = false; //頁面完成
	private boolean dataReady = false; //資料完成
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating and loading happen only on the first call, so later calls reuse the same
		// WebView and page; when the session is invalid the WebView is never set up and nothing is
		// loaded.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);

			if (!isSessionInvalid()) {
				initWebView();
			}
		}

		// A cached view may still be attached to the container from the previous call, and a view
		// can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * The casts require the host activity to be MainActivity; the top and tab bars are shown again
	 * each time the fragment resumes.
	 */
	@Override
	protected void onResumed() {
		((MainActivity) getActivity()).setTopBarVisible(true);
		((MainActivity) getActivity()).setTabBarVisible(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initWebView() {
		loader = new MessageDialogPresenter(getActivity(), dataListener);
		webView = (WebView) rootView.findViewById(R.id.new_wv_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Mixed content mode exists from API 21 on; compatibility mode lets the HTTPS page load
		// some HTTP content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0以上以相容模式允許混合內容
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Page scripts reach the JsBridge methods through the name MobileApp.
		webView.addJavascriptInterface(new JsBridge(), "MobileApp");

		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		if (Build.VERSION.SDK_INT <= 18) {
			//關閉密碼保存提醒
			webView.getSettings().setSavePassword(false);
		}

		String url = Website.getInstance().getValue(0)+"/News/AppNews?NewsPlatformFlag=8";
		webView.loadUrl(url);
	}
	
	private class JsBridge {
		public JsBridge() {}

		@JavascriptInterface
		public void close() {
			onClose();
		}
	}
	
	private void onClose() {
		
	}

	/**
	 * WebView事件攔截
	 */
	private class PageClient extends WebViewClient {
		/**
		 * 頁面開始讀取事件
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// No progress dialog is shown once the host is finishing; otherwise the cast requires
			// the host to be a TopBarActivity.
			if (getActivity().isFinishing()) {
				return;
			}
			((TopBarActivity) getActivity()).showProgress(getString(R.string.progress_message_loading));
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 頁面讀取完成事件
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Marks the page half of the two-part completion; the dialog stays up until
			// dataListener has also fired.
			pageFinished = true;
			checkLoadComplete();
			super.onPageFinished(view, url);
		}

		/**
		 * 攔截網址事件，改用WebViewActivity開啟
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("title", getString(R.string.hotNews_title));
			intent.putExtra("url", url);
			startActivity(intent);
			// Returning true stops this WebView from navigating, so the news page stays in place
			// while the link opens in WebViewActivity under the hot news title.
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}
	
	private MessageDialogPresenter.Callback dataListener = new MessageDialogPresenter.Callback() {
		@Override
		public void onFinished() {
			// Marks the data half of the completion that checkLoadComplete pairs with
			// pageFinished.
			dataReady = true;
			checkLoadComplete();
		}
	};
	
	//check loading complete
	private void checkLoadComplete() {
		// Both flags must be true. If the page finishes first, nothing happens until onFinished
		// sets dataReady, and that later call dismisses the progress and advances the loader.
		if(dataReady && pageFinished) {
			((TopBarActivity) getActivity()).dismissProgress();
			loader.showNext();
		}
	}

}
