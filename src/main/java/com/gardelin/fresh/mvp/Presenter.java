/*
 * Contract with one method, destroy, for releasing what a presenter holds.
 */
package com.gardelin.fresh.mvp;

public interface Presenter {
	/**
	 * 释放Presenter持有的Model、View以及订阅的事件，防止内存泄漏
	 */
	void destroy();
}
