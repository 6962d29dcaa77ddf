/*
 * Runs the whole flow once and prints what each step yields instead of asserting: the device id,
 * adSyncList's answer, the URL the wall loads, and the result of a get-point call. The app's
 * meta-data, the phone-state permission and a device id are set before any extension call, because
 * the device id and the wall URL depend on them. The wall is built from the intent adSyncList
 * started. The XML call goes to a local RewardApiServer whose port is written into CSyncApi's
 * static fields.
 */
package com.garsalio.extensions;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.brabelor.http.CSyncApi;
import com.brabelor.http.task.CXMLApiParams;
import com.brabelor.http.task.CXMLApiTask;
import com.brabelor.lib.FreePangPang;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardapi.RewardApiServer;

// The example: plays the AIR app that loads the extension, then a Java caller of the XML API.
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
	@Test
	public void run() throws Exception {
		// The app's own part: its meta-data, its Activity and its phone.
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("partner_id", "judyflower");
		metaData.putString("title_bar_color", "ff6699");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// With this permission granted, makeDeviceId returns the telephony id rather than a Wi-Fi
		// MAC.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		FREExtension extension = new AdSyncANE();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		System.out.println("makeDeviceId: " + context.getFunctions().get("makeDeviceId").call(context, null).getAsString());
		// adSyncList takes the user id as its one argument and, besides returning a string, starts
		// the wall Activity from activity.
		FREObject ret = context.getFunctions().get("adSyncList").call(context, new FREObject[] { FREObject.newObject("user42") });
		System.out.println("adSyncList: " + ret.getAsString());

		// The started intent carries the extras the wall reads.
		FreePangPang wall = Robolectric.buildActivity(FreePangPang.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) wall.findViewById(android.R.id.content);
		// The WebView is the first child of the content view's first child.
		System.out.println("wall URL: " + shadowOf((WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getLastLoadedUrl());

		HttpServer server = RewardApiServer.start();
		CSyncApi.API_HOST = "http://127.0.0.1";
		CSyncApi.API_PORT = server.getAddress().getPort();
		// One slot lets the anonymous listener pass its result out.
		final CXMLApiParams[] received = new CXMLApiParams[1];
		CXMLApiParams params = new CXMLApiParams();
		params.mFunction = CSyncApi.API_GET_POINT;
		params.setParameter("user_id", "user42");
		CSyncApi.send_get_xml_data(app, new CXMLApiTask.onXMLApiResultListener() {
			@Override
			public void onXMLApiResult(CXMLApiParams result) {
				received[0] = result;
			}
		}, params);
		// Up to 500 rounds of 10 ms, about 5 seconds, with the main looper idled so the listener
		// gets called.
		for (int i = 0; i < 500 && received[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no reply arrived within the wait, received[0] is still null at this point.
		server.stop(0);
		System.out.println(CSyncApi.API_GET_POINT + ": isSuccess " + received[0].isSuccess() + ", values " + received[0].getParams());
	}
}
