package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Base of the Arena login dialog's child dialogs. Each reports exactly once to its result listener
 * and then closes: 90201 on back or cancel (ignored while a request runs), 90203 on close (X).
 */
abstract class NXPArenaChildDialog extends NPDialogBase {

    static final String KEY_EMAIL_ID = "KEY_EMAIL_ID";

    private NPAuthListener resultListener;

    static Bundle newArguments(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        return bundle;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    protected void invokeResult(int code, String message, Bundle bundle) {
        if (resultListener != null) {
            resultListener.onResult(code, message, bundle);
            resultListener = null;
        }
        dismiss();
    }

    /** For the back and cancel buttons: as the back key. */
    protected NXClickListener newCancelListener() {
        return new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onBackPressed();
            }
        };
    }

    /** For the close button (X): ends the whole flow. */
    protected NXClickListener newCloseListener() {
        return new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                invokeResult(90203, "close", null);
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        invokeResult(90201, "user cancel", null);
    }
}
