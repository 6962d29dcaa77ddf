/*
 * Checked exception built either from a message or around another exception as its cause.
 */
package com.brabelor.http.execption;

public class RequestException extends Exception {
	public RequestException(String msg) {
		super(msg);
	}

	public RequestException(Exception e) {
		super(e);
	}
}
