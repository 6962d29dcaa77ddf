/*
 * Gives the AIR runtime its two callable functions by name, adSyncList and makeDeviceId. A new map
 * is built on each call, and dispose frees nothing.
 */
package com.garsalio.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AdSyncANEContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("adSyncList", new AdSyncListFunc());
		functionMap.put("makeDeviceId", new MakeDeviceIdFunc());
		return functionMap;
	}

	@Override
	public void dispose() {}
}
