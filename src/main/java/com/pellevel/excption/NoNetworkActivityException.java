/*
 * Checked exception thrown by PellevelUrlConnection.getConnectionBytes before connecting, when no
 * active network is connected.
 */
package com.pellevel.excption;

/**
 * 没有可用的网络连接时抛出。
 */
public class NoNetworkActivityException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoNetworkActivityException(String message) {
		super(message);
	}
}
