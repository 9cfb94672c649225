/*
 * Builds AlertDialog prompts with a custom title and message view, an optional negative button,
 * optional callbacks and an option to keep the dialog open after a button press. Builder inflates
 * the view in its constructor and collects settings through chained calls. Only show applies the
 * buttons, creates the AlertDialog and displays it, so every setting must be made before show. The
 * returned CommonDialog holds no state; the live dialog stays in the Builder.
 */
package com.elnorex.phonelocation.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;

import java.lang.reflect.Field;

public class CommonDialog {

    private CommonDialog(Builder builder) {
    }

    public interface ButtonCallback {

        void onPositive();

        void onNegative();
    }

    /**
     * Passing this as callback still installs button listeners, which is what lets disableCancel
     * keep the dialog open even when the caller needs no reaction.
     */
    public static class EmptyButtonCallback implements ButtonCallback {

        @Override
        public void onPositive() {

        }

        @Override
        public void onNegative() {

        }
    }

    public static class Builder {

        private AlertDialog.Builder builder;

        private TextView titleView;

        private TextView messageView;

        private ButtonCallback callback;

        private final String title;
        private final String message;

        private int titleColor;
        private int messageColor;

        private final String positiveText;
        private String negativeText;

        private boolean cancelable = true;

        private boolean showOverlay = false;
        private AlertDialog dialog;

        private final Context context;

        /**
         * Constructor
         *
         * @param context The context to create dialog
         */
        public Builder(Context context, String title, String message, String positiveText) {
            this.context = context;

            this.title = title;
            this.message = message;

            this.positiveText = positiveText;

            initView();
        }

        /**
         * Runs inside a button listener when cancelling is disabled: with the private showing flag
         * cleared, the dismissal AlertDialog performs after the click finds the dialog not showing
         * and leaves it on screen. If the reflective lookup fails, the exception is only printed
         * and the dialog closes as usual.
         */
        private void resetShowing() {
            try {
                Field field = Dialog.class.getDeclaredField("mShowing");
                field.setAccessible(true);
                // 设置mShowing值，欺骗android系统
                field.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Internal setter for when buttons should be shown
         */
        private void applyButtons() {

            // Without a callback the buttons get no listener, so pressing one only closes the
            // dialog, and disableCancel cannot keep it open.
            if (callback == null) {
                builder.setPositiveButton(positiveText, null);

                // The negative button exists only when setNegativeText gave a non-null text.
                if (negativeText != null) {
                    builder.setNegativeButton(negativeText, null);
                }

                return;
            }

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    callback.onPositive();
                    if (!cancelable) {
                        resetShowing();
                    }
                }
            });

            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        callback.onNegative();
                        if (!cancelable) {
                            resetShowing();
                        }
                    }
                });
            }
        }

        /**
         * Must run before dialog.show(); from Android O on, apps may only use the
         * application-overlay window type, while earlier versions take the system-alert type.
         */
        private void setOverlayWindowType() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }

        @SuppressLint("InflateParams")
        private void initView() {

            View v = LayoutInflater.from(context).inflate(R.layout.dialog_base_textview, null);

            titleView = v.findViewById(R.id.tv_title);
            titleView.setText(title);

            messageView = v.findViewById(R.id.tv_content);
            messageView.setText(message);

            // Built here rather than in show so that disableCancel can set cancelability on it
            // before the dialog is created.
            builder = new AlertDialog.Builder(context).setView(v);
        }

        public CommonDialog show(boolean isTouchOutside) {

            applyButtons();

            dialog = builder.create();

            // Only the false case is applied; with true the dialog keeps the AlertDialog default.
            if (!isTouchOutside)
                dialog.setCanceledOnTouchOutside(isTouchOutside);

            if (showOverlay) {

                // On Marshmallow and later, drawing over other apps needs a runtime grant; without
                // it the user is sent to this package's overlay settings screen and the dialog is
                // shown with its normal window type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    } else {
                        setOverlayWindowType();
                    }
                } else {
                    setOverlayWindowType();
                }
            }

            dialog.show();

            return new CommonDialog(this);
        }

        /**
         * Goes straight to the AlertDialog.Builder, so it must be called before show() to affect
         * the created dialog. The buttons then leave the dialog open.
         */
        public Builder disableCancel() {
            builder.setCancelable(false);
            cancelable = false;
            return this;
        }

        public Builder setCallback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /**
         * The app's look for prompts: title in the primary colour, message in dark gray.
         */
        public Builder applyStyle() {
            // Relies on the views from initView, which the constructor has already run, so this
            // works whether called before or after show.
            titleColor = ContextCompat.getColor(context, R.color.colorPrimary);
            messageColor = ContextCompat.getColor(context, R.color.dark_gray);
            titleView.setTextColor(titleColor);
            messageView.setTextColor(messageColor);
            return this;
        }
    }
}
