/*
 * Native function that records the market as "google" and the user id from the first argument in
 * BrabelorSession, then opens the ad list in the calling activity.
 */
package com.garsalio.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.brabelor.lib.BrabelorSession;

public class AdSyncListFunc implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {		
		FREObject ret = null;
		try {
			BrabelorSession.setMarket("google");
			BrabelorSession.setUserId( args[0].getAsString() ) ;
			BrabelorSession.showAdsyncList(context.getActivity(),  "무료충전소");
			
			// Returns the string "true" on success. If any step throws, for example when no
			// argument was passed, it returns null.
			ret = FREObject.newObject("true");
		} catch (Exception e) {			
			e.printStackTrace();	
		}
		return ret;
	}
}
