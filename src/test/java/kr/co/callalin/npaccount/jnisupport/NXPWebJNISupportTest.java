/*
 * Tests how native game code drives the in-game web through the static NXPWebJNISupport calls.
 * NXPWeb objects made by create are shown in a dialog holding R.id.nxp_web_view, and page events
 * are replayed through the view's WebViewClient and shadow history. Listener bridges with pointer
 * values forward page, scheme and close events, which are read back through nativeCalls.
 * ListenerBridgesTest uses that helper as well.
 */
package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.dominations.asia.NonXignActivity;
import com.callalin.npaccount.R;

import gameplugin.GamePluginCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.web.NXPWeb;

/** Native game code drives the in-game web through NXPWebJNISupport and hears it through the bridges. */
@RunWith(RobolectricTestRunner.class)
public class NXPWebJNISupportTest {
    private static final String PAGE = "https://127.0.0.1/notice";
    /**
     * The one native call a close produces for the close bridge with pointer 4, carrying a zero
     * error.
     */
    static final String CLOSED = "NPCloseListenerJNISupport.OnClose(4, {\"errorCode\":0,\"errorText\":\"\",\"errorDetail\":\"\",\"requestTag\":0})";
    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(NonXignActivity.class).setup().get();
        // Drains the calls made during startup so that each test's expected list starts empty.
        nativeCalls();
    }

    /** The calls the plugin library received since the last look (Finalize comes whenever the GC runs). */
    static List<String> nativeCalls() {
        List<String> calls = new ArrayList<>();
        for (String call : GamePluginCalls.take()) {
            // Matching on ".Finalize(" drops that call from any bridge class, which keeps the
            // expected lists the same across runs.
            if (!call.contains(".Finalize(")) {
                calls.add(call);
            }
        }
        return calls;
    }

    private static WebView shownWebView() {
        // The screen must be the latest dialog and must still be showing; the web view is looked
        // up inside it by id.
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen.isShowing());
        return screen.findViewById(R.id.nxp_web_view);
    }

    @Test
    public void webShowsLoadsReportsPageEventsGoesBackAndCloses() {
        // Empty settings JSON is accepted. Pointers 1 to 4 let the expected calls show which
        // listener fired.
        NXPWeb web = NXPWebJNISupport.create("");
        NXPWebJNISupport.setOnStartedLoadingListener(web, new NXPWebListenerJNISupport(1));
        NXPWebJNISupport.setOnFinishedLoadingListener(web, new NXPWebListenerJNISupport(2));
        NXPWebJNISupport.setOnReceivedErrorListener(web, new NXPWebListenerJNISupport(3));
        NXPWebJNISupport.setCloseListener(web, new NPCloseListenerJNISupport(4));
        NXPWebJNISupport.showWithUrl(web, game, PAGE);
        WebView webView = shownWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals(PAGE, page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();
        page.pushEntryToHistory(PAGE); // the page loads
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        // The history holds only PAGE, so there is no step back.
        assertFalse(NXPWebJNISupport.canGoBack(web));

        NXPWebJNISupport.loadUrl(web, PAGE + "/2");
        assertEquals(PAGE + "/2", page.getLastLoadedUrl());
        page.pushEntryToHistory(PAGE + "/2");
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", PAGE + "/2");
        // PAGE/2 is in the history even though it reported an error, so going back is possible.
        assertTrue(NXPWebJNISupport.canGoBack(web));
        NXPWebJNISupport.goBack(web);
        assertEquals(1, page.getGoBackInvocations());

        Dialog screen = ShadowDialog.getLatestDialog();
        NXPWebJNISupport.close(web);
        assertFalse(screen.isShowing());
        // A second close sends nothing, which is why CLOSED appears only once below.
        NXPWebJNISupport.close(web);
        // Started and finished events carry the url and errorCode 0. The error event also carries
        // errorText and WebViewClient's ERROR_HOST_LOOKUP code, -2.
        assertEquals(List.of(
                "NXPWebListenerJNISupport.OnResult(1, {\"url\":\"" + PAGE + "\",\"errorCode\":0,\"requestTag\":0})",
                "NXPWebListenerJNISupport.OnResult(2, {\"url\":\"" + PAGE + "\",\"errorCode\":0,\"requestTag\":0})",
                "NXPWebListenerJNISupport.OnResult(3, {\"url\":\"" + PAGE + "/2\",\"errorCode\":-2,\"errorText\":\"host lookup\",\"requestTag\":0})",
                CLOSED), nativeCalls());
    }

    @Test
    public void schemeUrlsGoToTheNativeActionListenerInsteadOfLoading() {
        NXPWeb web = NXPWebJNISupport.create(null);
        NXPWebJNISupport.setCloseListener(web, new NPCloseListenerJNISupport(4));
        NXPWebJNISupport.showWithRequest(web, game, "{\"url\":\"" + PAGE + "\",\"schemeActions\":{\"game://\":{}}}",
                new NXPWebSchemeActionListenerJNISupport(5));
        WebView webView = shownWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals(PAGE, page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "game://reward?id=3"));
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE + "/2"));

        // A request's actions replace the earlier ones, and its own URL may be one of them.
        NXPWebJNISupport.loadRequest(web, "{\"url\":\"app://close\",\"schemeActions\":{\"app://\":null}}",
                new NXPWebSchemeActionListenerJNISupport(6));
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, "game://reward"));

        // Back on the first page closes the screen.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(
                "NXPWebSchemeActionListenerJNISupport.ActionPerformed(5, game://, game://reward?id=3)",
                "NXPWebSchemeActionListenerJNISupport.ActionPerformed(6, app://, app://close)",
                CLOSED), nativeCalls());
    }

    @Test
    public void settingsRoundTripAndBadOrEmptyInputAndANullWebAreIgnored() {
        NXPWeb web = NXPWebJNISupport.create("{\"javaScriptEnabled\":false}");
        // Settings given at create are merged over the defaults: fullScreen true stays and
        // javaScriptEnabled becomes false.
        assertEquals("{\"fullScreen\":true,\"javaScriptEnabled\":false}", NXPWebJNISupport.getWebSettings(web));
        NXPWebJNISupport.setWebSettings(web, "{\"fullScreen\":false}");
        NXPWebJNISupport.setWebSettings(web, "not json");
        NXPWebJNISupport.setWebSettings(web, "");
        // setWebSettings replaces rather than merges, so javaScriptEnabled goes back to its
        // default, true. The bad and empty strings are ignored.
        assertEquals("{\"fullScreen\":false,\"javaScriptEnabled\":true}", NXPWebJNISupport.getWebSettings(web));
        // Malformed settings JSON at create gives null here, the same answer given for a null web.
        assertNull(NXPWebJNISupport.getWebSettings(NXPWebJNISupport.create("[1,")));

        // A bad request still shows the screen, empty; loadRequest and loadUrl then load nothing.
        NXPWebJNISupport.showWithRequest(web, game, "{bad", null);
        WebView webView = shownWebView();
        // JavaScript follows the last accepted settings, where it is true.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        NXPWebJNISupport.loadRequest(web, "{bad", null);
        NXPWebJNISupport.loadRequest(web, "", null);
        NXPWebJNISupport.loadUrl(web, "");
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Each call with a null web is ignored without throwing. The same dialog stays shown and
        // nothing is loaded.
        assertFalse(NXPWebJNISupport.canGoBack(null));
        assertNull(NXPWebJNISupport.getWebSettings(null));
        NXPWebJNISupport.showWithUrl(null, game, PAGE);
        NXPWebJNISupport.showWithRequest(null, game, "{}", null);
        NXPWebJNISupport.loadUrl(null, PAGE);
        NXPWebJNISupport.goBack(null);
        NXPWebJNISupport.close(null);
        assertSame(webView, shownWebView());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
