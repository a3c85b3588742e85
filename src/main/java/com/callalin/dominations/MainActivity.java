/*
 * Unity game activity that passes a deep link string from its intent to the Unity GameObject
 * DeepLinkHandler by calling its onDeeplink method. It does this at creation and again when a new
 * intent reaches the running activity.
 */
package com.callalin.dominations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends UnityPlayerNativeActivity
{
	
	/**
	 * Extra key shared with DomNonXignCodeLauncher, which fills it with the launching URI.
	 */
	public static final String bhgDeepLinkIntent = "bhgDeepLink";
	protected static final String gameObject = "DeepLinkHandler";
	protected static final String deepLinkMethod = "onDeeplink";

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("DEEP_LINK", "onCreate: Starting UnityPlayerActivity");
        handleDeepLink(getIntent());
    }

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        Log.d("MAIN_ACTIVITY", "onNewIntent: " + intent);
        handleDeepLink(intent);
    }

	/**
	 * Protected and overridable: subclasses can change where the link is read from, and the calls
	 * in onCreate and onNewIntent then reach their version.
	 */
	protected void handleDeepLink(Intent intent)
	{
		String deepLink = intent.getStringExtra(bhgDeepLinkIntent);
		Log.d("MAIN_ACTIVITY", "handleDeepLink: " + deepLink);
        if(deepLink != null) {

            Log.d("MAIN_ACTIVITY", "Calling unity method");
		    UnityPlayer.UnitySendMessage(gameObject, deepLinkMethod, deepLink);
        }
	}
}
