/*
 * Shows one web view as an overlay on an activity's decor view, inset by a margin rectangle, and
 * routes back navigation, URL loading and closing to it. The single customWebView field is the
 * shared state: a non-null view that has a parent counts as showing, and closing detaches, clears
 * and drops it. Work that touches the view is run on the main thread, and show, goUrl and close
 * report to their listener once done.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView.NXPCustomWebViewListener;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCustomWebViewManager {
    private NXPCustomWebView customWebView;

    private static class Singleton {
        private static final NXPCustomWebViewManager instance = new NXPCustomWebViewManager();
    }

    public static NXPCustomWebViewManager getInstance() {
        return Singleton.instance;
    }

    private NXPCustomWebViewManager() {
    }

    /**
     * Runs on the calling thread and reads the view directly, without posting to the main thread.
     */
    public boolean canGoBack() {
        if (!isShowing()) {
            return false;
        }
        return customWebView.canGoBack();
    }

    public void goBack(@Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no view is attached.
                if (isShowing()) {
                    customWebView.goBack(null);
                }
            }
        });
    }

    public void goUrl(@NonNull final String url, @Nullable final String postData, @Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no view shown, nothing is loaded, but the listener still gets a result.
                if (!isShowing()) {
                    dispatchResult(listener, new NXPGoUrlCustomWebResult());
                    return;
                }

                // Success and load error both send the same NXPGoUrlCustomWebResult; the error
                // details are only logged.
                customWebView.loadUrl(url, postData, new NXPCustomWebViewListener() {
                    @Override
                    public void onError(int errorCode, String description, String failUrl) {
                        ToyLog.dd("onError, code:" + errorCode + ", description:" + description +
                                ", failUrl:" + failUrl);
                        dispatchResult(listener, new NXPGoUrlCustomWebResult());
                    }

                    @Override
                    public void onLoadCompleted(String url) {
                        dispatchResult(listener, new NXPGoUrlCustomWebResult());
                    }
                });
            }
        });
    }

    private ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public boolean isShowing() {
        if (customWebView == null) {
            return false;
        }
        // A view that exists but has been detached from its parent does not count as showing.
        return (customWebView.getParent() != null);
    }

    private void setMargin(FrameLayout.LayoutParams layoutParams, @NonNull Rect margin) {
        layoutParams.topMargin = margin.top;
        layoutParams.bottomMargin = margin.bottom;
        layoutParams.leftMargin = margin.left;
        layoutParams.rightMargin = margin.right;
    }

    public void show(@NonNull Activity activity, @NonNull Rect margin, @Nullable final NPListener listener) {
        // Uses the activity's own runOnUiThread rather than the main-looper helper used by the
        // other methods.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An already shown view is kept, and only its margins are updated and laid out
                // again.
                if (isShowing()) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customWebView.getLayoutParams();
                    ToyLog.dd("layoutParam :" + layoutParams);
                    if ( layoutParams != null ) {
                        ToyLog.dd("layoutParam class name:" + layoutParams.getClass().getName());
                        setMargin(layoutParams, margin);
                        customWebView.invalidate();
                        customWebView.requestLayout();
                    }
                    dispatchResult(listener, new NXShowCustomWebResult());
                    return;
                }

                customWebView = new NXPCustomWebView(activity);
                // The view fills the decor view minus the margins; for example, a Rect of left 10,
                // top 20, right 10, bottom 0 leaves 10 pixels on each side and 20 at the top.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                setMargin(layoutParams, margin);
                customWebView.setLayoutParams(layoutParams);
                getDecorView(activity).addView(customWebView);
                dispatchResult(listener, new NXShowCustomWebResult());
            }
        });
    }

    public void close(@Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result is sent even when nothing was showing.
                removeCustomViewFromParent();
                dispatchResult(listener, new NXCloseCustomWebResult());
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once, before the caller's method returns; from other
        // threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Null listeners are allowed; the result is then discarded.
     */
    private void dispatchResult(@Nullable NPListener listener, NXToyResult res) {
        if (listener != null) {
            listener.onResult(res);
        }
    }

    @Nullable
    private ViewGroup getParentViewGroup(View view) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof ViewGroup) {
            return (ViewGroup) viewParent;
        } else {
            return null;
        }
    }

    /**
     * @return If view is removed, true is return.
     */
    private boolean removeCustomViewFromParent() {
        if (customWebView == null) {
            return false;
        }

        ViewGroup parent = getParentViewGroup(customWebView);
        if (parent != null) {
            parent.removeView(customWebView);
        }

        // Clearing and dropping the reference means the next show builds a fresh view instead of
        // reusing this one.
        customWebView.clear();
        customWebView = null;
        return true;
    }
}
