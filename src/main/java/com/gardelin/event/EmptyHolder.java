/*
 * Class with no fields, so each instance holds no state.
 */
package com.gardelin.event;

public class EmptyHolder {

	public EmptyHolder() {
	}

}
