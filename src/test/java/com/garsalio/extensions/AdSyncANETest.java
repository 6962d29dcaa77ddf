/*
 * Checks the context AdSyncANE creates. It maps both function names to their classes. makeDeviceId
 * picks the telephony device id first, else the Wi-Fi MAC prefixed with wi, else an empty string.
 * One context and the same shadowed managers are reused, and each step changes the telephony or
 * Wi-Fi values before calling makeDeviceId again.
 */
package com.garsalio.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AdSyncANETest {
	@Test
	public void contextMapsTheExtensionFunctions() {
		AdSyncANE extension = new AdSyncANE();
		extension.initialize();
		Map<String, FREFunction> functions = extension.createContext("").getFunctions();
		assertTrue(functions.get("adSyncList") instanceof AdSyncListFunc);
		assertTrue(functions.get("makeDeviceId") instanceof MakeDeviceIdFunc);
	}

	@Test
	public void deviceIdIsTelephonyIdElseWifiMacElseEmpty() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new AdSyncANE().createContext("");
		context.setActivity(activity);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		// Giving the WifiManager a connection info lets later steps set its MAC.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", deviceId(context));

		shadowOf(tm).setDeviceId(null);
		shadowOf(wifiInfo).setMacAddress("a4:5e:60:e8:1c:0f");
		// With no device id, the MAC is used with the wi prefix.
		assertEquals("wia4:5e:60:e8:1c:0f", deviceId(context));

		shadowOf(wifiInfo).setMacAddress(null);
		assertEquals("", deviceId(context));
		// This MAC is treated like a null one and also yields an empty string.
		shadowOf(wifiInfo).setMacAddress("02:00:00:00:00:00");
		assertEquals("", deviceId(context));

		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(wifiInfo).setMacAddress("a4:5e:60:e8:1c:0f");
		// Without the phone-state permission the device id is skipped even though it is set, so
		// the MAC is used.
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals("wia4:5e:60:e8:1c:0f", deviceId(context));
	}

	private String deviceId(FREContext context) {
		// makeDeviceId needs no arguments, so null is passed.
		return context.getFunctions().get("makeDeviceId").call(context, null).getAsString();
	}
}
