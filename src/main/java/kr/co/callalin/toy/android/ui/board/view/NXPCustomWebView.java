/*
 * WebView with JavaScript enabled that reports the outcome of each loadUrl or goBack to the
 * listener passed with that call. The listener field is one-shot: onPageFinished and both error
 * callbacks take and clear it, so whichever fires first wins and later callbacks for the same load
 * find nothing. Starting another load replaces a listener that has not been notified yet.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.nio.charset.StandardCharsets;

// 게임 화면 위에 올려지는 웹뷰 (NXPCustomWebViewManager)
// 페이지 로딩이 끝나거나 실패하면 로딩을 요청한 listener 에 한번만 알려준다.
public class NXPCustomWebView extends WebView {

    public interface NXPCustomWebViewListener {
        void onError(int errorCode, String description, String failUrl);

        void onLoadCompleted(String url);
    }

    private NXPCustomWebViewListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    public NXPCustomWebView(Activity activity) {
        super(activity);

        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // An error reported earlier has already taken the listener, so a finish after a
                // failed load is not also reported as completion.
                NXPCustomWebViewListener listener = takeListener();
                if (listener != null) {
                    listener.onLoadCompleted(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Old-style error callback; if both overloads report one failure, the first call
                // consumes the listener.
                notifyError(errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors of a page's images and scripts do not fail the page.
                if (request.isForMainFrame()) {
                    // getDescription returns a CharSequence; String.valueOf turns a null one into
                    // "null" instead of throwing.
                    notifyError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }
        });
    }

    /**
     * Reads and clears in one step so a listener is notified at most once per load.
     */
    private NXPCustomWebViewListener takeListener() {
        NXPCustomWebViewListener listener = this.listener;
        this.listener = null;
        return listener;
    }

    private void notifyError(int errorCode, String description, String failUrl) {
        NXPCustomWebViewListener listener = takeListener();
        if (listener != null) {
            listener.onError(errorCode, description, failUrl);
        }
    }

    public void goBack(@Nullable NXPCustomWebViewListener listener) {
        // Set before navigating so the resulting page finish or error reaches this listener.
        this.listener = listener;
        goBack();
    }

    // postData 가 있으면 POST 로, 없으면 GET 으로 페이지를 연다.
    public void loadUrl(String url, @Nullable String postData, @Nullable NXPCustomWebViewListener listener) {
        this.listener = listener;
        if (NXStringUtil.isNotNull(postData)) {
            // The post body is sent as UTF-8 bytes.
            postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            loadUrl(url);
        }
    }

    // 로딩을 멈추고 더 이상 알리지 않는다. 이후에는 사용하지 않는다.
    public void clear() {
        // Cleared first so callbacks triggered while stopping and destroying find no listener.
        listener = null;
        stopLoading();
        destroy();
    }
}
