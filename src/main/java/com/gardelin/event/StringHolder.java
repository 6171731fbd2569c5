/*
 * Wraps one String fixed at construction and exposed only through getText.
 */
package com.gardelin.event;

public class StringHolder {

	private String text;

	public StringHolder(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
