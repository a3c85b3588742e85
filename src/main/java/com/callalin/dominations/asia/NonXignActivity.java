package com.callalin.dominations.asia;

import android.content.Intent;
import android.os.Bundle;

import com.prime31.UnityPlayerNativeActivity;

import kr.co.callalin.npaccount.NPAccount;

/**
 * Game activity without deep link handling; it reports its creation and passes activity and
 * permission results through to NPAccount.
 */
public class NonXignActivity extends UnityPlayerNativeActivity
{
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // Life Cycle에 따른 앱 상태 전달
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        NPAccount.getInstance(this).onActivityCreated(this, bundle);
    }
}
