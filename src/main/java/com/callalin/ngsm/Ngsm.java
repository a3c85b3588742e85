/*
 * Java side of the native ngsm security module: a process-wide singleton loads the library, starts
 * the native engine against an activity and receives its callbacks. Calls must follow the order
 * ngsmInit, then onInitComplete, then ngsmRun; init and run outcomes reach the listeners as
 * NgsmResult codes. Abuse reports become either a call into the activity or an uncancellable
 * dialog that can end the process. Touches reach the native side by wrapping the activity window's
 * callback.
 */
package com.callalin.ngsm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class Ngsm {
	/**
	 * Version of this Java wrapper; getNativeVersion reports the library's own version separately.
	 */
	static final String VERSION = "4.3.0";
	private ReentrantLock m_Lock = new ReentrantLock();
	/**
	 * Created eagerly, so the native library is loaded as soon as the class is initialised, before
	 * any method runs.
	 */
	private static Ngsm m_Instance = new Ngsm();
	private Activity m_Activity;
	private Context m_Context;

	private OnInitListener m_initListener;
	private OnRunListener m_runListener;

	/**
	 * Set on the first ngsmInit call, even one rejected for invalid parameters, so every later
	 * call answers code 0 "already init".
	 */
	private boolean m_bInit = false;
	/**
	 * Set only by onInitComplete; until then, ngsmRun refuses to run and answers code 2.
	 */
	private boolean m_bInitComplete = false;

	public Ngsm(){
		System.loadLibrary("ngsm");		
	}


	public static Ngsm getInst() {
		return m_Instance;
	}

	public String getVersion() {
		return VERSION;
	}

	public String getNativeVersion() {
		return ngsmNativeVersion();
	}

	public void ngsmInit(Activity activity, int option, OnInitListener initListener) {
		if (m_bInit) {
			if (initListener != null)
				initListener.onInit(new NgsmResult(0, "already init"));
			return;
		}
		m_bInit = true;

		// A null activity or an option of 0 is rejected with code 1. For valid input no listener
		// call happens here; the init result arrives later through onInitComplete.
		if (activity != null && option != 0) {
			m_Activity = activity;
			m_Context = m_Activity.getBaseContext();
			m_initListener = initListener;

			//			     디버그 파일 사용시 NGSM 동작 유무를 알기 위함
			//			     만약 NGSM 보안 모듈을 적용 하였으나 아래의 토스트메시지가 나오질 않는다면
			//			     보안 모듈이 올바르게 적용 되지 않았을 가능성이 존재
			final String nativeVersion = ngsmNativeVersion();
			if(nativeVersion.contains("_dbg")) {
				// A Toast needs a thread with a Looper, so it is posted to the UI thread in case
				// ngsmInit is called from elsewhere.
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(m_Context, "protected by NGSM v" + nativeVersion, Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			// The singleton, not a new object, is handed to native code, so native code holds the
			// same object whose activity and listener were stored above.
			ngsmNativeInit(m_Activity, m_Context, m_Instance, option);

			// callback override
			Window win = m_Activity.getWindow();
			// The original callback is wrapped, not replaced, so the window keeps its behaviour
			// while touches are copied to the native side.
			Window.Callback orgCallback = win.getCallback();
			win.setCallback(new NgsmWindowCallback(orgCallback));

		} else {
			if (initListener != null)
				initListener.onInit(new NgsmResult(1, "invalid parameters."));
		}
	}
	
	public void ngsmLoad() {
	}
	
	public void ngsmResume() {
		ngsmNativeResume();
	}

	public void ngsmRun(String certPath, String certPW, OnRunListener runListener) {
		if(m_bInitComplete == false) {
			if (runListener != null)
				runListener.onRun(new NgsmResult(2, "init is not finish"));
			return;
		}

		// Both strings must be non-null and non-empty, otherwise the result is code 1. The
		// listener is stored before the native call so that onRunComplete can report to it.
		if (certPath != null && !certPath.isEmpty()
				&& certPW != null && !certPW.isEmpty()) {

			m_runListener = runListener;
			ngsmNativeRun(certPath, certPW);

		} else {
			if (runListener != null)
				runListener.onRun(new NgsmResult(1, "invalid parameters."));
		}
	}

	
	public void ngsmPause() {
		ngsmNativePause();
	}


	/**
	 * An activity implementing OnAbuseListener gets the report instead of the dialog, and bExit is
	 * then ignored. If the reflective call fails for any reason, including an exception thrown by
	 * the activity, the default dialog is shown.
	 */
	public void onAbuseDetect(int abuseKind, String strAbuseMsg, boolean bExit) {
		if (m_Activity instanceof OnAbuseListener) {

			if (ShowMsgBoxFromGame(abuseKind, strAbuseMsg, "onAbuseDetected"))
				return;
		}

		ShowMsgBox(strAbuseMsg, bExit);
	}

	/**
	 * The flag is set whatever subCode is, so ngsmRun is allowed after any completion; subCode is
	 * passed through unchanged as the result code.
	 */
	public void onInitComplete(int subCode) {
		m_bInitComplete = true;

		if (m_initListener != null)
			m_initListener.onInit(new NgsmResult(subCode, "ngsm initialize fail."));
	}

	public void onRunComplete(int subCode) {
		if (m_runListener != null)
			m_runListener.onRun(new NgsmResult(subCode, "ngsm running fail."));
	}

	/**
	 * A value returned here is the hsdata handle that the other SecuData calls below take.
	 */
	public native long ngsmNativeCreateSecuData(int vartype);
	public native void ngsmNativeReleaseSecuData(long hsdata);
	public native void ngsmNativeReleaseSecuDataAll();
	public native boolean ngsmNativeSetSecuDataFloat(long hsdata, float data);
	public native boolean ngsmNativeSetSecuDataDouble(long hsdata, double data);
	public native boolean ngsmNativeSetSecuData(long hsdata, long data);
	public native float ngsmNativeGetSecuDataFloat(long hsdata);
	public native double ngsmNativeGetSecuDataDouble(long hsdata);
	public native long ngsmNativeGetSecuData(long hsdata);
	public native boolean ngsmNativeAddSecuDataFloat(long hsdata, float adddata);
	public native boolean ngsmNativeAddSecuDataDouble(long hsdata, double adddata);
	public native boolean ngsmNativeAddSecuData(long hsdata, long adddata);
	public native boolean ngsmNativeSubSecuDataFloat(long hsdata, float subdata);
	public native boolean ngsmNativeSubSecuDataDouble(long hsdata, double subdata);
	public native boolean ngsmNativeSubSecuData(long hsdata, long subdata);
	
	private native void ngsmNativeInit(Activity activity, Context context, Ngsm ngsm, int option);
	private native void ngsmNativeResume();

	private native void ngsmNativeRun(String certPath, String certPW);

	private native void ngsmNativePause();
	private native void ngsmNativeSetTouchPosition(float x, float y);	
	private native String ngsmNativeVersion();

	/**
	 * Looks up a public method of the activity's class by name with parameters (int, String), so
	 * callbackFuncName must match OnAbuseListener's method. Returns true only if the invocation
	 * completes.
	 */
	private boolean ShowMsgBoxFromGame(int securityMaintype, String strAbuseMsg, String callbackFuncName) {
		try {
			final Class<?>[] ptypes = { int.class, String.class };
			Class<?> game_class = m_Activity.getClass();
			Method dispatchMsgBox = game_class.getMethod(callbackFuncName, ptypes);
			dispatchMsgBox.invoke(m_Activity, securityMaintype, strAbuseMsg);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void ShowMsgBox(final String strAbuseMsg, final boolean bExit) {
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(m_Activity);
				// An empty message is shown as "SecurityEvent"; the dialog cannot be cancelled, so
				// only OK dismisses it.
				alert.setMessage(strAbuseMsg.length() == 0 ? "SecurityEvent" : strAbuseMsg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (bExit)
							finishGame();
						try {
							// Runs on the UI thread, the same thread that took the lock with
							// tryLock, as ReentrantLock requires for unlock. Otherwise the
							// IllegalMonitorStateException is caught and printed.
							m_Lock.unlock();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// The lock is taken just before showing and released in the OK handler. It is
				// reentrant, so a dialog already held on this thread is checked for first.
				if (m_Lock.isLocked() || m_Lock.tryLock() == false) {
					return;}
				alert.show();
			}
		});
	}

	/**
	 * Sends the user to the home screen, then kills the process from a separate thread after 300
	 * ms, so the UI thread is not blocked while the home launch proceeds.
	 */
	private void finishGame() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Activity.startActivity(homeIntent);

		new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();
	}

	public interface OnInitListener {
		public void onInit(NgsmResult oResult);
	}

	public interface OnRunListener {
		public void onRun(NgsmResult oResult);
	}

	/**
	 * An activity implementing this receives abuse reports through reflection by the method name
	 * "onAbuseDetected", not through a direct interface call.
	 */
	public interface OnAbuseListener {

		public void onAbuseDetected(int abuseKind, String strAbuseMsg);
	}

	/**
	 * Inner, non-static class so it can reach the enclosing Ngsm's native touch method; every
	 * other callback is forwarded unchanged to the wrapped one.
	 */
	public class NgsmWindowCallback implements Window.Callback {

		private Window.Callback localCallback;

		public NgsmWindowCallback(Window.Callback callback) {
			localCallback = callback;
		}

		public boolean dispatchKeyEvent(KeyEvent event) {
			return localCallback.dispatchKeyEvent(event);
		}

		public boolean dispatchKeyShortcutEvent(KeyEvent event) {
			return localCallback.dispatchKeyShortcutEvent(event);
		}

		public boolean dispatchTouchEvent(MotionEvent event) {
			// Only ACTION_DOWN positions are reported, in the event's coordinates as the window
			// received them; moves and releases pass straight through.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				ngsmNativeSetTouchPosition(event.getX(), event.getY());
			}
			return localCallback.dispatchTouchEvent(event);
		}

		public boolean dispatchTrackballEvent(MotionEvent event) {
			return localCallback.dispatchTrackballEvent(event);
		}

		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			return localCallback.dispatchGenericMotionEvent(event);
		}

		public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
			return localCallback.dispatchPopulateAccessibilityEvent(event);
		}

		public View onCreatePanelView(int featureId) {
			return localCallback.onCreatePanelView(featureId);
		}

		public boolean onCreatePanelMenu(int featureId, Menu menu) {
			return localCallback.onCreatePanelMenu(featureId, menu);
		}

		public boolean onPreparePanel(int featureId, View view, Menu menu) {
			return localCallback.onPreparePanel(featureId, view, menu);
		}

		public boolean onMenuOpened(int featureId, Menu menu) {
			return localCallback.onMenuOpened(featureId, menu);
		}

		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			return localCallback.onMenuItemSelected(featureId, item);
		}

		public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
			localCallback.onWindowAttributesChanged(attrs);
		}

		public void onContentChanged() {
			localCallback.onContentChanged();
		}

		public void onWindowFocusChanged(boolean hasFocus) {

			localCallback.onWindowFocusChanged(hasFocus);
		}

		public void onAttachedToWindow() {
			localCallback.onAttachedToWindow();
		}

		public void onDetachedFromWindow() {
			localCallback.onDetachedFromWindow();
		}

		public void onPanelClosed(int featureId, Menu menu) {
			localCallback.onPanelClosed(featureId, menu);
		}

		public boolean onSearchRequested() {
			return localCallback.onSearchRequested();
		}

		/**
		 * Methods marked NewApi call platform methods added in later API levels; older platforms
		 * never invoke them on the callback.
		 */
		@SuppressLint("NewApi")
		public boolean onSearchRequested(SearchEvent searchEvent) {
			return localCallback.onSearchRequested(searchEvent);
		}

		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
			return localCallback.onWindowStartingActionMode(callback);
		}

		@SuppressLint("NewApi")
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
			return localCallback.onWindowStartingActionMode(callback, type);
		}

		public void onActionModeStarted(ActionMode mode) {
			localCallback.onActionModeStarted(mode);
		}

		public void onActionModeFinished(ActionMode mode) {
			localCallback.onActionModeFinished(mode);
		}

		@SuppressLint("NewApi")
		public void onPointerCaptureChanged(boolean hasCapture) {
			localCallback.onPointerCaptureChanged(hasCapture);
		}

		@SuppressLint("NewApi")
		public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
			localCallback.onProvideKeyboardShortcuts(data, menu, deviceId);
		}
	}

}
