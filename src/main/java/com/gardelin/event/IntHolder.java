/*
 * Mutable int box whose zero initializer the only constructor always overwrites.
 */
package com.gardelin.event;

public class IntHolder {

	public int value = 0;

	public IntHolder(int value) {
		this.value = value;
	}

}
