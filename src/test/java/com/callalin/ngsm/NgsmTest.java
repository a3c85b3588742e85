/*
 * Exercises the Ngsm singleton under Robolectric. freshProcess puts a new instance in place before
 * each test. initWith then builds an activity, calls ngsmInit with a callback that appends to
 * results, and drains the main looper so that anything Ngsm posted has run. The tests check that
 * init runs only once and wraps the window callback, that ngsmRun rejects bad calls and returns
 * result codes, and the secure-data calls for int, float and double values. They also check how
 * onAbuseDetect chooses between an OnAbuseListener activity and an alert dialog. Results arrive
 * only through the callbacks, so each test reads the shared list in arrival order.
 */
package com.callalin.ngsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;

import com.callalin.stub.ngsm.NgsmStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NgsmTest {
	/**
	 * Collects every NgsmResult passed to the method-reference callbacks, in arrival order. Tests
	 * index into it, so a test that used initWith clears it before counting later results.
	 */
	private final List<NgsmResult> results = new ArrayList<>();
	private Ngsm ngsm;

	/**
	 * Records the touches and focus changes that reach the activity, so a test can prove that the
	 * wrapping window callback still forwards each event.
	 */
	public static class GameActivity extends Activity {
		final List<String> seen = new ArrayList<>();

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			seen.add("touch " + event.getX() + "," + event.getY());
			return super.dispatchTouchEvent(event);
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			seen.add("focus " + hasFocus);
		}
	}

	/**
	 * Implements Ngsm.OnAbuseListener so a test can check that an abuse report is handed to the
	 * activity and no dialog is raised.
	 */
	public static class ListeningActivity extends Activity implements Ngsm.OnAbuseListener {
		final List<String> abuses = new ArrayList<>();

		@Override
		public void onAbuseDetected(int abuseKind, String strAbuseMsg) {
			abuses.add(abuseKind + " " + strAbuseMsg);
		}
	}

	/** The singleton lives as long as the process: each test starts with the one a fresh process has. */
	@Before
	public void freshProcess() throws Exception {
		// Reflection replaces the private static m_Instance with a new Ngsm, so init state left by
		// an earlier test cannot make ngsmInit answer already init; getInst then returns this new
		// object.
		Field instance = Ngsm.class.getDeclaredField("m_Instance");
		instance.setAccessible(true);
		instance.set(null, new Ngsm());
		ngsm = Ngsm.getInst();
	}

	/**
	 * Builds and resumes an activity of the given class, initialises Ngsm with option 1 on it and
	 * idles the main looper, so the init result and the toast are in place when the caller
	 * continues.
	 */
	private <T extends Activity> T initWith(Class<T> activityClass) {
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		ngsm.ngsmInit(activity, 1, results::add);
		idle();
		return activity;
	}

	/**
	 * Runs every task queued on Robolectric's paused main looper; without it, posted callbacks,
	 * toasts and dialogs would not exist yet when the test asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initGetsNativeResultAndWatchesTouches() {
		GameActivity activity = initWith(GameActivity.class);
		assertEquals(1, results.size());
		assertEquals(0, results.get(0).code);
		// A debug native build is expected: the version string contains _dbg, and the init toast
		// quotes that version in full.
		assertTrue(ngsm.getNativeVersion().contains("_dbg"));
		assertEquals("protected by NGSM v" + ngsm.getNativeVersion(), ShadowToast.getTextOfLatestToast());

		Window.Callback callback = activity.getWindow().getCallback();
		assertTrue(callback instanceof Ngsm.NgsmWindowCallback);
		// The two events have different coordinates. After both, lastTouch must still report the
		// DOWN position 12,34, not the UP position 56,78.
		callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		callback.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 56f, 78f, 0));
		assertArrayEquals(new float[] {12f, 34f}, NgsmStandIn.lastTouch(), 0f);
		callback.onWindowFocusChanged(true);
		// Both touches and the focus change reached the activity in order, so the wrapper forwards
		// every event, not only the one it records.
		assertEquals(List.of("touch 12.0,34.0", "touch 56.0,78.0", "focus true"), activity.seen);

		// A second init on the same instance answers with code 0 and already init, and the result
		// is there without an idle.
		ngsm.ngsmInit(activity, 1, results::add);
		assertEquals(2, results.size());
		assertEquals(0, results.get(1).code);
		assertEquals("already init", results.get(1).message);
	}

	@Test
	public void initRejectsMissingActivityOrOption() {
		ngsm.ngsmInit(null, 1, results::add);
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		Window.Callback original = activity.getWindow().getCallback();
		// Option 0 is tried on a separate Ngsm, so the singleton's state comes only from the
		// null-activity call above.
		new Ngsm().ngsmInit(activity, 0, results::add);
		idle();

		assertEquals(2, results.size());
		for (NgsmResult result : results) {
			assertEquals(1, result.code);
			assertEquals("invalid parameters.", result.message);
		}
		// A rejected init leaves the window callback unchanged and shows no toast.
		assertSame(original, activity.getWindow().getCallback());
		assertNull(ShadowToast.getTextOfLatestToast());
		// still one-shot: the failed init is not tried again
		ngsm.ngsmInit(activity, 1, results::add);
		assertEquals("already init", results.get(2).message);
	}

	@Test
	public void runAnswersTheNativeCode() throws Exception {
		initWith(GameActivity.class);
		results.clear();
		// A real temporary file with some bytes gives the first run a readable certificate path;
		// the second run appends .missing to point at a file that does not exist.
		File cert = File.createTempFile("ngsm", ".cert");
		cert.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(cert)) {
			out.write("certificate".getBytes());
		}

		ngsm.ngsmRun(cert.getPath(), "password", results::add);
		ngsm.ngsmRun(cert.getPath() + ".missing", "password", results::add);

		assertEquals(2, results.size());
		assertEquals(0, results.get(0).code);
		// The missing file gives a code other than 0 (success), 1 (invalid parameters, as in
		// runGuards) and 2 (init not finished), so it comes from neither guard.
		assertNotEquals(0, results.get(1).code);
		assertNotEquals(1, results.get(1).code);
		assertNotEquals(2, results.get(1).code);
	}

	@Test
	public void runGuards() {
		// Before any init, ngsmRun answers code 2 even when both arguments are non-empty.
		ngsm.ngsmRun("cert", "password", results::add);
		assertEquals(2, results.get(0).code);
		assertEquals("init is not finish", results.get(0).message);

		initWith(GameActivity.class);
		results.clear();
		// After init, an empty certificate path, an empty password and two nulls are each rejected
		// with code 1, one result per call.
		ngsm.ngsmRun("", "password", results::add);
		ngsm.ngsmRun("cert", "", results::add);
		ngsm.ngsmRun(null, null, results::add);
		assertEquals(3, results.size());
		for (NgsmResult result : results) {
			assertEquals(1, result.code);
			assertEquals("invalid parameters.", result.message);
		}
	}

	@Test
	public void secureDataOfEachKind() {
		// The test pairs the handles from kinds 0, 1 and 2 with the int, float and double calls
		// respectively. The first handle must be non-zero and differ from the second.
		long count = ngsm.ngsmNativeCreateSecuData(0);
		long speed = ngsm.ngsmNativeCreateSecuData(1);
		long gold = ngsm.ngsmNativeCreateSecuData(2);
		assertNotEquals(0, count);
		assertNotEquals(count, speed);

		assertTrue(ngsm.ngsmNativeSetSecuData(count, 40));
		assertTrue(ngsm.ngsmNativeAddSecuData(count, 5));
		assertTrue(ngsm.ngsmNativeSubSecuData(count, 3));
		// 40 + 5 - 3 = 42, so each of the three calls changed the stored value as well as
		// returning true.
		assertEquals(42, ngsm.ngsmNativeGetSecuData(count));

		assertTrue(ngsm.ngsmNativeSetSecuDataFloat(speed, 1.5f));
		assertTrue(ngsm.ngsmNativeAddSecuDataFloat(speed, 2f));
		assertTrue(ngsm.ngsmNativeSubSecuDataFloat(speed, 0.25f));
		// 1.5 + 2 - 0.25 = 3.25 is exact in binary floating point, so the comparison allows no
		// delta.
		assertEquals(3.25f, ngsm.ngsmNativeGetSecuDataFloat(speed), 0f);

		assertTrue(ngsm.ngsmNativeSetSecuDataDouble(gold, 100.5));
		assertTrue(ngsm.ngsmNativeAddSecuDataDouble(gold, 0.25));
		assertTrue(ngsm.ngsmNativeSubSecuDataDouble(gold, 50));
		// 100.5 + 0.25 - 50 = 50.75, also exact, hence the zero delta.
		assertEquals(50.75, ngsm.ngsmNativeGetSecuDataDouble(gold), 0);

		// Releasing one handle makes later calls on it return false but keeps the other values.
		// Releasing all of them makes calls on every handle fail, and reads then give 0.
		ngsm.ngsmNativeReleaseSecuData(count);
		assertFalse(ngsm.ngsmNativeAddSecuData(count, 1));
		assertEquals(50.75, ngsm.ngsmNativeGetSecuDataDouble(gold), 0);
		ngsm.ngsmNativeReleaseSecuDataAll();
		assertFalse(ngsm.ngsmNativeSetSecuDataFloat(speed, 1f));
		assertEquals(0, ngsm.ngsmNativeGetSecuDataDouble(gold), 0);
	}

	@Test
	public void abuseGoesToTheActivityThatListens() {
		ListeningActivity activity = initWith(ListeningActivity.class);
		// The listener receives the kind and the message joined by a space. With a listening
		// activity, no dialog appears and no activity is started, even though the third argument
		// is true.
		ngsm.onAbuseDetect(3, "speed hack", true);
		idle();

		assertEquals(List.of("3 speed hack"), activity.abuses);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void abuseDialogOkSendsHomeOnlyOnExit() throws Exception {
		GameActivity activity = initWith(GameActivity.class);
		// With kind 1, an empty message and false, the dialog text is SecurityEvent, and pressing
		// OK starts nothing.
		ngsm.onAbuseDetect(1, "", false);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SecurityEvent", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With true, the dialog shows the given message, and a later call made before OK neither
		// replaces it nor stops OK from exiting.
		ngsm.onAbuseDetect(2, "memory edit", true);
		ngsm.onAbuseDetect(1, "", false); // before OK: no second dialog, and OK still exits
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("memory edit", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent home = shadowOf(activity).getNextStartedActivity();
		// OK sends an ACTION_MAIN intent with CATEGORY_HOME and then kills the process.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The kill is not in place right after the click, so the loop polls wasKilled every 100
		// ms, up to 50 times (about 5 seconds), before the final assertion.
		for (int waited = 0; !ShadowProcess.wasKilled(android.os.Process.myPid()) && waited < 50; waited++)
			Thread.sleep(100);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void versions() {
		// The Java-side version is fixed at 4.3.0, and the native version must begin with the same
		// string.
		assertEquals("4.3.0", ngsm.getVersion());
		assertTrue(ngsm.getNativeVersion().startsWith("4.3.0"));
	}
}
