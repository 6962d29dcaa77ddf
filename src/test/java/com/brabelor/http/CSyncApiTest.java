/*
 * Exercises CSyncApi.send_get_xml_data against a local RewardApiServer. Each test starts the
 * server on a free port, points CSyncApi's static host and port at it, and stops it afterwards.
 * The send helper builds API_GET_POINT params and registers a listener that records the result and
 * whether it ran on the main looper, then polls for the answer. The tests cover echoed values, an
 * XML error reply and a refused connection.
 */
package com.brabelor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabelor.http.task.CXMLApiParams;
import com.brabelor.http.task.CXMLApiTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardapi.RewardApiServer;

@RunWith(RobolectricTestRunner.class)
public class CSyncApiTest {
	private HttpServer server;
	private CXMLApiParams received;
	/**
	 * Set inside the listener from the looper it runs on.
	 */
	private boolean onMainThread;

	@Before
	public void startServer() throws Exception {
		server = RewardApiServer.start();
		// These fields are static, so every later call in the process targets this server until
		// they are reassigned.
		CSyncApi.API_HOST = "http://127.0.0.1";
		CSyncApi.API_PORT = server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void callReturnsTheServersValuesOnTheMainThread() throws Exception {
		// The & must survive the request and the echo, so the value comes back unchanged.
		CXMLApiParams params = send("user_id", "tom&jerry");
		assertTrue(params.isSuccess());
		assertEquals("tom&jerry", params.result_string("user_id"));
		assertEquals(CSyncApi.API_GET_POINT, params.result_string("function"));
		assertTrue(onMainThread);
	}

	@Test
	public void serverErrorLandsInTheParams() throws Exception {
		// The expected code is the one the server sends when the posted body does not parse as
		// XML.
		CXMLApiParams params = send("user id", "user42");
		assertFalse(params.isSuccess());
		assertNotNull(params.mErrorMsg);
		assertEquals(RewardApiServer.ERR_NOT_XML, params.mErrorCode);
	}

	@Test
	public void listenerGetsTheParamsWhenNoServerAnswers() throws Exception {
		// With the server stopped the connect fails, so the error comes from the task's catch,
		// whose message is the exception's toString.
		server.stop(0);
		CXMLApiParams params = send("user_id", "user42");
		assertFalse(params.isSuccess());
		assertTrue(params.mErrorMsg.contains("refused"));
	}

	private CXMLApiParams send(String key, String value) throws Exception {
		CXMLApiParams params = new CXMLApiParams();
		params.mFunction = CSyncApi.API_GET_POINT;
		params.setParameter(key, value);
		CSyncApi.send_get_xml_data(RuntimeEnvironment.getApplication(), new CXMLApiTask.onXMLApiResultListener() {
			@Override
			public void onXMLApiResult(CXMLApiParams result) {
				received = result;
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
			}
		}, params);
		// Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each round so
		// onPostExecute can call the listener.
		for (int i = 0; i < 500 && received == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The task returns the very params object it was given, filled in place.
		assertEquals(params, received);
		return received;
	}
}
