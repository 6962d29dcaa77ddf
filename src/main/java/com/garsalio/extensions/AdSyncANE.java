/*
 * Extension entry point. Every context type requested gets a new AdSyncANEContext, and initialize
 * and dispose do nothing.
 */
package com.garsalio.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdSyncANE implements FREExtension {
	
	@Override
	public FREContext createContext(String contextType) {
		return new AdSyncANEContext();
	}
	
	@Override
	public void dispose() {}
	
	@Override
	public void initialize() {}
	
}
