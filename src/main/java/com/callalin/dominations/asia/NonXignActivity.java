package com.callalin.dominations.asia;

import android.content.Intent;

import com.prime31.UnityPlayerNativeActivity;

import kr.co.callalin.npaccount.NPAccount;

/**
 * Game activity without deep link handling; it only passes activity and permission results through
 * to NPAccount.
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

}
