/*
 * Shows a login form for one account type, hashes the typed password, posts a sign-in request and
 * turns the server's error code into a next step: a field error, an alert, or a child dialog for
 * verification, password reset or reactivation. A caller builds it with newInstance, passing a
 * session JSON string kept in the arguments, and registers a listener with setResultListener. The
 * listener gets at most one callback, either the sign-in outcome with the updated session or a
 * cancel from onBackPressed. The last successful account ID is kept in private shared preferences
 * and filled into the ID field each time the view is created.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendEmailForUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Mutable state is the listener and the inflated view; dismiss clears the view's fields and drops
 * the reference.
 */
public class NXPArenaLoginDialog extends NPDialogBase {

    public static final String TAG = "NXPArenaLoginDialog";
    /**
     * Preferences file and key for the remembered account ID: written only after a successful
     * sign-in, read only in createView.
     */
    private static final String ARENA_SHARED_PREFERENCE_NAME = "nxarenainfo";
    private static final String ARENA_ACCOUNT_ID_SHARED_KEY = "nxarenaid";
    /**
     * Arguments key for the session JSON, written by newInstance and parsed by getSession.
     */
    private static final String KEY_EXTRA_DATA = "extraData";

    /**
     * Cleared by invokeResult after its first use, so each registered listener hears from this
     * dialog at most once.
     */
    private NPAuthListener resultListener;

    private NXPArenaLoginView loginView;

    /**
     * Yields null when applicationContext is unset; both callers check for null before reading or
     * writing.
     */
    private SharedPreferences getArenaSharedPreference() {
        return (applicationContext != null) ? applicationContext.getSharedPreferences(ARENA_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE) : null;
    }

    /**
     * Resolves text for the locale stored in the common preferences, not the one passed by the
     * caller, so all alerts and toasts here share that locale.
     */
    private String getLocalizedString(@StringRes int resId) {
        return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    /**
     * Parses a new object on every call, so edits made during one login attempt are not carried
     * into the next; a missing or empty argument yields an empty session.
     */
    private NXToySession getSession() {
        String sessionJsonString = getArguments().getString(KEY_EXTRA_DATA, "");
        if (NXStringUtil.isNotNull(sessionJsonString)) {
            return NXJsonUtil.fromObject(sessionJsonString, NXToySession.class);
        } else {
            return new NXToySession();
        }
    }

    /**
     * Nulling the listener makes later calls no-ops, e.g. a back press after a sign-in result was
     * already reported sends no second result.
     */
    private void invokeResult(int code, String msg, Bundle b) {
        if (resultListener != null) {
            resultListener.onResult(code, msg, b);
            resultListener = null;
        }
    }

    /**
     * Puts the theme derived from the activity and the raw session string into the arguments
     * bundle; the session is only parsed later, per login attempt.
     */
    public static NXPArenaLoginDialog newInstance(Activity activity, String sessionString) {
        NXPArenaLoginDialog dialog = new NXPArenaLoginDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_EXTRA_DATA, sessionString);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Entry point for both the login button and a retry after verification; the password arrives
     * already hashed, and the result handler below decides whether the dialog reports and closes
     * or stays open.
     */
    private void onLogin(String accountID, String password) {

        NXToyCommonPreferenceController commonPrefController = NXToyCommonPreferenceController.getInstance();
        String uuid = commonPrefController.getUUID();
        String uuid2 = commonPrefController.getUUID2();

        Activity activity = getActivity();
        // Both identifiers must be present; otherwise a toast is shown and the method returns
        // before the progress dialog, so no request is sent and nothing is reported.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            NXPArenaUtil.showToastMessage(activity, "UUID is null");
            return;
        }

        final NXToySession session = getSession();
        // Stays "0" unless the stored session is a guest one; e.g. a guest session with number
        // 12345 sends "12345", any other type sends "0".
        String npsn = "0";
        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            npsn = String.valueOf(session.getNpsn());
        }

        // Shown before posting and dismissed first thing in the callback; while it is up,
        // onBackPressed does nothing.
        showProgressDialog();

