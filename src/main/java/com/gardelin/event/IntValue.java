/*
 * Public mutable int box whose zero default the constructor's argument replaces.
 */
package com.gardelin.event;

public class IntValue {

	public int value = 0;

	public IntValue(int value) {
		this.value = value;
	}

}
