/*
 * Drives the plugin's login and second-authentication flows under Robolectric. Each call shows an
 * NXPWebDialog fragment over the activity. The test then plays the page by handing URLs to the web
 * view's client and checks what the single NPAuthListener recorded. Results pile up in one list
 * for the whole test, so each later flow is checked by its index. The main looper has to be idled
 * after every action so the dialog fragment is added or removed before it is looked up by tag.
 */
package kr.co.callalin.android.sns.nxnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXPNexonJapanTest {

    /**
     * Prefix of the URLs the dialog takes for itself: the tests expect shouldOverrideUrlLoading to
     * return true for these and false for an ordinary server page.
     */
    private static final String CALLBACK = "nxptoy://toylogin.nexon.co.jp";

    private Activity activity;
    private NXPNexonJapan plugin;
    /**
     * Each entry is {code, message, data} in call order, so index n is the n-th result reported
     * since setUp.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final NPAuthListener listener = new NPAuthListener() {
        @Override
        public void onResult(int code, String message, Bundle data) {
            results.add(new Object[]{code, message, data});
        }
    };

    @Before
    public void setUp() {
        // A new activity and plugin for each test, so no dialog or listener carries over between
        // tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new NXPNexonJapan(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the fragment transaction committed by login or showSecondAuthentication has
     * run; it yields null if no dialog with that tag is attached.
     */
    private NXPWebDialog shownDialog() {
        idle();
        return (NXPWebDialog) activity.getFragmentManager().findFragmentByTag("NXPWebDialog");
    }

    private static WebView webView(NXPWebDialog dialog) {
        return (WebView) dialog.getDialog().findViewById(R.id.nxp_web_dialog_web_view);
    }

    /** Plays the page: it asks the web view to go to the given URL. */
    private static boolean pageGoesTo(NXPWebDialog dialog, String url) {
        return pageGoesTo(webView(dialog), url);
    }

    /**
     * True means the client handled the URL itself; false means the web view would go on to load
     * it.
     */
    private static boolean pageGoesTo(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Base URL for the server type; used both to check the page that was loaded and to build a
     * non-callback URL inside the server.
     */
    private String serverUrl() {
        return NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan).getUrl();
    }

    /**
     * Idles so the dismissal is applied before the tag lookup, otherwise a dialog that is closing
     * would still be found.
     */
    private void assertClosed() {
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("NXPWebDialog"));
    }

    /**
     * Checks only the code and the localized cancel message; whether data is null is asserted
     * separately where it matters.
     */
    private void assertCancelled(Object[] result) {
        assertEquals(90201, result[0]);
        assertEquals(activity.getString(R.string.npres_logincancel), result[1]);
    }

    @Test
    public void loginOpensTheLoginPageAndReportsTheMemberOnSuccess() {
        plugin.login(activity, listener);
        NXPWebDialog dialog = shownDialog();

        // Guards that the configured server is on the loopback host, so the loaded URL below is
        // predictable.
        assertTrue(serverUrl().startsWith("http://127.0.0.1:"));
        assertEquals(serverUrl() + "/login", shadowOf(webView(dialog)).getLastLoadedUrl());
        // Opening the page reports nothing; a result comes only from a callback URL.
        assertTrue(results.isEmpty());

        // The query is parsed into the result bundle: memberSN goes to KEY_ID, email to KEY_EMAIL,
        // and KEY_ACCESSTOKEN is present but empty.
        assertTrue(pageGoesTo(dialog, CALLBACK + "/authsuccess?memberSN=1234567&email=player@example.jp"));

        assertClosed();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
        Bundle data = (Bundle) results.get(0)[2];
        assertEquals("1234567", data.getString("KEY_ID"));
        assertEquals("player@example.jp", data.getString("KEY_EMAIL"));
        assertEquals("", data.getString("KEY_ACCESSTOKEN"));

        // An empty value is reported empty.
        plugin.login(activity, listener);
        // Here email has nothing after the equals sign, and memberSN is 7.
        assertTrue(pageGoesTo(shownDialog(), CALLBACK + "/authsuccess?memberSN=7&email="));
        assertClosed();
        assertEquals("", ((Bundle) results.get(1)[2]).getString("KEY_EMAIL"));
    }

    @Test
    public void loginIsCancelledByThePageOrTheCloseButtonOncePerFlow() {
        plugin.login(activity, listener);
        NXPWebDialog dialog = shownDialog();
        // A page inside the server is left to load: false is returned and nothing is reported.
        assertFalse(pageGoesTo(dialog, serverUrl() + "/login/next"));
        assertTrue(pageGoesTo(dialog, CALLBACK + "/webviewclose"));
        assertClosed();
        assertEquals(1, results.size());
        assertCancelled(results.get(0));
        assertNull(results.get(0)[2]);

        plugin.login(activity, listener);
        dialog = shownDialog();
        // The dialog's own close button, with no page URL involved, gives the same cancel result.
        dialog.getDialog().findViewById(R.id.nxp_web_dialog_close_button).performClick();
        assertClosed();
        assertEquals(2, results.size());
        assertCancelled(results.get(1));

        // A page that reports success and then close in one flow gives only the success.
        plugin.login(activity, listener);
        WebView page = webView(shownDialog());
        // Return values are ignored; only the number of results counts here.
        pageGoesTo(page, CALLBACK + "/authsuccess?memberSN=1&email=a@b.jp");
        pageGoesTo(page, CALLBACK + "/webviewclose");
        assertClosed();
        // Three results in total means the close after the success reported nothing more.
        assertEquals(3, results.size());
        assertEquals(0, results.get(2)[0]);
    }

    @Test
    public void secondAuthenticationOpensTheOtpPageForTheEncodedIdAndReportsTheMember() {
        Bundle parameter = new Bundle();
        // A value with a space and a slash, so the test can see that it is form-encoded.
        parameter.putString(NXPNexonJapan.KEY_SECOND_AUTH_DATA_SECURITY_ID, "ab c/9");
        plugin.showSecondAuthentication(activity, parameter, listener);
        NXPWebDialog dialog = shownDialog();

        // Traced: in "ab c/9" the space becomes '+' and '/' becomes %2F, giving ab+c%2F9 as the
        // nexonSN query of /authopenotp.
        assertEquals(serverUrl() + "/authopenotp?nexonSN=ab+c%2F9", shadowOf(webView(dialog)).getLastLoadedUrl());
        // Only memberSN is sent; only KEY_ID is checked.
        pageGoesTo(dialog, CALLBACK + "/authsuccess?memberSN=987");
        assertClosed();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
        assertEquals("987", ((Bundle) results.get(0)[2]).getString("KEY_ID"));

        plugin.showSecondAuthentication(activity, parameter, listener);
        // The back key on the dialog counts as a cancel, just like the close button.
        shownDialog().getDialog().onBackPressed();
        assertClosed();
        assertEquals(2, results.size());
        assertCancelled(results.get(1));
    }

    @Test
    public void sessionlessCallsAnswerAtOnce() {
        // These four answer synchronously: no looper idle comes before the results are counted.
        plugin.logout(activity, listener);
        plugin.isConnect(activity, listener);
        plugin.getUserInfo(activity, listener);
        plugin.getAccessToken(activity, listener);
        assertEquals(4, results.size());
        for (Object[] result : results) {
            assertEquals(0, result[0]);
        }
        // getAccessToken is the fourth call, so its bundle sits at index 3; both tokens come back
        // as empty strings.
        Bundle tokens = (Bundle) results.get(3)[2];
        assertEquals("", tokens.getString("KEY_ACCESSTOKEN"));
        assertEquals("", tokens.getString("KEY_SECRETTOKEN"));

        // A one-element array lets the anonymous listener write the code it was given; -1 shows
        // that no call happened.
        final int[] friendsCode = {-1};
        plugin.getFriends(activity, true, new NPAuthFriendsListener() {
            @Override
            public void onResult(int code, String message, boolean isIncludeImage, List<Bundle> friends) {
                friendsCode[0] = code;
            }
        });
        // The friends listener is called synchronously with 90200, not with the 0 the other calls
        // give.
        assertEquals(90200, friendsCode[0]);
        // Even after those calls report code 0, the plugin still says it is not connected.
        assertFalse(plugin.isConnected());
        assertEquals("NexonJapan", plugin.getServiceName());
    }
}
