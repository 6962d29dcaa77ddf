/*
 * Drives the FreePangPang Activity the way the AIR app does. Setup writes partner_id and
 * title_bar_color into the app's meta-data and calls adSyncList for user42 from a host Activity.
 * It then builds FreePangPang from the intent that call started and takes the WebView out of its
 * content view. The tests check the loaded URL, location permission by origin, appcmd handling,
 * alert and confirm dialogs, a progress dialog while pages load, and the back key.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.garsalio.extensions.AdSyncANE;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreePangPangTest {
	private static final String GAME = "com.example.game";

	private FreePangPang wall;
	private WebView webView;
	/**
	 * One slot, so the lambda in result() can set it. result() resets it to false for each new
	 * JsResult.
	 */
	private boolean[] confirmed = new boolean[1];

	@Before
	public void openWallAsTheAirAppDoes() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("partner_id", "partner77");
		metaData.putString("title_bar_color", "ff3366");
		// The wall's pn and title_bar_color values come from this meta-data, as the URL test
		// shows.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new AdSyncANE().createContext("");
		context.setActivity(host);
		// adSyncList answers the string true and starts the wall Activity from host.
		FREObject ret = context.getFunctions().get("adSyncList").call(context, new FREObject[] { FREObject.newObject("user42") });
		assertEquals("true", ret.getAsString());

		// The wall is built from the intent host was asked to start, so it receives the same
		// extras.
		wall = Robolectric.buildActivity(FreePangPang.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) wall.findViewById(android.R.id.content);
		// The WebView is taken as the first child of the content view's first child, so a layout
		// change breaks this lookup.
		webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void wallUrlCarriesEncryptedIdsAndTheAppsSettings() throws Exception {
		Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("https", url.getScheme());
		// pn and ci are hex AES values of the partner id and user id, which decrypt below
		// reverses.
		assertEquals("partner77", decrypt(url.getQueryParameter("pn")));
		assertEquals("user42", decrypt(url.getQueryParameter("ci")));
		// key is the partner id followed by today's yyyyMMdd date, as encrypt with withDate
		// produces.
		assertEquals("partner77" + new SimpleDateFormat("yyyyMMdd").format(new Date()), decrypt(url.getQueryParameter("key")));
		assertEquals("무료충전소", url.getQueryParameter("ti"));
		assertEquals("ff3366", url.getQueryParameter("title_bar_color"));
		assertEquals("google", url.getQueryParameter("market"));
	}

	@Test
	public void locationIsGrantedToTheWallAlone() {
		boolean[] granted = new boolean[2];
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// Each callback stores its allow flag in its own slot, so only the partner origin should
		// come out granted.
		chrome.onGeolocationPermissionsShowPrompt("https://partner.rewardwall.example/", (origin, allow, retain) -> granted[0] = allow);
		chrome.onGeolocationPermissionsShowPrompt("https://ads.example/", (origin, allow, retain) -> granted[1] = allow);
		assertTrue(granted[0]);
		assertFalse(granted[1]);
	}

	@Test
	public void appCommandsRunOrCheckPackages() {
		ComponentName main = new ComponentName(GAME, GAME + ".Main");
		// Registering a launcher activity for GAME gives it a launch intent, so run starts main.
		shadowOf(wall.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(wall.getPackageManager()).addIntentFilterForActivity(main, launcher);

		alert("appcmd://run?id=" + GAME);
		assertEquals(main, shadowOf(wall).getNextStartedActivity().getComponent());
		// This package has no launch intent, so run falls back to the market details intent.
		alert("appcmd://run?id=com.example.missing");
		Intent market = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.missing", market.getDataString());

		// check loads the callback with true for the registered package and false for the missing
		// one.
		alert("appcmd://check?id=" + GAME + "&callback=onChecked");
		assertEquals("javascript:onChecked(true)", shadowOf(webView).getLastLoadedUrl());
		alert("appcmd://check?id=com.example.missing&callback=onChecked");
		assertEquals("javascript:onChecked(false)", shadowOf(webView).getLastLoadedUrl());

		// An unknown command starts nothing and leaves the last loaded URL unchanged. The JsResult
		// is still confirmed, and no dialog appears.
		alert("appcmd://install?id=" + GAME);
		assertNull(shadowOf(wall).getNextStartedActivity());
		assertEquals("javascript:onChecked(false)", shadowOf(webView).getLastLoadedUrl());
		assertTrue(confirmed[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void plainAlertAndConfirmShowDialogs() {
		alert("포인트가 적립되었습니다.");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(confirmed[0]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);

		// A confirm opens its own dialog, separate from the alert's.
		shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "설치하시겠습니까?", result());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm != dialog && confirm.isShowing());
	}

	@Test
	public void progressShowsWhilePageLoads() {
		// onPageStarted shows a ProgressDialog, and onPageFinished dismisses it.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://partner.example/list.php", null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://partner.example/list.php");
		assertFalse(progress.isShowing());
	}

	@Test
	public void backKeyGoesBackInPageOrLeavesMainPage() {
		// With history and a page other than cpn_main.php, back goes back in the WebView and the
		// Activity stays open.
		shadowOf(webView).setCanGoBack(true);
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://partner.example/detail.php", null);
		wall.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(wall.isFinishing());

		// On cpn_main.php, back finishes the Activity even though canGoBack is still true, so the
		// goBack count stays at 1.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://partner.example/cpn_main.php", null);
		wall.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(wall.isFinishing());
	}

	private void alert(String message) {
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// onJsAlert must return true, meaning the wall handles the alert itself.
		assertTrue(chrome.onJsAlert(webView, "", message, result()));
	}

	private JsResult result() {
		confirmed[0] = false;
		// The lambda runs when the result is confirmed and sets the flag.
		return new JsResult(r -> confirmed[0] = true);
	}

	private static String decrypt(String hex) throws Exception {
		// Reads two hex digits per byte, the reverse of AES_Util's %02x loop. For example, "0f"
		// gives 15.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Uses AES_Util.KEY and the same transformation, so it reads values that AES_Util.encrypt
		// produced.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_Util.KEY.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(bytes), "UTF-8");
	}
}
