/*
 * Opens the community screen through NXPCommunityManager.showCommunity over a game activity.
 * Against an AccountServer with the CommunityApi routes, it checks layout, the carousel, clicks,
 * closing, failures and native listener calls. The service.clientId system property selects which
 * community answer the server gives. showCommunity starts NXPCommunityActivity by intent; the
 * helper waits for that intent, or for a failure on the Java or native listener, builds the
 * activity from it and keeps its controller for teardown. Native calls come from GamePluginCalls,
 * which setup drains first.
 */
package kr.co.callalin.npaccount.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.dominations.DomAsiaNonXignCodeLauncher;
import com.callalin.dominations.asia.MainActivity;
import com.callalin.dominations.asia.NonXignActivity;
import com.callalin.npaccount.R;
import com.callalin.stub.accountserver.AccountServer;
import com.callalin.stub.accountserver.CommunityApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameplugin.GamePluginCalls;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.jnisupport.NPCloseListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPBannerClickListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPListenerJNISupport;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.listener.NPListener;

import kr.co.callalin.toy.android.ui.board.NXPCommunityActivity;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeView;

/** The community screen as the game opens it through NXPCommunityManager, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Link expected from the first carousel page.
     */
    private static final String SPRING = "https://community.example.com/event/spring";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records of the Java listeners; the short open wires them in as method references.
     */
    private final List<String> clickedUrls = new ArrayList<>();
    private final List<NXToyResult> closes = new ArrayList<>();
    private final List<NXToyResult> failures = new ArrayList<>();
    /**
     * Native calls in the order they came, without Finalize calls.
     */
    private final List<String> nativeCalls = new ArrayList<>();
    private AccountServer server;
    private ActivityController<NXPCommunityActivity> screen;

    @Before
    public void startServer() throws Exception {
        Robolectric.buildActivity(NonXignActivity.class).setup(); // the engine loads the plugin library
        // Drains the native calls made while the engine started.
        GamePluginCalls.take();
        server = AccountServer.start();
        CommunityApi.addTo(server);
        server.pointClientHere();
    }

    @After
    public void stopServer() {
        if (screen != null) {
            // Tears down the last opened screen so it does not live on into the next test.
            screen.pause().stop().destroy();
        }
        server.stop();
        // Clears the client id so the next test sets its own.
        System.clearProperty("service.clientId");
    }

    /** Asks for the community of the client id; the screen it opens, or null (a failure). */
    private NXPCommunityActivity open(String serviceClientId) throws InterruptedException {
        return open(serviceClientId, clickedUrls::add, closes::add, failures::add);
    }

    private NXPCommunityActivity open(String serviceClientId, NPBannerClickListener bannerClick, NPCloseListener close,
                                      NPListener failed) throws InterruptedException {
        // The client id is set before the game activity is built and before showCommunity runs.
        System.setProperty("service.clientId", serviceClientId);
        return open(Robolectric.buildActivity(MainActivity.class).setup().get(), bannerClick, close, failed);
    }

    /** Shows the community over the game activity; the screen it opens, or null (a failure). */
    private NXPCommunityActivity open(Activity game, NPBannerClickListener bannerClick, NPCloseListener close,
                                      NPListener failed) throws InterruptedException {
        // Only one screen controller is kept, so the previous screen is torn down first.
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        NXPCommunityManager.getInstance().showCommunity(game, bannerClick, close, failed);
        Intent intent = null;
        // Polls up to 250 times at 20 ms, about 5 s of real time, and stops early on a started
        // intent, a Java failure, or a native failure; each pass idles the looper so posted server
        // answers run.
        for (int i = 0; i < 250 && intent == null && failures.isEmpty() && !nativeFailure(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        // No intent means a failure, or that the wait ran out.
        if (intent == null) {
            return null;
        }
        // Builds the screen from the captured intent, so it gets whatever extras showCommunity put
        // there.
        screen = Robolectric.buildActivity(NXPCommunityActivity.class, intent).setup();
        return screen.get();
    }

    private boolean nativeFailure() {
        // take() drains, so the calls are kept in nativeCalls for the assertions made later.
        for (String call : GamePluginCalls.take()) {
            if (!call.contains(".Finalize(")) {
                nativeCalls.add(call);
            }
        }
        // Only NXPListenerJNISupport calls count as a failure; banner and close calls do not.
        return nativeCalls.stream().anyMatch(call -> call.startsWith("NXPListenerJNISupport."));
    }

    private static View place(NXPCommunityActivity activity, int placeId, int contentId) {
        return activity.findViewById(placeId).findViewById(contentId);
    }

    private static ConstraintLayout.LayoutParams params(NXPCommunityActivity activity, int placeId) {
        return (ConstraintLayout.LayoutParams) activity.findViewById(placeId).getLayoutParams();
    }

    /** Lets the carousel's 5 s pass, then draws frames as the display would until the slide settles. */
    private void slide(NXPCommunityActivity activity) {
        // The auto-slide fires once 5 virtual seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor view runs the animation frames the pager needs; 60 frames at 16 ms is
        // about 1 s of virtual time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static int selectedDot(ViewGroup indicator) {
        int selected = -1;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (indicator.getChildAt(i).isSelected()) {
                // Fails if a second dot is selected.
                assertEquals("one dot selected", -1, selected);
                selected = i;
            }
        }
        // Gives -1 when no dot is selected.
        return selected;
    }

    /** The page of the carousel that is on screen. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is on screen when its left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void showsTheHomeOfTheServersTypeLaidOutForTheOrientationWithALoopingCarousel() throws Exception {
        // Portrait first; the place layout depends on orientation.
        RuntimeEnvironment.setQualifiers("port");
        // Type 1 uses one place: a full banner in place1, with place2 hidden.
        NXPCommunityActivity home = open("community-type1");
        assertEquals(View.VISIBLE, place(home, R.id.place1, R.id.full_banner_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.place2).getVisibility());

        // Type 2 adds a list of two banners in place2, below place1 in portrait.
        home = open("community-type2");
        assertEquals(View.VISIBLE, place(home, R.id.place1, R.id.full_banner_view).getVisibility());
        ViewGroup list = (ViewGroup) place(home, R.id.place2, R.id.banner_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        // In portrait a list item is 940:218; in landscape it becomes 820:218, as the rotation
        // test shows.
        assertEquals("940:218", ((ConstraintLayout.LayoutParams) list.getChildAt(0).getLayoutParams()).dimensionRatio);
        assertEquals(R.id.place1, params(home, R.id.place2).topToBottom);

        // Type 3 shows only the banner list in place1.
        home = open("community-type3");
        assertEquals(View.VISIBLE, place(home, R.id.place1, R.id.banner_list_view).getVisibility());
        assertEquals(View.GONE, place(home, R.id.place1, R.id.full_banner_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.place2).getVisibility());

        // In landscape, place2 sits to the right of place1 and place1 is square.
        RuntimeEnvironment.setQualifiers("land");
        home = open("MTAwMDAwMDAx");
        ViewGroup threads = (ViewGroup) place(home, R.id.place2, R.id.thread_list_view);
        assertEquals(View.VISIBLE, threads.getVisibility());
        assertEquals("My threads", ((TextView) threads.getChildAt(0)).getText().toString());
        assertEquals("Looking for an active alliance", ((TextView) threads.getChildAt(2)).getText().toString());
        assertEquals(R.id.place1, params(home, R.id.place2).leftToRight);
        assertEquals("820:820", params(home, R.id.place1).dimensionRatio);

        // Three banners: the carousel starts on the first, slides every 5 s and comes round again.
        ViewPager pager = (ViewPager) place(home, R.id.place1, R.id.banner_view_pager);
        ViewGroup dots = (ViewGroup) place(home, R.id.place1, R.id.page_indicator);
        assertEquals(3, dots.getChildCount());
        assertEquals(0, selectedDot(dots));
        int firstPage = pager.getCurrentItem();
        // With three dots, four slides from dot 0 go 1, 2, 0, 1, wrapping after the last.
        int[] expectedDots = {1, 2, 0, 1};
        for (int expected : expectedDots) {
            slide(home);
            assertEquals(expected, selectedDot(dots));
        }
        // After the four slides the pager is one item past where it started, the same as dot 1
        // being one past dot 0.
        assertEquals(firstPage + 1, pager.getCurrentItem());
    }

    @Test
    public void bannerClickGivesItsLinkThreadOpensItsPageAndBackCloses() throws Exception {
        NXPCommunityActivity home = open("MTAwMDAwMDAx");
        // A click on the visible page passes its link to the banner listener.
        shownPage((ViewPager) place(home, R.id.place1, R.id.banner_view_pager)).performClick();
        assertEquals(List.of(SPRING), clickedUrls);

        ((ViewGroup) place(home, R.id.place2, R.id.thread_list_view)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("NXPCommunityThread");
        WebView page = dialog.getDialog().findViewById(R.id.nxp_web_dialog_web_view);
        assertEquals("https://community.example.com/thread/1002", shadowOf(page).getLastLoadedUrl());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Dismissing the thread dialog reports no close.
        assertTrue(closes.isEmpty());
        // Back on the home reports a close with errorCode 0 and finishes the screen.
        home.onBackPressed();
        assertEquals(1, closes.size());
        assertEquals(0, closes.get(0).errorCode);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theSecondGameActivityHearsBannerAndBackAndOpensTheScreenAgain() throws Exception {
        // The launcher starts NonXignActivity; that started intent builds the second game
        // activity.
        Robolectric.buildActivity(DomAsiaNonXignCodeLauncher.class).setup();
        Activity game = Robolectric.buildActivity(NonXignActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        System.setProperty("service.clientId", "community-type3");
        NXPCommunityActivity home = open(game, clickedUrls::add, closes::add, failures::add);
        ((ViewGroup) place(home, R.id.place1, R.id.banner_list_view)).getChildAt(0).performClick();
        home.onBackPressed();
        assertEquals(List.of("https://community.example.com/notice/patch-notes"), clickedUrls);
        assertEquals(1, closes.size());
        // After back, the same game activity can open the screen again.
        assertNotNull(open(game, clickedUrls::add, closes::add, failures::add));
    }

    @Test
    public void maintenanceOpensTheScreenWithTheServersTextOtherFailuresReachTheListener() throws Exception {
        // Maintenance is not a failure: the screen opens, shows the server's text and hides the
        // home.
        NXPCommunityActivity screen = open("community-maintenance");
        TextView text = screen.findViewById(R.id.community_maintenance_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("The community is under maintenance until 06:00 UTC.", text.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.community_home_view).getVisibility());
        assertTrue(failures.isEmpty());

        // The default community is closed in Russia: sub code 14, no screen.
        app.getSharedPreferences(NXToyCommonPreferenceController.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(NXToyCommonPreferenceController.KEY_COUNTRY, "RU").commit();
        assertNull(open("MTAwMDAwMDAx"));
        assertEquals(1, failures.size());
        NXToyResult failure = failures.get(0);
        // The failure code, text, empty detail and tag 3 all reach the Java failure listener.
        assertEquals(4014, failure.errorCode);
        assertEquals("The community is not open in your country.", failure.errorText);
        assertEquals("", failure.errorDetail);
        assertEquals(3, failure.requestTag);
        // No screen is started for a failure.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rotationRelaysTheHomeAndKeepsTheListeners() throws Exception {
        RuntimeEnvironment.setQualifiers("port");
        NXPCommunityActivity home = open("community-type2");
        assertEquals(R.id.place1, params(home, R.id.place2).topToBottom);

        RuntimeEnvironment.setQualifiers("land");
        // The configuration change keeps the same activity instance and lays the home out again.
        screen.configurationChange(app.getResources().getConfiguration());
        assertSame(home, screen.get());
        assertEquals(R.id.place1, params(home, R.id.place2).leftToRight);
        ViewGroup list = (ViewGroup) place(home, R.id.place2, R.id.banner_list_view);
        // The second list item takes the landscape ratio.
        assertEquals("820:218", ((ConstraintLayout.LayoutParams) list.getChildAt(1).getLayoutParams()).dimensionRatio);

        list.getChildAt(1).performClick();
        // The listeners still work after rotation.
        assertEquals(List.of("https://community.example.com/guide/beginner"), clickedUrls);

        // A later one-place home lets place1 fill the view.
        NXToyGetCommunityResult onePlace = new NXToyGetCommunityResult();
        onePlace.communityHome = new NXToyCommunityHome();
        onePlace.communityHome.communityHomeType = 1;
        ((NXPCommunityHomeView) home.findViewById(R.id.community_home_view)).setCommunityInfo(onePlace);
        // A type 1 home gives place1 the full width.
        assertEquals(ConstraintLayout.LayoutParams.MATCH_PARENT, params(home, R.id.place1).width);
        // The close button reports a close just as back does.
        home.findViewById(R.id.community_close_button).performClick();
        assertEquals(1, closes.size());
        assertTrue(home.isFinishing());
    }

    @Test
    public void nativeListenersHearTheBannerLinkTheCloseAndAFailure() throws Exception {
        // Native listeners with handles 31, 32 and 33.
        NXPCommunityActivity home = open("community-type3", new NXPBannerClickListenerJNISupport(31),
                new NPCloseListenerJNISupport(32), new NXPListenerJNISupport(33));
        ((ViewGroup) place(home, R.id.place1, R.id.banner_list_view)).getChildAt(0).performClick();
        home.onBackPressed();
        // An unknown client id fails, and the failure reaches only the native OnResult.
        assertNull(open("community-unknown", new NXPBannerClickListenerJNISupport(31),
                new NPCloseListenerJNISupport(32), new NXPListenerJNISupport(33)));
        // Exactly three native calls, in order: the banner click, the close, and the failure with
        // 4001 and tag 3.
        assertEquals(3, nativeCalls.size());
        assertEquals("NXPBannerClickListenerJNISupport.OnClickBanner(31, https://community.example.com/notice/patch-notes)",
                nativeCalls.get(0));
        assertTrue(nativeCalls.get(1), nativeCalls.get(1).startsWith("NPCloseListenerJNISupport.OnClose(32, {\"errorCode\":0"));
        assertTrue(nativeCalls.get(2), nativeCalls.get(2).matches(
                "NXPListenerJNISupport\\.OnResult\\(33, \\{\"errorCode\":4001,.*\"requestTag\":3\\}\\)"));
    }
}
