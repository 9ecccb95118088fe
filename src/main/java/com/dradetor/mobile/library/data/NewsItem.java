/*
 * Holds the title, date text and link of one row as plain strings, with no parsing.
 */
package com.dradetor.mobile.library.data;

/**
 * One row of a news or health article list.
 */
public class NewsItem {
	private String title;
	private String dateString;
	private String urlString;
	private String message;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDateString() {
		return dateString;
	}

	/**
	 * Kept as text, so a date is shown as given and is never compared as a date.
	 */
	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getMessage() {
		return message;
	}
}
