/*
 * Runs one XML API call off the main thread. doInBackground takes the first params object, has it
 * build the request and parse the response, and records any failure in that same object instead of
 * throwing. onPostExecute then hands that object, success or not, to the listener on the main
 * thread, so set the listener before the task finishes or the result is dropped.
 */
package com.brabelor.http.task;

import android.content.Context;
import android.os.AsyncTask;

import com.brabelor.http.util.RedLog;

import org.apache.http.HttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class CXMLApiTask extends AsyncTask<CXMLApiParams, Void, CXMLApiParams> {
	public interface onXMLApiResultListener {
		void onXMLApiResult(CXMLApiParams params);
	}

	private onXMLApiResultListener mListener;

	/**
	 * The context is not kept.
	 */
	public CXMLApiTask(Context context) {
	}

	public void setOnNetResultListener(onXMLApiResultListener listener) {
		this.mListener = listener;
	}

	@Override
	protected CXMLApiParams doInBackground(CXMLApiParams... params) {
		// Only the first argument is used. With none, this throws before the try below.
		CXMLApiParams apiParams = params[0];
		try {
			// http only: Android's own org.apache.http.conn.ssl classes stand before the library's SSL ones
			CloseableHttpClient client = HttpClients.createMinimal(new BasicHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
			try {
				HttpResponse response = client.execute(apiParams.makeRequestRes());
				// parsorRes reads the entity into apiParams, and its exceptions land in the catch
				// below.
				apiParams.parsorRes(response.getEntity());
			} finally {
				// Closing in finally releases the connection even when execute or parsing throws.
				client.close();
			}
		} catch (Exception e) {
			// Failures such as a refused connection or bad XML are stored on the params rather
			// than thrown, so the listener still receives them.
			RedLog.e("XMLApi failed: " + e);
			apiParams.mSucceed = false;
			apiParams.mErrorMsg = e.toString();
		}
		return apiParams;
	}

	@Override
	protected void onPostExecute(CXMLApiParams result) {
		// A null listener just drops the result.
		if (mListener != null) {
			mListener.onXMLApiResult(result);
		}
	}
}
