/*
 * Checked exception for contact items, with an optional message.
 */
package com.gardelin.widget;

public class ContactItemException extends Exception {

	public ContactItemException() {
		super();
	}
	
	public ContactItemException(String message) {
		super(message);
	}
}
