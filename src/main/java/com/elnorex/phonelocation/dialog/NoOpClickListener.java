/*
 * Dialog click listener with an empty body, for buttons that need no action.
 */
package com.elnorex.phonelocation.dialog;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
