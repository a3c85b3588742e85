/*
 * On any broadcast it receives, recursively deletes the app's external cache directory. trimCache
 * guards against a missing directory, and deleteDir walks the tree depth first.
 */
package com.callalin.dominations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			Log.d("UpdateReceiver", "On app update received");
			trimCache(context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void trimCache(Context context)
	{
	    // Any exception is swallowed here, so a failed deletion leaves no trace beyond the logs
	    // already written.
	    try 
	    {
	        File dir = context.getExternalCacheDir();
	        Log.d("UpdateReceiver", "deleting dir: " + dir);
	        if (dir != null && dir.isDirectory()) 
	        {
	            deleteDir(dir);
	        }
	    } 
	    catch (Exception e) 
	    {
	    }
	}

	public static boolean deleteDir(File dir) 
	{
	    if (dir != null && dir.isDirectory()) 
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	            // Children are removed before their parent because File.delete fails on a
	            // non-empty directory. The first failure stops the walk and returns false, leaving
	            // the remaining entries in place.
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) 
	            {
	                return false;
	            }
	            Log.d("UpdateReceiver", "deleting file: " + children[i]);
	        }
	    }

	    // Also reached for plain files, which skip the loop; for the cache directory itself, this
	    // deletes the directory after emptying it.
	    return dir.delete();
	}
}
