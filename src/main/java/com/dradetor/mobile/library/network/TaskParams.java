package com.dradetor.mobile.library.network;

import java.util.HashMap;

/**
 * One request: its URL, a caller's tag, the charset of the body, and the form fields it posts.
 */
public class TaskParams {
	private String urlString;
	private int tag;
	private String charsetString = "UTF-8";
	private final HashMap<String, String> params = new HashMap<String, String>();

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getCharsetString() {
		return charsetString;
	}

	public void setCharsetString(String charsetString) {
		this.charsetString = charsetString;
	}

	public HashMap<String, String> getParams() {
		return params;
	}
}
