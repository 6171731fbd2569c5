/*
 * Mutable int box whose initializer of 1 the only constructor always overwrites.
 */
package com.gardelin.event;

public class DefaultIntHolder {

	public int value = 1;

	public DefaultIntHolder(int value) {
		this.value = value;
	}

}
