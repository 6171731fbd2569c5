/*
 * Base fragment offering a loading dialog, one reused toast slot and a back-click listener that
 * pops the activity's fragment back stack.
 */
package com.gardelin.fresh.mvp;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.gardelin.R;
import com.gardelin.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    private LoadingDialog loadingDialog;
    private Toast toast;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only img_back clicks pop the stack; clicks on other views are ignored.
            switch (v.getId()) {
                case R.id.img_back:

                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    protected void showLoading() {
        // Replaces loadingDialog on each call, so hideLoading dismisses only the latest dialog;
        // pair every call with hideLoading.
        loadingDialog = new LoadingDialog(getActivity(), getString(R.string.str_loading));
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String message) {
        // Cancels any earlier toast first, so rapid messages replace one another rather than
        // queue.
        if (null == toast) {
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        }

        toast.show();
    }
}
