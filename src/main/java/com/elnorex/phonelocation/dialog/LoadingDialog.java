/*
 * Dialog base class that manages a separate progress spinner, created lazily on the first
 * showProgress and closed by dismissProgress, which does nothing before that.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class LoadingDialog extends Dialog {

    private ProgressDialog progressDialog;

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        // Dismissing a spinner that is already showing before showing it again keeps repeated
        // calls to a single spinner.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
    }
}
