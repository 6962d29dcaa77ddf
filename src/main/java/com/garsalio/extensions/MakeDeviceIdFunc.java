/*
 * Native function that returns a device identifier to the caller. It tries the telephony device id
 * first, then the Wi-Fi MAC address, and returns an empty string when neither is usable.
 */
package com.garsalio.extensions;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class MakeDeviceIdFunc implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {		
		FREObject ret = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceid = null;
			try {
				// Any exception from getDeviceId is only logged, so the MAC fallback below still
				// runs.
				deviceid = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if( deviceid == null || deviceid.isEmpty()) {
				// Fall back to the Wi-Fi MAC address when no telephony id is available
				WifiManager wm = (WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE);
				deviceid = wm.getConnectionInfo().getMacAddress();
				// Empty values and the fixed 02:00:00:00:00:00 address are rejected. Accepted
				// addresses get a "wi" prefix, so "aa:bb:cc:dd:ee:ff" becomes
				// "wiaa:bb:cc:dd:ee:ff".
				if( deviceid != null && !deviceid.isEmpty() && !deviceid.equals("02:00:00:00:00:00")) {
					deviceid="wi"+deviceid;
				} else {
					deviceid = null;
				}
			}
			// The caller receives "" instead of null when no identifier was found. A null result
			// only comes from an exception in the outer block.
			if( deviceid == null ) {
				deviceid = "";
			}
			ret = FREObject.newObject(deviceid);
		} catch (Exception e) {			
			e.printStackTrace();	
		}
		return ret;
	}
}
