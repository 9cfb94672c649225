/*
 * Base for the fragments that extend it. From onCreate on, it holds the hosting activity as their
 * context. It also keeps one lazily built progress dialog that the show and dismiss calls share,
 * and an empty click handler that subclasses override.
 */
package com.elnorex.phonelocation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private ProgressDialog loadingDialog;
    public Context context;

    /**
     * Does nothing when the dialog was never built or is already hidden, so it can be called after
     * any load finishes.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    public void showLoading() {
        showLoadingDialog(true);
    }

    /**
     * The dialog is built once and reused, so cancelable only takes effect on the first call; later
     * values are ignored.
     */
    public void showLoadingDialog(boolean cancelable) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new ProgressDialog(getActivity());
            this.loadingDialog.setCancelable(cancelable);
            this.loadingDialog.setMessage("请稍候...");
        }
        // Showing only a hidden dialog means repeated showLoading calls while a load runs leave a
        // single dialog up.
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until onCreate runs, so any use of it before then gets null.
        this.context = getActivity();
    }
}
