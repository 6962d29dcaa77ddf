// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime has:
// just the members this project calls, and setActivity, by which the host hands the context its Activity.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity mActivity;

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
