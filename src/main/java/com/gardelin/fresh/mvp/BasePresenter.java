/*
 * Base presenter keeping a model, a view and a lazily created CompositeDisposable; destroy
 * disposes registered subscriptions and drops all three references.
 */
package com.gardelin.fresh.mvp;

public class BasePresenter<M, V> implements Presenter {
	protected final String tag = getClass().getSimpleName();
	protected M model;
	protected V view;
	protected io.reactivex.disposables.CompositeDisposable disposables;


	public BasePresenter(M model, V view) {
		this.model = model;
		this.view = view;

		// Runs before any subclass constructor body, so an init override sees subclass fields
		// still unset.
		init();
	}

	public void init() {

	}

	/**
	 * 销毁持有的View和Model，同时解除所有对它们的绑定，这样可以避免内存泄漏。
	 */
	@Override
	public void destroy() {
		clearDisposables();
		if (model != null)
			model = null;
		view = null;
		// A later addDisposable then builds a fresh composite rather than adding to the disposed
		// one.
		disposables = null;
	}

	/**
	 * 保存订阅关系，当需要时可以统一解除所有订阅关系
	 */
	protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
		if (disposables == null)
			disposables = new io.reactivex.disposables.CompositeDisposable();
		disposables.add(disposable);
	}

	protected void clearDisposables() {
		if (disposables != null) {
			disposables.dispose();
		}
	}

}
