package kr.co.callalin.npaccount.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * An in-game web screen: a WebView with a close button, shown over the game's activity. A URL that
 * starts with a registered scheme action's key goes to that action's listener (with the key and the
 * whole URL) instead of loading. Page started / finished / error events go to their listeners, and
 * closing (the close button, back on the first page, or close()) reports an NXToyCloseResult.
 * Native callers use it from the game's thread: the work on the screen runs on the main thread.
 */
public class NXPWeb {

    private NXPWebSettings webSettings;
    private Map<String, NXPSchemeAction> schemeActions = new LinkedHashMap<>();
    private NXPWebListener onStartedLoadingListener;
    private NXPWebListener onFinishedLoadingListener;
    private NXPWebListener onReceivedErrorListener;
    private NPCloseListener closeListener;
    private Dialog dialog;
    private WebView webView;

    private NXPWeb(NXPWebSettings webSettings) {
        this.webSettings = webSettings;
    }

    /**
     * A web screen that is not shown yet; null settings mean the defaults of NXPWebSettings.
     */
    public static NXPWeb create(NXPWebSettings webSettings) {
        return new NXPWeb(webSettings);
    }

    /**
     * The settings given to create or setWebSettings, or null when none were given.
     */
    public NXPWebSettings getWebSettings() {
        return webSettings;
    }

    public void setWebSettings(NXPWebSettings webSettings) {
        this.webSettings = webSettings;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                applyWebSettings();
            }
        });
    }

    public void setOnStartedLoadingListener(NXPWebListener onStartedLoadingListener) {
        this.onStartedLoadingListener = onStartedLoadingListener;
    }

    public void setOnFinishedLoadingListener(NXPWebListener onFinishedLoadingListener) {
        this.onFinishedLoadingListener = onFinishedLoadingListener;
    }

    public void setOnReceivedErrorListener(NXPWebListener onReceivedErrorListener) {
        this.onReceivedErrorListener = onReceivedErrorListener;
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Shows the screen on the activity (or keeps the one already shown) and opens url.
     */
    public void show(final Activity activity, final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (open(activity)) {
                    navigate(url);
                }
            }
        });
    }

    /**
     * Shows the screen on the activity and opens the request; a null request shows an empty screen.
     */
    public void show(final Activity activity, final NXPWebURLRequest request) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (open(activity) && request != null) {
                    navigate(request);
                }
            }
        });
    }

    /**
     * Opens the request on the shown screen; its scheme actions replace the earlier ones.
     */
    public void load(final NXPWebURLRequest request) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    ToyLog.d("NXPWeb is not shown, request not loaded : " + request.getUrl());
                    return;
                }
                navigate(request);
            }
        });
    }

    /**
     * Opens url on the shown screen.
     */
    public void load(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    ToyLog.d("NXPWeb is not shown, url not loaded : " + url);
                    return;
                }
                navigate(url);
            }
        });
    }

    public boolean canGoBack() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A WebView answers only on the main thread; native callers ask from the game's thread.
            FutureTask<Boolean> answer = new FutureTask<>(this::canGoBack);
            new Handler(Looper.getMainLooper()).post(answer);
            try {
                return answer.get();
            } catch (InterruptedException | ExecutionException e) {
                return false;
            }
        }
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * Closes the shown screen and tells the close listener; does nothing when nothing is shown.
     */
    public void close() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                webView.destroy();
                dialog = null;
                webView = null;
                if (closeListener != null) {
                    closeListener.onClose(new NXToyCloseResult());
                }
            }
        });
    }

    private boolean open(Activity activity) {
        if (activity == null) {
            ToyLog.d("NXPWeb needs an activity to show on");
            return false;
        }
        if (dialog != null) {
            return true;
        }

        webView = new WebView(activity);
        webView.setId(R.id.nxp_web_view);
        webView.setWebViewClient(new NXPWebViewClient());
        applyWebSettings();

        Button closeButton = new Button(activity);
        closeButton.setId(R.id.nxp_web_close_button);
        closeButton.setText(R.string.npres_web_close);
        closeButton.setOnClickListener(view -> close());

        FrameLayout screen = new FrameLayout(activity);
        screen.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screen.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        boolean fullScreen = webSettings == null || webSettings.isFullScreen();
        dialog = new Dialog(activity, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (canGoBack()) {
                    webView.goBack();
                } else {
                    close();
                }
            }
        };
        dialog.setCancelable(false);
        dialog.setContentView(screen);
        dialog.show();
        return true;
    }

    private void applyWebSettings() {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(webSettings == null || webSettings.isJavaScriptEnabled());
        }
    }

    private void navigate(NXPWebURLRequest request) {
        if (request.getSchemeActions() != null) {
            schemeActions = request.getSchemeActions();
        }
        navigate(request.getUrl());
    }

    private void navigate(String url) {
        if (url == null || performSchemeAction(url)) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Hands url to the listener of the first scheme action whose key it starts with.
     */
    private boolean performSchemeAction(String url) {
        for (Map.Entry<String, NXPSchemeAction> entry : schemeActions.entrySet()) {
            NXPSchemeAction schemeAction = entry.getValue();
            if (url.startsWith(entry.getKey()) && schemeAction != null && schemeAction.getListener() != null) {
                schemeAction.getListener().actionPerformed(entry.getKey(), url);
                return true;
            }
        }
        return false;
    }

    private static void notify(NXPWebListener listener, NXPToyWebResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private static void runOnMainThread(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            new Handler(Looper.getMainLooper()).post(work);
        }
    }

    private class NXPWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return performSchemeAction(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            NXPWeb.notify(onStartedLoadingListener, new NXPToyWebResult(url));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NXPWeb.notify(onFinishedLoadingListener, new NXPToyWebResult(url));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            NXPWeb.notify(onReceivedErrorListener, new NXPToyWebResult(errorCode, description, failingUrl));
        }
    }
}
