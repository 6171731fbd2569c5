/*
 * Shared setup for the app's fragments. onCreate takes the application object and the
 * "gardelin_customer" preferences from the host activity, and onCreateView has the subclass build
 * the view before it runs initData, so initData can already use those views. The toast and loading
 * helpers each keep one instance and replace it on every call. The session helpers clear the
 * stored customer before they route to the login screen.
 */
package com.gardelin.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.util.AppUtil;
import com.gardelin.util.CustomerManager;
import com.gardelin.widget.LoadingDialog;

/**
 * Base of the app's fragments: onCreateView returns createContentView(...) and then runs initData.
 */
public abstract class BaseFragment extends Fragment {

    /** Set by subclasses in createContentView. */
    protected View rootView;
    protected MyApplication app;
    protected SharedPreferences prefs;
    /** For subclasses to keep getArguments() in. */
    protected Bundle arguments;
    protected Bundle bundle;

    private LoadingDialog loadingDialog;
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is set once onCreate runs, because the fragment is already attached; the
        // cast needs the app's Application class to be MyApplication.
        app = (MyApplication) getActivity().getApplication();
        // BaseActivity opens the same preference file, so fragments and activities share one
        // stored session.
        prefs = getActivity().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        // Runs after createContentView so subclasses can touch their views; it runs again whenever
        // the fragment's view is recreated, for example on return from the back stack.
        initData(savedInstanceState);
        return view;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initData(Bundle savedInstanceState) {
    }

    public void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast independent of the fragment still being
        // attached; cancelling the previous toast stops them from queuing up.
        toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showLoading(String message) {
        // Any dialog still showing is dismissed before the reference is replaced, so only the
        // newest one stays on screen.
        hideLoading();
        loadingDialog = new LoadingDialog(getActivity(), message);
        loadingDialog.show();
    }

    public void showLoading() {
        showLoading(getString(R.string.str_loading));
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public void callPhone(String number) {
        AppUtil.callPhone(number, getActivity());
    }

    public void navigateToLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Clears the stored session (the signed-in user and the token) and opens the login screen.
     */
    public void logout() {
        CustomerManager.clearCustomer(prefs);
        navigateToLogin();
    }

    /**
     * Delegating keeps fragments and activities on the same 11-digit rule.
     */
    public boolean isPhoneNumber(String mobile) {
        return BaseActivity.isPhoneNumber(mobile);
    }
}
