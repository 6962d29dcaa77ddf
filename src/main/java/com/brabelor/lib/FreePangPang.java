/*
 * Shows a full-screen WebView that loads a partner reward-wall page. The page URL is built from
 * intent extras and from the app's manifest meta-data. The WebChromeClient answers page alerts,
 * confirms and geolocation prompts with native dialogs. The WebViewClient keeps every navigation
 * inside the view and shows a progress dialog while pages load. The progress and dialog fields are
 * shared between those callbacks and onDestroy, which dismisses whatever is still open.
 * current_url, set on each page start, controls how the back button behaves.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brabelor.http.util.RedLog;

import java.net.URLEncoder;

public class FreePangPang extends Activity {
	private WebView mWebView;
	private utils utils;
	
	private ProgressDialog progress = null;
	private Dialog dialog = null;
	private String current_url = null;
	/**
	 * Prefix shared by the page URL and the geolocation origin check. Changing it affects both.
	 */
	private final String HOME_HOST = "https://partner.";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is called below.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundColor(Color.WHITE);
		linear.setLayoutParams(param);
		
		mWebView = new WebView(this);
		mWebView.setLayoutParams(param);
		linear.addView(mWebView);
		setContentView(linear);
		
		// Gets the activity, package manager and WebView. onJsAlert relies on it to recognise and
		// handle app commands.
		utils = new utils(this, getPackageManager(), mWebView);
		
		String fpp_url = "";
		String partner_id = "";
		String title_bar_color = "";
		
		// Missing extras come back as null. A null title makes URLEncoder.encode throw, and
		// fpp_url then stays empty.
		String cust_id = getIntent().getStringExtra("com.brabelor.cust_id");
		String title = getIntent().getStringExtra("com.brabelor.title");
		String market = getIntent().getStringExtra("com.brabelor.market");
		try {
			// metaData is null when the manifest declares none; the NullPointerException handler
			// below catches that case. In either failure, partner_id and title_bar_color keep
			// their empty defaults.
			Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			partner_id = bundle.getString("partner_id");
			title_bar_color = bundle.getString("title_bar_color");
		} catch (PackageManager.NameNotFoundException e) {
			RedLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			RedLog.e("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
				
		try {
			// The partner id and customer id are sent through AES_Util.encrypt. auth_key comes
			// from the same partner id, but uses the two-argument overload.
			String partner_id_enc = AES_Util.encrypt(partner_id);
			String cust_id_enc = AES_Util.encrypt(cust_id);
			String auth_key = AES_Util.encrypt(partner_id, true);
			
			// If anything in this block throws, fpp_url keeps its initial empty value, and that
			// empty value is what loadUrl receives at the end of onCreate.
			fpp_url = HOME_HOST + "rewardwall.example/partner/index.php?pn=" 
				+ partner_id_enc + "&key=" + auth_key + "&ci=" + cust_id_enc 
				+ "&ti=" + URLEncoder.encode(title, "UTF-8") + "&sdk_ver=3.0&title_bar_color=" + title_bar_color 
				+ "&market=" + market;

			RedLog.d("onCreate fpp_url: " + fpp_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportMultipleWindows(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setGeolocationEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		// An initial scale of 1 lets the wide-viewport and overview settings above fit the page to
		// the screen width.
		mWebView.setInitialScale(1);
		
		// Geolocation data is stored in the app-private directory "geolocation".
		String geoCachePath = this.getApplicationContext().getDir("geolocation", MODE_PRIVATE).getPath();
		mWebSettings.setGeolocationDatabasePath(geoCachePath);
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				callback.invoke(origin, (origin + "/").startsWith(HOME_HOST + "rewardwall.example/"), false);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// App-command messages never show a dialog. utils handles them, and the JavaScript
				// alert is confirmed right away.
				if (utils.isAppCommand(message)) {
					RedLog.e("AppCommand: " + message);
					LogUtil.e("AppCommand=[" + message + "]");
					utils.doAlert();
					result.confirm();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setTitle("알림").setMessage(message)
					.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false);
					
					// The dialog is kept in the field so that onDestroy can dismiss it if the
					// activity closes while it is showing.
					dialog = builder.show();
				}
				
				// Returning true tells the WebView that this client handles the alert. The page
				// stays blocked until result.confirm is called.
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				// Not cancelable, so the page is only released through OK, which confirms, or
				// Cancel, which cancels.
				builder.setTitle("알림").setMessage(message)
				.setPositiveButton(android.R.string.ok,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton(android.R.string.cancel,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setCancelable(false);
							
				dialog = builder.show();
				
				return true;
			}
		});
		
		// Sends page lifecycle events to WebViewExtend, which drives the progress dialog and
		// current_url.
		mWebView.setWebViewClient(new WebViewExtend());
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.loadUrl(fpp_url);
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy so that no dialog outlives its window.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		super.onDestroy();
	}

	private class WebViewExtend extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			RedLog.d("shouldOverrideUrlLoading fpp_url: " + url);
			
			// Every URL, whatever its scheme or host, loads in this same WebView instead of an
			// outside app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (view != null) {
				RedLog.d("onPageStarted fpp_url: " + url);

				// A new progress dialog is created only when there is none or the last one was
				// dismissed, so nested page starts never stack dialogs.
				if (progress == null) {
					progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요.");
				} else if (!progress.isShowing()) {
					progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요.");
				}

				// This records where the page started, not where it finished. During a redirect,
				// it holds the latest URL that began loading.
				current_url = url;
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			RedLog.d("onLoadResource url: " + url);
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			RedLog.d("onScaleChanged newScale: " + newScale);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			RedLog.d("onReceivedError description: " + description);
			
			// Dismissing here keeps a failed load from leaving the progress dialog on screen. The
			// object is kept so that onPageStarted can replace it.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			RedLog.d("onPageFinished url:" + url);
			super.onPageFinished(view, url);
			
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		RedLog.d("onBackPressed current_url:" + current_url);
		
		// On a URL containing cpn_main.php, or when there is no WebView history, Back closes the
		// activity. Otherwise it goes one page back inside the WebView.
		if (current_url != null) {
			if (current_url.indexOf("cpn_main.php") >= 0) {
				super.onBackPressed();
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers affects every WebView in the process, so it has to be matched by
		// resumeTimers in onResume.
		mWebView.pauseTimers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.resumeTimers();
	}
}
