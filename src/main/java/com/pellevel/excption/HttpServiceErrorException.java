/*
 * Checked exception thrown by PellevelUrlConnection.getConnectionBytes for any response code other
 * than 200.
 */
package com.pellevel.excption;

/**
 * 服务器返回的响应码不是200时抛出。
 */
public class HttpServiceErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpServiceErrorException(String message) {
		super(message);
	}
}
