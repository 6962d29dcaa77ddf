// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime has:
// an object that holds a string, the one kind this project passes.
package com.adobe.fre;

public class FREObject {
	private final String mValue;

	private FREObject(String value) {
		mValue = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return mValue;
	}
}
