/*
 * Holds the server address and a table that maps short API function names to server script paths.
 * CXMLApiParams reads API_HOST, API_PORT and API_MAP when it builds a request for its function
 * name. send_get_xml_data is the entry point: it hands a parameter object to a new CXMLApiTask
 * together with the listener that receives the result. API_HOST and API_PORT are public and
 * mutable, so any change to them affects every request built afterwards.
 */
package com.brabelor.http;

import android.content.Context;

import com.brabelor.http.task.CXMLApiParams;
import com.brabelor.http.task.CXMLApiTask;

import java.util.HashMap;

public class CSyncApi {
	public static final String API_APP_STARTED 		= 	"app_started";
	public static final String API_ACTION_COMPLETED = 	"action_completed";
	public static final String API_CHECK_PUBLISH_STATE = "check_publish_state";
	public static final String API_GET_POINT 		=	"get_point";
	public static final String API_WITHDRAW_POINT 	=	"withdraw_point";
	public static final String API_CHECK_POPUP_COUNT =	"check_popup_count";
	public static final String API_CHECK_POPUP_AD	=	"check_popup_ad";
	public static final String API_CHECK_AD_STATUS	=	"check_ad_status";
	public static final String API_PUT_CPI			=	"ad_put_cpi";
	public static final String API_GET_LOCK_AD		=   "get_lock_ad";
	
	/**
	 * Filled once by the static block below. A function name missing from this map has no path
	 * when CXMLApiParams looks it up.
	 */
	public static final HashMap<String, String> API_MAP = new HashMap<String, String>();
	
	private static String hostName = "api.rewardhub.example";
	/**
	 * Built from hostName only once, during class initialisation. Changing hostName later would
	 * not update this value.
	 */
	public static String API_HOST = "http://"	+ hostName;
	/**
	 * With -1, URIUtils.createURI leaves the port out of the URI, so the scheme's default port is
	 * used.
	 */
	public static int API_PORT = -1;
	
	static {
		// The keys are the API_* constants above. Paths are grouped by server directory: api_adv,
		// partner and api_sdk.
		CSyncApi.API_MAP.put( CSyncApi.API_APP_STARTED, "/api_adv/app_started.php");
		CSyncApi.API_MAP.put( CSyncApi.API_ACTION_COMPLETED, "/api_adv/action_completed.php");
		
		CSyncApi.API_MAP.put( CSyncApi.API_CHECK_PUBLISH_STATE, "/partner/check_publish_state.php");
		CSyncApi.API_MAP.put( CSyncApi.API_GET_POINT, "/partner/get_point.php");
		CSyncApi.API_MAP.put( CSyncApi.API_WITHDRAW_POINT, "/partner/withdraw_point.php");
		CSyncApi.API_MAP.put( CSyncApi.API_CHECK_POPUP_COUNT, "/partner/check_popup_count.php");
		
		CSyncApi.API_MAP.put( CSyncApi.API_CHECK_POPUP_AD, "/partner/check_popup_ad.php");
		CSyncApi.API_MAP.put( CSyncApi.API_CHECK_AD_STATUS, "/api_sdk/ad_chk.php");
		CSyncApi.API_MAP.put( CSyncApi.API_PUT_CPI, "/api_sdk/ad_put_cpi.php");
	    CSyncApi.API_MAP.put( CSyncApi.API_GET_LOCK_AD, "/partner/get_lock_ad.php");		
	}
	
	/**
	 * Each call creates a new task, so calls do not share state. The listener must be set before
	 * execute so that it is in place when the result arrives.
	 */
	public static void send_get_xml_data( Context context, CXMLApiTask.onXMLApiResultListener listener,  CXMLApiParams params) {
		CXMLApiTask task = new CXMLApiTask(context);
		task.setOnNetResultListener(listener);
		task.execute(params); 
	}	
}
