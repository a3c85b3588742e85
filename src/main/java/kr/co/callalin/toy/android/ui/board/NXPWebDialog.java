/*
 * newInstance stores the theme and URL as arguments. createView stacks a close button above a
 * WebView that fills the remaining height and loads that URL. The WebView's client sends each
 * requested URL through the scheme-action table. Scheme actions set after a URL is requested do
 * not apply to it. The close listener is read in onDismiss, so it must be set before the dialog
 * goes away.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Shows a web page with a close button. A URL the page asks for that starts with a registered
 * scheme key goes to that action's listener (with the part after '?') instead of loading. When the
 * dialog goes away, by close, back or dismiss, the close listener is told once.
 */
public class NXPWebDialog extends NPDialogBase {

    private static final String KEY_URL = "url";

    private final Map<String, NXPSchemeAction> schemeActions = new LinkedHashMap<>();
    private NPCloseListener closeListener;
    private WebView webView;

    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPWebDialog dialog = new NXPWebDialog();
        Bundle bundle = new Bundle();
        // A full-screen webInfo always gets the full-screen theme. Otherwise the theme follows the
        // activity, so a full-screen activity still gives a full-screen dialog.
        bundle.putInt("android:theme", webInfo.isFullScreen()
                ? android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
                : NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_URL, webInfo.getUrl());
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setSchemeActions(Map<String, NXPSchemeAction> schemeActions) {
        // Each call replaces the whole table, and null clears it. Entries are copied, so later
        // changes to the caller's map do not reach the dialog.
        this.schemeActions.clear();
        if (schemeActions != null) {
            this.schemeActions.putAll(schemeActions);
        }
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public View createView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        Button closeButton = new Button(getActivity());
        closeButton.setId(R.id.nxp_web_dialog_close_button);
        closeButton.setText(R.string.npres_web_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(closeButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(getActivity());
        webView.setId(R.id.nxp_web_dialog_web_view);
        // JavaScript is always on here; there is no setting for it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads go to performSchemeAction, so older and newer WebViews (the
                // request form came in API 24) treat URLs the same way.
                return performSchemeAction(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return performSchemeAction(url);
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // A missing url argument gives an empty string rather than null.
        webView.loadUrl(getArguments().getString(KEY_URL, ""));
        return layout;
    }

    private boolean performSchemeAction(String url) {
        for (Map.Entry<String, NXPSchemeAction> entry : schemeActions.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                int queryStart = url.indexOf('?');
                String data = (queryStart >= 0) ? url.substring(queryStart + 1) : "";
                NXPWebSchemeActionListener listener = entry.getValue().getListener();
                if (listener != null) {
                    listener.actionPerformed(entry.getKey(), data);
                }
                // A matching URL is never loaded, even when its action has no listener.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The field is cleared before the call, so the listener hears about the dismissal only
        // once, even if onDismiss runs again.
        NPCloseListener listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.onClose(new NXToyCloseResult());
        }
    }
}
