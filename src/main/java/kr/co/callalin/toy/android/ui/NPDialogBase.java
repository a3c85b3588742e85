/*
 * Every SDK dialog screen shares this shell: onCreateDialog builds a title-less Dialog that
 * ignores outside touches, takes its theme from the arguments and its content from createView, and
 * sends the back key to onBackPressed. By default back dismisses, and dismiss also takes down any
 * progress dialog before it removes the fragment.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * Base of the SDK's screens shown over the game's activity. The subclass gives the content
 * (createView); the theme comes from the argument "android:theme"; the back key comes to
 * onBackPressed. A progress dialog can be put over the screen while work runs.
 */
public abstract class NPDialogBase extends DialogFragment {

    private static final String KEY_THEME = "android:theme";

    protected Context applicationContext;

    private Dialog progressDialog;

    /**
     * A theme without a title bar, full screen when the activity is.
     */
    public static int getToyDefaultTheme(Activity activity) {
        // A null activity, or one whose window lacks FLAG_FULLSCREEN, gets the theme that still
        // shows the status bar.
        boolean fullScreen = activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        return fullScreen ? android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Light_NoActionBar;
    }

    public abstract View createView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null until the fragment is attached, so subclasses can read it only from onAttach
        // onward.
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Missing arguments or a missing key give 0, and the Dialog then uses the context's
        // default dialog theme.
        int theme = (arguments != null) ? arguments.getInt(KEY_THEME, 0) : 0;

        Dialog dialog = new Dialog(getActivity(), theme) {
            @Override
            public void onBackPressed() {
                // Subclasses override onBackPressed to change what back does; without an override,
                // back dismisses.
                NPDialogBase.this.onBackPressed();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // createView runs each time the Dialog is built, so each build gets fresh views.
        dialog.setContentView(createView());
        return dialog;
    }

    public void showDialog(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void dismiss() {
        dismissProgressDialog();
        // Allowing state loss stops a dismiss that comes after the activity saved its state from
        // throwing IllegalStateException.
        dismissAllowingStateLoss();
    }

    public void showProgressDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Built on the first call and reused after that, so repeated calls show one and the same
        // dialog.
        if (progressDialog == null) {
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(new ProgressBar(activity));
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                // A transparent window background leaves only the spinner visible over the screen.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // The dialog is only hidden and stays built, so the next showProgressDialog shows it
            // again.
            progressDialog.dismiss();
        }
    }

    public boolean isShowingProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
