/*
 * Stand-in for the mobile backend SDK's error: a server error code such as E409001 and a message.
 */
package com.nifty.cloud.mb.core;

public class NCMBException extends Exception {
	private final String code;

	public NCMBException(String code, String message) {
		super(code + ": " + message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
