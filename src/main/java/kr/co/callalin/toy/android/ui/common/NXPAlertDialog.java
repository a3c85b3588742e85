/*
 * Builds a non-cancelable AlertDialog from a Builder that collects a title, a message and at most
 * one positive and one negative button, each with an optional NXClickListener. create copies only
 * the parts that were set. The private setButton adapts each NXClickListener to the platform's
 * DialogInterface.OnClickListener and passes it the clicked Button view.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The SDK's alert: a title, a message and up to two buttons. A button closes the alert and then
 * runs its listener.
 */
public class NXPAlertDialog extends AlertDialog {

    /**
     * Protected, so callers outside subclasses go through Builder.create.
     */
    protected NXPAlertDialog(Activity activity) {
        super(activity);
    }

    private void setButton(int whichButton, String text, final NXClickListener listener) {
        setButton(whichButton, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A button without a listener just closes the dialog.
                if (listener != null) {
                    // getButton(which) hands the listener the Button view that was clicked.
                    listener.onClick(getButton(which));
                }
            }
        });
    }

    /**
     * Setters return the builder for chaining; calling one again overwrites the earlier value.
     */
    public static class Builder {

        private final Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private NXClickListener positiveListener;
        private String negativeText;
        private NXClickListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, NXClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, NXClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public NXPAlertDialog create() {
            NXPAlertDialog dialog = new NXPAlertDialog(activity);
            // The title is skipped when unset; the message is always applied, even when null.
            if (title != null) {
                dialog.setTitle(title);
            }
            dialog.setMessage(message);
            // The back key and touches outside do not close it, so the user closes it with a
            // button.
            dialog.setCancelable(false);
            // A button is added only when its text is set; a listener given with null text is
            // ignored.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
