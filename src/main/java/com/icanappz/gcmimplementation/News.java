/*
 * Mutable holder that the news list fills from backend JSON and its adapter reads directly.
 */
package com.icanappz.gcmimplementation;

/**
 * One news item the backend sent: its title and message.
 */
public class News {
	public String title;
	public String message;

	public News(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
