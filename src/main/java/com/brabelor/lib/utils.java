package com.brabelor.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.brabelor.http.util.RedLog;

public class utils {
	private static final String APP_COMMAND = "appcmd://";

	private Activity mActivity;
	private PackageManager mPackageManager;
	private WebView mWebView;
	private Uri mCommand;

	public utils(Activity activity, PackageManager packageManager, WebView webView) {
		this.mActivity = activity;
		this.mPackageManager = packageManager;
		this.mWebView = webView;
	}

	public boolean isAppCommand(String message) {
		// A false result leaves the previously stored command unchanged.
		if (message == null || !message.startsWith(APP_COMMAND)) {
			return false;
		}
		mCommand = Uri.parse(message);
		return true;
	}

	public void doAlert() {
		String name = mCommand.getHost();
		String id = mCommand.getQueryParameter("id");

		if ("run".equals(name)) {
			Intent launch = mPackageManager.getLaunchIntentForPackage(id);
			if (launch == null) {
				// With no launch intent, as for a package that is not installed, the market
				// details page for the id opens instead.
				launch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
			}
			mActivity.startActivity(launch);
		} else if ("check".equals(name)) {
			// For callback=onChecked and an installed id, this loads javascript:onChecked(true).
			mWebView.loadUrl("javascript:" + mCommand.getQueryParameter("callback") + "(" + isInstalled(id) + ")");
		} else {
			RedLog.e("Unknown AppCommand: " + name);
		}
	}

	private boolean isInstalled(String id) {
		try {
			mPackageManager.getPackageInfo(id, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
