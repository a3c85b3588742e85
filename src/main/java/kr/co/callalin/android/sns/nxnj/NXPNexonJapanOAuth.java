/*
 * Runs the web sign-in and second-authentication flows in a full-screen NXPWebDialog and turns the
 * page's redirects to callback scheme URLs into one listener result. signIn and
 * processSecondAuthentication each build an NXPWebInfo, map the success and close callback URLs to
 * scheme actions, then call showWeb, which also hooks the dialog's own close event. Success
 * actions parse memberSN, plus email on login, out of the scheme data into a Bundle; close paths
 * report code 90201 with a localized message. Each outcome goes through invokeResult, which shares
 * lockObject with dismissDialog, so one instance reports at most one result.
 */
package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPNexonJapanOAuth {

    /**
     * Resolved from the server config once per instance, when the object is built; the login and
     * OTP URLs are derived from it.
     */
    private final String URL_DEFAULT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan).getUrl();
    private final String URL_LOGIN = URL_DEFAULT+"/login";
    /**
     * Ends in an open query parameter, so processSecondAuthentication appends the encoded id
     * directly as its value.
     */
    private final String URL_TPA_OTP = URL_DEFAULT+"/authopenotp?nexonSN=";
    /**
     * The page signals its outcome by navigating to these callback URLs; addSchemeAction routes
     * each one to a listener.
     */
    private final String CALLBACK_URL_DEFAULT = "nxptoy://toylogin.nexon.co.jp";
    private final String CALLBACK_URL_CLOSE = CALLBACK_URL_DEFAULT+"/webviewclose";
    private final String CALLBACK_URL_AUTH_SUCCESS = CALLBACK_URL_DEFAULT+"/authsuccess";

    /**
     * Guards the one-time hand-off of resultListener and webDialog between scheme actions and the
     * dialog's close callback.
     */
    private Object lockObject = new Object();
    private NPAuthListener resultListener;
    private NXPWebDialog webDialog;
    private NXToyLocaleManager localeManager;


    public NXPNexonJapanOAuth(NPAuthListener listener) {
        this.resultListener = listener;
        this.localeManager = NXToyLocaleManager.getInstance();
    }


    public void signIn(Activity activity) {
        NXPWebInfo webInfo = new NXPWebInfo(URL_LOGIN);
        webInfo.setFullScreen(true);
        webInfo.addSchemeAction(CALLBACK_URL_AUTH_SUCCESS, getLoginSuccessListener());
        webInfo.addSchemeAction(CALLBACK_URL_CLOSE, getCloseWebListener());
        showWeb(activity, webInfo);
    }

    public void processSecondAuthentication(Activity activity, String securityId) {
        String encodedSecurityId = "";

        try {
            // Encoding keeps reserved characters from breaking the query, e.g. "a b&c" becomes
            // "a+b%26c"; UTF-8 is a charset every Java platform supports, so the catch is not
            // expected to run.
            encodedSecurityId = URLEncoder.encode(securityId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NXPWebInfo webInfo = new NXPWebInfo(URL_TPA_OTP + encodedSecurityId);
        webInfo.setFullScreen(true);
        webInfo.addSchemeAction(CALLBACK_URL_AUTH_SUCCESS, getOTPSuccessListener());
        webInfo.addSchemeAction(CALLBACK_URL_CLOSE, getCloseWebListener());

        showWeb(activity, webInfo);
    }

    private void dismissDialog() {
        synchronized (lockObject) {
            // Taking and clearing the field under the lock makes a second call find null, so the
            // dialog is dismissed at most once.
            NXPWebDialog dialog = webDialog;
            webDialog = null;

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    // Delivers the result at most once; the listener is cleared after the first call.
    private void invokeResult(int code, String msg, Bundle bundle) {
        synchronized (lockObject) {
            NPAuthListener listener = resultListener;
            resultListener = null;

            if (listener != null) {
                listener.onResult(code, msg, bundle);
            }
        }
    }

    private void showWeb(Activity activity, NXPWebInfo webInfo) {

        // Stored so dismissDialog can later close this dialog from a scheme action.
        webDialog = NXPWebDialog.newInstance(activity, webInfo);
        webDialog.setSchemeActions(webInfo.getSchemeActions());
        // Covers the user closing the dialog without the page hitting a callback URL; if a scheme
        // action already delivered, invokeResult finds the listener cleared and does nothing.
        webDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                invokeResult( 90201, localeManager.getString(R.string.npres_logincancel),null);
            }
        }
        );
        webDialog.showDialog(activity, "NXPWebDialog");

    }

    private NXPWebSchemeActionListener getCloseWebListener() {

        return new NXPWebSchemeActionListener() {

            @Override
            public void actionPerformed(String scheme, String data) {
                // Delivering before dismissing means that, should dismissal fire the close
                // listener, the listener is already cleared and no second result is sent.
                invokeResult( 90201, localeManager.getString(R.string.npres_logincancel),null);
                dismissDialog();
            }
        };
    }

    private String getValueFromSchemeData(@NonNull String targetHeader, String data) {

        String value = "";
        // Splits on "&" and matches each pair by prefix: for "memberSN=123&email=x" and header
        // "memberSN=", it returns "123". With no match it returns "", and if several pairs match,
        // the last one wins because the loop does not stop.
        String[] dataArray = data.split("&");
        for(String pair : dataArray) {

            if(pair.startsWith(targetHeader)) {

                value = pair.substring(targetHeader.length());
            }
        }

        return value;
    }

    private NXPWebSchemeActionListener getOTPSuccessListener() {

        return new NXPWebSchemeActionListener() {

            @Override
            public void actionPerformed(String scheme, String data) {
                // The OTP flow reports only the member id under KEY_ID.
                String memberSN = getValueFromSchemeData("memberSN=", data);

                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", memberSN);

                invokeResult( NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                dismissDialog();
            }
        };
    }

    private NXPWebSchemeActionListener getLoginSuccessListener() {

        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                String memberSN = getValueFromSchemeData("memberSN=", data);
                // Login adds the email and an empty KEY_ACCESSTOKEN beside KEY_ID, matching the
                // keys used elsewhere in this plugin.
                String email = getValueFromSchemeData("email=", data);

                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", memberSN);
                bundle.putString("KEY_ACCESSTOKEN", "");
                bundle.putString("KEY_EMAIL", email);

                invokeResult( NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                dismissDialog();
            }
        };
    }
}
