/*
 * Opens the ad wall on a fresh Robolectric activity and drives it through its views and dialogs.
 * show does not fill itemList during the call, so await sleeps in 10 ms steps and idles the main
 * looper until a condition holds. Views are found by the numeric ids and tags the wall gives them.
 * cell searches the list rows for the view tagged with an item index, and texts collects every
 * TextView text under a view. The tests cover the column count per screen qualifier, clicks and
 * long clicks on items, back and close buttons, and a layout supplied by the host.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ad wall as the game opens it: AdListView.inflate(activity, fullScreen), then show(activity). */
@RunWith(RobolectricTestRunner.class)
public class AdListViewTest {
    /**
     * Reassigned by startActivity; the qualifier test calls it again after each setQualifiers so
     * that the new configuration applies.
     */
    private Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdListView open(boolean fullScreen) {
        return shown(AdListView.inflate(activity, fullScreen));
    }

    private AdListView shown(AdListView wall) {
        wall.show(activity);
        // Returns only once itemList is set, so callers can look up cells right away.
        await(() -> wall.itemList != null);
        return wall;
    }

    static void await(BooleanSupplier done) {
        // Allows up to 300 rounds of 10 ms, about 3 seconds; the final assertion fails the test if
        // the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each sleep lets results posted to the main thread run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list cell showing item index (cells are tagged with it). */
    private static View cell(AdListView wall, int index) {
        // The view with id 9 is a ListView (cast as one in the qualifier test). Each row is a
        // ViewGroup with one cell per column, so a cell is found by its tag inside a row.
        ViewGroup list = (ViewGroup) wall.findViewById(9);
        for (int row = 0; row < list.getChildCount(); row++) {
            View found = list.getChildAt(row).findViewWithTag(index);
            if (found != null) return found;
        }
        throw new AssertionError("no cell " + index);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks the tree depth-first, so texts appear in child order, as they do on screen.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static AlertDialog latestDialog() {
        // Idles first, so that a dialog shown from a posted task exists.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void wallShowsTheServerRowsInColumnsByOrientationAndScreen() {
        String[] qualifiers = { "port", "land", "xlarge-port", "xlarge-land" };
        // Expected columns for each qualifier: portrait 1, landscape 2, xlarge portrait 2, xlarge
        // landscape 3.
        int[] columns = { 1, 2, 2, 3 };
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            startActivity();
            // Even indices, the portrait ones, open full screen; id 101 must exist exactly in that
            // case.
            AdListView wall = open(i % 2 == 0);
            ListView list = (ListView) wall.findViewById(9);
            // Five items in c columns make ceil(5/c) rows, computed as (5 + c - 1) / c: 5, 3, 3
            // and 2 here. Header and footer rows are left out of the count.
            assertEquals(qualifiers[i], (5 + columns[i] - 1) / columns[i], list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
            // The parent of cell 0 is its row, so the row's child count is the column count.
            assertEquals(qualifiers[i], columns[i], ((ViewGroup) cell(wall, 0).getParent()).getChildCount());
            List<String> shown = texts(list);
            assertTrue(shown.toString(), shown.contains("Harbor Tycoon"));
            assertTrue(shown.contains("Run the busiest port on the coast"));
            assertTrue(shown.contains("Install +300 Gems"));
            assertTrue(shown.contains("Word Garden"));
            assertEquals(i % 2 == 0, wall.findViewById(101) != null);
        }
    }

    @Test
    public void itemClickOpensDetailOrErrorAndAsksWhenInstalled() {
        RuntimeEnvironment.setQualifiers("xlarge-land");
        startActivity();
        AdListView wall = open(false);
        // With five items in three columns, the second row has a sixth cell tagged 5. Clicking it
        // shows neither a toast nor a detail view.
        cell(wall, 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(AdListView.getCurrentDetailView(activity));

        cell(wall, 0).performClick();
        // Item 0 opens a detail view with the item description only after loading, hence the
        // await.
        await(() -> AdListView.getCurrentDetailView(activity) != null);
        assertTrue(texts(AdListView.getCurrentDetailView(activity)).contains("Install Harbor Tycoon and open it once to earn 300 Gems."));
        AdListView.removeCurrentDetailView(activity);

        cell(wall, 2).performClick();
        // Item 2 answers with a toast and no detail view.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This campaign has ended.", ShadowToast.getTextOfLatestToast());
        assertNull(AdListView.getCurrentDetailView(activity));

        // Marks app 5005 as joined and installs its package, so clicking item 4 first asks with
        // the already-installed dialog; OK then opens the detail view.
        activity.getSharedPreferences("__tnk_ad__", 0).edit().putString("0__tnk_payed_app_5005", "tr_5005").commit();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.staratlas";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        cell(wall, 4).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(ErrorMessages.getInstance().alreadyInstalledMessage, shadowOf(dialog).getMessage().toString());
        assertNull(AdListView.getCurrentDetailView(activity));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> AdListView.getCurrentDetailView(activity) != null);
    }

    @Test
    public void longClicksOpenTheItemMenuAndTheTitleMenuWithTheInfoView() {
        AdListView wall = open(false);
        // A true return means the long click was handled, and the dialog it raises names the item.
        assertTrue(cell(wall, 1).performLongClick());
        assertEquals("What would you like to do with Word Garden?", shadowOf(latestDialog()).getMessage().toString());

        // Id 1 is the title view. Pressing OK in its long-click menu adds a version view with id 2
        // to the activity.
        assertTrue(wall.findViewById(1).performLongClick());
        AlertDialog menu = latestDialog();
        assertEquals(ErrorMessages.getInstance().titleMenuMessage, shadowOf(menu).getMessage().toString());
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView version = (TextView) activity.findViewById(2);
        assertNotNull(version);
        assertTrue(version.getText().toString(), version.getText().toString().startsWith("Version 6.23"));
    }

    private void pressBack() {
        // Sends both halves of a back press, then idles so the wall's handling has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesTheDetailFirstAndButtonsCloseTheWall() {
        AdListView wall = open(true);
        cell(wall, 0).performClick();
        await(() -> AdListView.getCurrentDetailView(activity) != null);
        // The first back press removes only the detail view and the second removes the wall, while
        // the activity stays open.
        pressBack();
        assertNull(AdListView.getCurrentDetailView(activity));
        assertNotNull(AdListView.getCurrentView(activity));
        pressBack();
        assertNull(AdListView.getCurrentView(activity));
        assertTrue(!activity.isFinishing());

        // Each of the three ids closes a full-screen wall, and id 8 is visible in full screen.
        // None of these closes sends a broadcast.
        for (int button : new int[] { 8, 0xAD0001, 0xAD0002 }) {
            wall = open(true);
            assertEquals(View.VISIBLE, wall.findViewById(8).getVisibility());
            wall.findViewById(button).performClick();
            assertNull(AdListView.getCurrentView(activity));
        }
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());

        open(false);
        // Closing a non-full-screen wall with removeCurrentView broadcasts
        // TnkBaseView.CLOSE_ACTION, the first broadcast in this test.
        AdListView.removeCurrentView(activity);
        assertNull(AdListView.getCurrentView(activity));
        Intent closed = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(TnkBaseView.CLOSE_ACTION, closed.getAction());
    }

    @Test
    public void hostLayoutUsesTheHostIdsAndNullFallsBack() {
        // A TnkLayout that points at the host's resources, so the wall must use the host ids and
        // the default id 9 is absent.
        TnkLayout layout = new TnkLayout();
        layout.adwall.layout = R.layout.tnk_adwall_host;
        layout.adwall.idList = R.id.tnk_adwall_list;
        layout.adwall.idTitle = R.id.tnk_adwall_title;
        layout.adwall.idClose = R.id.tnk_adwall_close;
        AdListView wall = shown(AdListView.inflate(activity, layout));
        assertNull(wall.findViewById(9));
        assertEquals(ErrorMessages.getInstance().adwallTitle, ((TextView) wall.findViewById(R.id.tnk_adwall_title)).getText().toString());
        assertTrue(texts(wall.findViewById(R.id.tnk_adwall_list)).contains("Harbor Tycoon"));
        wall.findViewById(R.id.tnk_adwall_close).performClick();
        assertNull(AdListView.getCurrentView(activity));

        // A null layout falls back to the default views, with ids 1 and 9.
        wall = shown(AdListView.inflate(activity, (TnkLayout) null));
        assertEquals(ErrorMessages.getInstance().adwallTitle, ((TextView) wall.findViewById(1)).getText().toString());
        assertTrue(texts(wall.findViewById(9)).contains("Harbor Tycoon"));
    }
}
