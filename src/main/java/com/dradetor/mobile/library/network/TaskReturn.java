/*
 * Carries one request's outcome as a status code and response text, both fixed by the constructor
 * and only read afterwards.
 */
package com.dradetor.mobile.library.network;

/**
 * A response's status code and body.
 */
public class TaskReturn {
	private final int responseCode;
	private final String responseMessage;

	public TaskReturn(int responseCode, String responseMessage) {
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
