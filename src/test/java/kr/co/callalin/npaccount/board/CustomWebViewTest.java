/*
 * Drives the in-game web overlay through the NXPCustomWebViewManager singleton on a Robolectric
 * MainActivity, following a single call sequence. It shows the overlay and moves it, loads and
 * posts URLs, goes back, and closes it. Page events are replayed by hand through the view's
 * WebViewClient and its shadow history. Every callback answer is collected in one list and
 * consumed in order, so each step must answer exactly as often as the test expects.
 */
package kr.co.callalin.npaccount.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.dominations.asia.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;

/** The in-game web overlay as the game drives it through NXPCustomWebViewManager. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    /**
     * Scans only the decor view's direct children and returns the one NXPCustomWebView, or null.
     * If it finds a second one the assertNull fails, so each call also checks that show never
     * stacks overlays.
     */
    private static NXPCustomWebView overlay(MainActivity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        NXPCustomWebView found = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof NXPCustomWebView) {
                assertNull("one overlay", found);
                found = (NXPCustomWebView) decor.getChildAt(i);
            }
        }
        return found;
    }

    @Test
    public void showMovesGoUrlLoadsOrPostsBackAndCloseRemove() {
        NXPCustomWebViewManager manager = NXPCustomWebViewManager.getInstance();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each check takes index 0 and removes it. A missing answer makes remove throw, and an
        // extra answer is caught by the later isEmpty checks.
        List<NXToyResult> results = new ArrayList<>();

        // Nothing shown: goUrl still answers, nothing can go back.
        manager.goUrl("http://127.0.0.1/none", null, results::add);
        assertTrue(results.remove(0) instanceof NXPGoUrlCustomWebResult);
        assertFalse(manager.canGoBack());

        // Rect(10, 20, 30, 40) has left 10, top 20, right 30 and bottom 40. The asserts below
        // expect leftMargin 10 and bottomMargin 40, so the rect's fields are used directly as
        // margins.
        manager.show(game, new Rect(10, 20, 30, 40), results::add);
        assertTrue(results.remove(0) instanceof NXShowCustomWebResult);
        assertTrue(manager.isShowing());
        NXPCustomWebView view = overlay(game);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, margins.leftMargin);
        assertEquals(40, margins.bottomMargin);

        // A second show only moves it.
        manager.show(game, new Rect(1, 2, 3, 4), results::add);
        assertTrue(results.remove(0) instanceof NXShowCustomWebResult);
        assertSame(view, overlay(game));
        assertEquals(2, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);

        // A load answers once it completes; an error answers once, not again when the page ends.
        WebViewClient client = shadowOf(view).getWebViewClient();
        manager.goUrl("https://game.example.com/a", null, results::add);
        assertEquals("https://game.example.com/a", shadowOf(view).getLastLoadedUrl());
        // No answer yet: goUrl answers only once the page finishes, not when it is called.
        assertTrue(results.isEmpty());
        // Adding the URL to the shadow history is what lets canGoBack and getUrl see the page.
        shadowOf(view).pushEntryToHistory("https://game.example.com/a");
        client.onPageFinished(view, "https://game.example.com/a");
        assertTrue(results.remove(0) instanceof NXPGoUrlCustomWebResult);

        manager.goUrl("https://game.example.com/b", null, results::add);
        client.onReceivedError(view, -2, "host lookup", "https://game.example.com/b");
        client.onPageFinished(view, "https://game.example.com/b");
        assertTrue(results.remove(0) instanceof NXPGoUrlCustomWebResult);
        assertTrue(results.isEmpty());
        // Page b was never added to the history, which holds only a, so there is nothing to go
        // back to.
        assertFalse(manager.canGoBack());

        // With post data it posts instead of loading.
        manager.goUrl("https://game.example.com/post", "a=1", results::add);
        // The last loaded URL is still b, which shows the request with post data did not go
        // through loadUrl.
        assertEquals("https://game.example.com/b", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory("https://game.example.com/post");
        client.onPageFinished(view, "https://game.example.com/post");
        assertTrue(results.remove(0) instanceof NXPGoUrlCustomWebResult);
        // The history now holds a and then post, so there is one step back. Going back with a null
        // callback is accepted and returns the view to a.
        assertTrue(manager.canGoBack());
        manager.goBack(null);
        assertEquals("https://game.example.com/a", view.getUrl());

        manager.close(results::add);
        assertTrue(results.remove(0) instanceof NXCloseCustomWebResult);
        assertFalse(manager.isShowing());
        assertNull(overlay(game));
        assertTrue(shadowOf(view).wasDestroyCalled());
        // Runs any tasks still queued on the main looper after close, before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
