/*
 * Keeps the market and user id in static fields. showAdsyncList starts FreePangPang with those
 * values and the title as extras. Either value is passed as null if its setter was never called.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Intent;

public class BrabelorSession {
	private static String market;
	private static String userId;

	public static void setMarket(String market) {
		BrabelorSession.market = market;
	}

	public static void setUserId(String userId) {
		BrabelorSession.userId = userId;
	}

	public static void showAdsyncList(Activity activity, String title) {
		Intent intent = new Intent(activity, FreePangPang.class);
		intent.putExtra("com.brabelor.cust_id", userId);
		intent.putExtra("com.brabelor.title", title);
		intent.putExtra("com.brabelor.market", market);
		activity.startActivity(intent);
	}
}
