/*
 * Base for screen parts that are not activities. Subclasses set the view and context fields, build
 * content in initView (init simply calls it), and fetch data in onLoad. The class also supplies
 * shared helpers: a confirm dialog, a single reused toast, and a loading dialog. showLoading,
 * ensureLoading and dismissLoading share that loading dialog through the loadingDialog field.
 */
package com.gardelin.fragment2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.gardelin.R;
import com.gardelin.util.AppUtils;
import com.gardelin.widget.LoadingDialog;

/**
 * 非Activity的父类
 */
public class BaseView {

	View view;
	Context context;
	public LoadingDialog loadingDialog;
	AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

	public void init() {
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Subclasses must set context before this runs, because the dialog is built from it.
		loadingDialog = new LoadingDialog(context, AppUtils.getString(R.string.str_loading));
	}

	/**
	 * 数据加载
	 */
	public void onLoad() {
	}

	public View getView() {
		return view;
	}

	/**
	 * 确定对话框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param listener
	 *            确定监听器
	 */
	protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
		// The negative button only dismisses the dialog; the caller's listener runs only on the
		// positive button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("\u786e\u5b9a", listener);
		builder.create().show();
	}

	/**
	 * 吐司通知
	 */
	Toast toast;

	protected void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT);
		} else {
			// Cancelling the previous toast before creating a new one keeps messages from
			// queueing, so rapid calls show only the latest text.
			toast.cancel();
			toast = Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT);
		}

		toast.show();
	}

	/**
	 * 加载框
	 */
	protected void showLoading(String title) {
		// Creates a new dialog on each call and replaces the field, so dismissLoading reaches only
		// the most recent one.
		loadingDialog = new LoadingDialog(context, AppUtils.getString(R.string.str_loading));
		loadingDialog.show();
	}

	/**
	 * 保证Loading处理
	 */
	protected void ensureLoading() {
		// Requires loadingDialog to be non-null, as initView leaves it.
		if (!loadingDialog.isShowing()) {
			showLoading(null);
		}
	}

	/**
	 * 销毁加载框
	 */
	protected void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