        // The same password string is used for the pending-auth info below and, after
        // verification, for the retry.
        NXToySignInRequest request = new NXToySignInRequest(npsn, accountID, password.toCharArray(), uuid, uuid2, NXToyLoginType.LoginTypeNXArena.getValue(), new NXToySignInRequestOptionalBody(applicationContext, accountID, null));

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                dismissProgressDialog();

                // Fetched again at callback time instead of reusing the earlier local, since the
                // callback runs after the request completes.
                Activity activity = getActivity();
                NXToyLoginResult loginResult = (NXToyLoginResult) result;

                // Copying the returned values into the session before the switch means the session
                // sent to the listener on success already holds the new token and keys.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    //로그인 성공

                    NXToyLoginResult.ResultSet resultSet = loginResult.result;

                    session.setNpsn(resultSet.npSN);
                    session.setNPToken(resultSet.npToken);
                    session.setUMKey(resultSet.umKey);
                    session.setType(NXToyLoginType.LoginTypeNXArena.getValue());
                    session.setAccountId(accountID);

                    // The account ID is also recorded as the email ID only when it passes the
                    // email format check.
                    if (NXStringUtil.isValidEmail(accountID)) {
                        session.setEmailId(accountID);
                    }

                    SharedPreferences pref = getArenaSharedPreference();
                    if (pref != null) {
                        pref.edit().putString(ARENA_ACCOUNT_ID_SHARED_KEY, accountID).apply();
                    }
                }


                // Only SUCCESS and the two pending cases break out to report and dismiss; every
                // other branch returns and leaves this dialog open.
                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
                switch (errorCode) {
                    case SUCCESS:
                        break;
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:
                        // Attaches the credentials to the returned session as pending auth info,
                        // converting the password string to a fresh char array.
                        session.setPendingAuthInfo(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXArena.getValue(), accountID, password.toCharArray(), accountID));
                        break;

                    case ARENA_AUTH_NEED_ARENA_VERIFICATION:
                        // No result is reported here; the verification dialog calls onLogin again
                        // with the same credentials once it succeeds.
                        showVerificationCodeView(accountID, password);
                        return;

                    case ARENA_AUTH_PASSWORD_RESET_REQUIRED: {
                        // The cancel button's handler is empty; only the reset button leads on, to
                        // the change-password dialog for this account.
                        new NXPAlertDialog.Builder(activity)
                                .setMessage(getLocalizedString(R.string.npres_auth_arena_password_reset_required_description))
                                .setTitle(getLocalizedString(R.string.npres_auth_arena_password_reset_required_title))
                                .setNegativeButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_cancel), new NXClickListener() {
                                    @Override
                                    protected void onSwallowClick(View view) {

                                    }

                                }).setPositiveButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_reset_password), new NXClickListener() {
                                    @Override
                                    public void onSwallowClick(View v) {
                                        showResetPasswordViewForSModeUser(accountID);
                                    }
                                }).create().show();
                    }
                    return;
                    case ARENA_AUTH_REACTIVATION_REQUIRED: {
                        // Reactivation is two steps: the positive button sends a verification
                        // email, and only a successful send opens the reset dialog.
                        new NXPAlertDialog.Builder(activity)
                                .setMessage(getLocalizedString(R.string.npres_auth_arena_reactivation_required))
                                .setTitle(getLocalizedString(R.string.npres_auth_arena_reactivation_required_title))
                                .setNegativeButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_cancel), new NXClickListener() {
                                    @Override
                                    protected void onSwallowClick(View view) {

                                    }
                                }).setPositiveButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_reactivate), new NXClickListener() {
                                    @Override
                                    public void onSwallowClick(View v) {
                                        sendVerificationCodeForUnprotectNModeUser(accountID);
                                    }
                                }).create().show();
                    }
                    return;

                    case ARENA_AUTH_INVALID_ID_FORMAT:
                    case ARENA_AUTH_NOT_AVAILABLE_ID: {
                        // Both ID errors show the server text under the ID field and keep the form
                        // open for another try.
                        loginView.setIdErrorMessage(result.errorText);
                    }
                    return;

                    case ARENA_AUTH_WRONG_PASSWORD: {
                        // Shows the server text under the password field; the field itself was
                        // already cleared on click.
                        loginView.setPasswordErrorMessage(result.errorText);
                    }
                    return;

                    default:
                        // Any code not handled above is shown as an alert, with no result sent and
                        // the dialog left open.
                        NXPArenaUtil.showErrorAlert(activity, result.errorText);
                        return;
                }

                // Reached only on SUCCESS or the two pending codes; the result and session are
                // serialized under "toyresult" and "toysession", then dismiss clears the form.
                Bundle bundle = new Bundle();
                bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
                bundle.putString("toysession", NXJsonUtil.toJsonString(session));
                invokeResult(result.errorCode, result.errorText, bundle);
                dismiss();
            }
        });
    }

    /**
     * Posts the email request using the stored locale; a failure shows an alert and stops, a
     * success opens the reset dialog in reactivation mode for the same address.
     */
    private void sendVerificationCodeForUnprotectNModeUser(final String email) {

        showProgressDialog();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        NXPSendEmailForUnprotectNUserRequest request = new NXPSendEmailForUnprotectNUserRequest(email, locale);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                    return;
                }

                showResetPasswordViewForNModeUser(email);
            }
        });

    }

    /**
     * The progress dialog shown here stays up while the child dialog is open and is dismissed by
     * the child's listener, which also blocks back presses on this dialog meanwhile.
     */
    private void showForgotPasswordView() {

        showProgressDialog();

        Activity activity = getActivity();

        NXPArenaSendCodeDialog dialog = NXPArenaSendCodeDialog.newInstance(activity);

        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle extraData) {

                dismissProgressDialog();

                // dismissProgressDialog must run first, otherwise onBackPressed would see the
                // progress dialog and ignore the call, leaving the cancel unreported.
                if (resultCode == 90203) {
                    onBackPressed();
                    return;
                }

                if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                    if (extraData != null) {
                        // On success only the ID field is filled, with the address from the child,
                        // defaulting to an empty string when the key is absent.
                        String email = extraData.getString(NXPArenaChildDialog.KEY_EMAIL_ID, "");
                        loginView.setIdText(email);
                    }
                    return;
                }
            }
        });

        dialog.showDialog(activity, "NXPArenaSendCodeDialog");
    }

    /*
     This view shows to NUser only
     */
    private void showResetPasswordViewForNModeUser(String email) {

        showProgressDialog();

        Activity activity = getActivity();

        // Listener only handles 90203 by cancelling this dialog; any other code just returns to
        // the login form.
        NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(activity, NXPArenaResetPasswordDialog.MODE_REACTIVATION, email);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle extraData) {
                dismissProgressDialog();

                if (resultCode == 90203) {
                    onBackPressed();
                }
            }
        });

        dialog.showDialog(activity, "NXPArenaResetPasswordDialog");
    }

    /*
       This view shows to SUser only
     */
    private void showResetPasswordViewForSModeUser(String email) {

        showProgressDialog();
        Activity activity = getActivity();
        // Opened with mode 2 and the account ID as email; as with the other child dialogs, 90203
        // cancels this dialog too.
        NXPArenaChangePasswordDialog dialog = NXPArenaChangePasswordDialog.newInstance(activity, 2, email);

        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle extraData) {
                dismissProgressDialog();

                if (resultCode == 90203) {
                    onBackPressed();
                }
            }
        });

        dialog.showDialog(activity, "NXPArenaChangePasswordDialog");
    }

    private void showSignUpView() {

        Activity activity = getActivity();

        //Sign-up is not supported when the country is Russia
        NXToyCommonPreferenceController prefController = NXToyCommonPreferenceController.getInstance();
        String country = prefController.getCountry();
        // The check compares the stored country with the locale table's code, and shows a
        // localized alert instead of opening the web page.
        if (country.equals(NXLocale.COUNTRY.Russia.getCountryCode())) {
            String errorText = getLocalizedString(R.string.npres_auth_arena_create_account_not_supported);
            NXPArenaUtil.showErrorAlert(activity, errorText);
            return;
        }

        // Sign-up is handed to a web page rather than a dialog, so no result is reported from this
        // path.
        NXPArenaUtil.showWeb(activity, NXPArenaUtil.getLoginURL());
    }

    /**
     * Holds the email and hashed password so that a successful verification can replay the login;
     * a failed verification returns silently to the form.
     */
    private void showVerificationCodeView(final String emailId, final String password) {

        showProgressDialog();

        Activity activity = getActivity();

        NXPArenaVerificationCodeDialog dialog = NXPArenaVerificationCodeDialog.newInstance(activity, emailId);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle extraData) {

                dismissProgressDialog();

                if (resultCode == 90203) {
                    onBackPressed();
                    return;
                }

                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    return;
                }

                // Starts a new request, which reparses the session from the arguments and may
                // again land in any branch of the result switch.
                onLogin(emailId, password);
            }
        });

        dialog.showDialog(activity, "NXPArenaVerificationCodeDialog");
    }

    @Override
    public View createView() {
        // Inflated with the application context; the cast requires the layout's root to be the
        // login view class.
        loginView = (NXPArenaLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_login_view, null);

        SharedPreferences sharedPreference = getArenaSharedPreference();
        // Missing preferences or key both give an empty ID field.
        String accountID = (sharedPreference == null) ? "" : sharedPreference.getString(ARENA_ACCOUNT_ID_SHARED_KEY, "");

        loginView.setIdText(accountID);
        loginView.setLoginButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Context context = v.getContext();
                // Network is checked before the fields are read, so an offline tap leaves the
                // typed password in place.
                if (!NXDeviceUtil.isAvailableNetwork(context)) {
                    NXToastUtil.show(context, getLocalizedString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                    return;
                }
                String accountID = loginView.getIdText().trim();

                Editable pwEditable = loginView.getPasswordTextEditable();
                if (pwEditable == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                // The password is copied out and the field cleared before hashing, so a failed
                // request always needs the password typed again.
                char[] pwCharArray = NXCharUtil.getChars(pwEditable);
                loginView.clearPasswordText();

                byte[] pwByteArray = NXByteUtil.charArrayToBytes(pwCharArray);
                // The hash string is what the sign-in request receives; the intermediate byte copy
                // is zero-filled right after hashing.
                String password = NXCrypto.sha512(pwByteArray);

                Arrays.fill(pwByteArray, (byte) 0);

                onLogin(accountID, password);
            }
        });

        loginView.setCreateAccountButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                showSignUpView();
            }
        });

        loginView.setForgotPasswordButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                showForgotPasswordView();
            }
        });

        loginView.setCloseButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        loginView.setBackButtonListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The login button starts disabled; nothing in this class enables it.
        loginView.setLoginButtonEnabled(false);

        return loginView;
    }

    @Override
    public void dismiss() {
        // Wiping the fields before dropping the view keeps the typed ID and password from staying
        // in the detached view.
        if (loginView != null) {
            loginView.setIdText("");
            loginView.clearPasswordText();
            loginView = null;
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {

        // This blocks a cancel from being reported while a request or a child dialog is still
        // pending.
        if (isShowingProgressDialog()) {
            //ignored while the progress dialog is showing
            return;
        }

        //Result when the user cancels
        Bundle bundle = new Bundle();
        // Cancel uses code 90201 with "user cancel" as its text; if a result was already sent,
        // invokeResult makes this a no-op.
        NXToyResult result = new NXToyResult(90201, "user cancel", "user cancel");
        bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
        invokeResult(90201, "user cancel", bundle);

        super.onBackPressed();
    }

    /**
     * Must be set before the dialog can report; a new call replaces any earlier listener, even one
     * not yet used.
     */
    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

}
