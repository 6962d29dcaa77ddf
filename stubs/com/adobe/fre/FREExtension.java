// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime has:
// just the members this project calls. Compiled with the project, left out of its jar.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
