/*
 * Asia variant of the game activity that forwards activity results, permission results, creation
 * and new intents to the NPAccount singleton. It reads deep links from the intent's data URI
 * instead of the bhgDeepLink extra.
 */
package com.callalin.dominations.asia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import kr.co.callalin.npaccount.NPAccount;

public class MainActivity extends com.callalin.dominations.MainActivity
{
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        // super is not called, so permission results reach only NPAccount.
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // Life Cycle에 따른 앱 상태 전달
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Runs after super.onCreate, which has already delivered any deep link through the
        // overriding handleDeepLink below.
        NPAccount.getInstance(this).onActivityCreated(this, bundle);
    }

    protected void onNewIntent(Intent intent) {
        // super.onNewIntent already passes the intent through the overriding handleDeepLink.
        super.onNewIntent(intent);
        NPAccount.getInstance(this).onNewIntent(intent);
    }

    protected void handleDeepLink(Intent intent)
    {
        // The link comes from the intent's own URI rather than from an extra that a launcher would
        // have to set.
        String deepLink = intent.getDataString();
        Log.d("MAIN_ACTIVITY", "handleDeepLink: " + deepLink);
        if(deepLink != null) {

            Log.d("MAIN_ACTIVITY", "Calling unity method");
            UnityPlayer.UnitySendMessage(gameObject, deepLinkMethod, deepLink);
        }
    }
}
