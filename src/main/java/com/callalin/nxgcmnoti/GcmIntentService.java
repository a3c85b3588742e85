/*
 * Turns incoming push payloads and local push bundles into Android status-bar notifications, or
 * hands them to the Unity side when the app is in front. A payload Bundle is parsed into an
 * NXNotification, which takes message, subject, group type, sender and JSON meta from the bundle,
 * and icon and color from manifest meta-data. onHandleIntent and onLocalPush decide whether to
 * show it, using a screen and process foreground check. sendNotification builds the notification,
 * ensures a channel on API 26 and up, posts it under a rising static id, and then keeps a group
 * summary in step with the number of active notifications. Manifest meta-data lookups share one
 * helper, and each falls back to a default when its key is missing.
 */
package com.callalin.nxgcmnoti;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are static so onLocalPush can run without an instance; only onHandleIntent uses the
 * stored context.
 */
public class GcmIntentService
{
	static final String Version = "1.2.2";
	
	/**
	 * Keys read from the push Bundle; force and openStore are looked up inside the parsed meta
	 * JSON, not in the Bundle itself.
	 */
	static final String KEY_TYPE = "msgType";
	static final String KEY_SENDER = "senderNPSN";
	static final String KEY_SUBJECT = "subject";
	static final String KEY_MESSAGE = "message";
	static final String KEY_META = "meta";
	static final String KEY_FORCE = "force";		// 강제푸시 전용 플래그. meta 변수 최상단에 달아서 올 수 있다.
	static final String KEY_OPEN_STORE = "openStore";
	/**
	 * Keys looked up in the application's manifest meta-data Bundle, each with its own fallback
	 * when absent.
	 */
	static final String KEY_NOTI_ICON = "com.callalin.nxgcmnoti.icon";
	static final String KEY_NOTI_COLOR = "com.callalin.nxgcmnoti.color";
	static final String KEY_NOTI_GROUP = "com.callalin.nxgcmnoti.group";
	static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";
	static final String KEY_STORE_URL = "com.callalin.nxgcmnoti.store.url";
	
	private static final int AID_APP = 10000;
	private static final int AID_USER = 100000;
	/**
	 * Fixed id reserved for the group summary; per-message ids come from the static
	 * NOTIFICATION_ID, which starts above it and keeps rising within the process: 2, 3, 4 and so
	 * on.
	 */
	private static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;
	private static int NOTIFICATION_ID = 2;		// NOTIFICATION_GROUP_SUMMARY_ID와 겹치면 안됨.
	private Context context;
	
	GcmIntentService(Context aContext)
	{
		context = aContext;
	}
	
	// FirebaseMessagingService 가 있으면, 아무것도 하지 않는다.
	void onHandleIntent(Intent intent)
	{
		{
			// The class check only tests whether the Firebase messaging library is on the
			// classpath; when it is, this GCM path does nothing.
			boolean isFCM = false;
			try {
				Class<?> service = Class.forName("com.google.firebase.messaging.FirebaseMessagingService");
				isFCM = true;
			} catch (ClassNotFoundException e) {
			}

			if (!isFCM) {
				Bundle extras = intent.getExtras();
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				// Only ordinary data messages with a non-empty extras Bundle go further; other GCM
				// message types and empty bundles are dropped.
				String messageType = gcm.getMessageType(intent);
				if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
				{
					NXNotification notification = new NXNotification(context, extras);
					int type = notification.type;
					// A type of 0 (absent or not a String or Integer) passes in any app; a
					// positive type must equal the manifest group, which defaults to 2, so msgType
					// "3" with no group meta-data is ignored.
					if (type > 0 && getNotiGroup(context) != type) {
						// 해당 그룹의 푸시가 아닌 경우 무시.
						return;
					}
					boolean force = notification.isForce;
					// In the foreground the meta JSON goes to Unity's NPAccount object. A normal
					// push shows a notification only when that hand-off throws, while a forced
					// push is shown whether or not it throws, and exactly once.
					if (isRunningForeground(context))
					{
						// 강제 푸시가 아닌 이상, foreground라면 이 과정에서 마무리시킨다.
						try {
							UnityPlayer.UnitySendMessage("NPAccount", "OnRecvNotification", notification.metaString);
						} catch (UnsatisfiedLinkError e) {
							e.printStackTrace();
							// 강제 푸시가 아니라면, 전달 실패 시 여기서 표시.
							if (!force)
								sendNotification(context, notification);
						} catch (Exception e) {
							e.printStackTrace();
							// 강제 푸시가 아니라면, 전달 실패 시 여기서 표시.
							if (!force)
								sendNotification(context, notification);
						}
						if (force)
							sendNotification(context, notification);
					}
					else
					{
						// background라면, 푸시메시지 전송
						sendNotification(context, notification);
					}
				}
			}
		}
	}
	
	/**
	 * Local pushes are shown only when the app is not in front; unlike the GCM path there is no
	 * group check and no Unity hand-off.
	 */
	public static void onLocalPush(Context aContext, Bundle extras) {
		if (isRunningForeground(aContext)) {
			return;
		}
		NXNotification notification = new NXNotification(aContext, extras);
		sendNotification(aContext, notification);
	}
	
	/**
	 * Parsed form of one push: display text as Spanned, icon and color from the manifest, and the
	 * meta JSON both as a raw string for Unity and as a map for the flags.
	 */
	public static class NXNotification {
		public int type = 0;
		public int color = 0;
		public Spanned message = null;
		public Spanned subject = null;
		public boolean isForce = false;
		public String metaString = "";
		public long sender = 0;
		public int iconResource = 0;
		public HashMap<String, Object> metaMap = null;
		public boolean doOpenStore = false;
		
		public NXNotification(Context context, Bundle extras) {
			String message = extras.getString(KEY_MESSAGE);
			// A missing message becomes empty text rather than a null passed to Html.fromHtml.
			this.message = Html.fromHtml(message==null?"":message);
			// metaString may stay null when the bundle has no meta entry; the map below then stays
			// empty.
			metaString = extras.getString(KEY_META);
			// 그룹 type과 sender 읽기 (Java에서 사용)
			Object typeObj = extras.get(KEY_TYPE);
			type = getIntFromMetaObj(typeObj);
			
			// The sender is parsed as a long from the value's string form; an absent sender leaves
			// 0.
			Object senderObj = extras.get(KEY_SENDER);
			// An NPSN is a long: it does not fit the int reader used for the type.
			sender = senderObj == null ? 0 : Long.parseLong(senderObj.toString());
			
			// The map is always created, so the flag lookups below never see null. A malformed
			// JSON string is only logged and leaves the map empty, and a single unreadable key is
			// skipped while the others are kept.
			metaMap = new HashMap<String, Object>();
			if (metaString != null && metaString.length() > 0) {
				try {
					// 메타데이타 셋팅
					JSONObject aMeta = new JSONObject(metaString);
					Iterator<String> metaKeys = aMeta.keys();
					while (metaKeys.hasNext()) {
						String metaKey = metaKeys.next();
						try
						{
							Object aUserMetaObj = aMeta.get(metaKey);
							metaMap.put(metaKey, aUserMetaObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both flags count only when present and true; for example meta {"force":true} sets
			// isForce, while no meta leaves both false.
			Boolean isForce = (Boolean)metaMap.get(KEY_FORCE);
			this.isForce = (isForce != null && isForce);
			Boolean openStore = (Boolean)metaMap.get(KEY_OPEN_STORE);
			this.doOpenStore = (openStore != null && openStore);
			
			// The title comes from the meta subject, read as HTML, when given; otherwise it is the
			// app's label.
			if (metaMap.containsKey(KEY_SUBJECT))
				this.subject = Html.fromHtml((String)metaMap.get(KEY_SUBJECT));
			else
				this.subject = new SpannableString(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			
			// 안드로이드 매니페스트 Meta 읽기
			this.color = getNotiColor(context);
			this.iconResource = getNotiIconResource(context);
		}
		
		/**
		 * Returns the manifest color meta-data as an int; the fixed ARGB fallback is used both
		 * when the key is missing and when there is no meta-data Bundle at all.
		 */
		private int getNotiColor(Context context) {
			Bundle bundle = getApplicationMeta(context);
			if (bundle != null) {
				Object colorMeta = bundle.get(KEY_NOTI_COLOR);
				if (colorMeta != null) {
					return (int)colorMeta;
				}
				Log.w("NXGcmNoti", "Missing " + KEY_NOTI_COLOR + " value in AndroidManifest.xml");
			}
			// 0xFF0AA0D2
			return Color.parseColor("#ff0aa0d2");
		}
		
		/**
		 * Returns the manifest icon resource id, or the application icon id when the key or the
		 * meta-data Bundle is missing.
		 */
		private int getNotiIconResource(Context context) {
			Bundle bundle = getApplicationMeta(context);
			if (bundle != null) {
				Object iconMeta = bundle.get(KEY_NOTI_ICON);
				if (iconMeta != null) {
					return (int)iconMeta;
				}
				Log.w("NXGcmNoti", "Missing " + KEY_NOTI_ICON + " value in AndroidManifest.xml");
			}
			return context.getApplicationInfo().icon;
		}
		
		/**
		 * Accepts only exact String and Integer values: "5" yields 5, Integer 7 yields 7, and null
		 * or any other type yields 0; a non-numeric string makes Integer.parseInt throw.
		 */
		private int getIntFromMetaObj(Object metaTypeObj) {
			// metaType는 String으로 오는지, Integer로 오는지 불분명.
			// 한번 둘로 나눠서 처리
			int type = 0;
			if (metaTypeObj != null){
				if (metaTypeObj.getClass().equals(String.class)) {
					String typeString = (String)metaTypeObj;
					type = Integer.parseInt(typeString);
				} else if (metaTypeObj.getClass().equals(Integer.class)) {
					Integer typeInt = (Integer)metaTypeObj;
					type = typeInt.intValue();
				}
			}
			return type;
		}
	}
	
	/**
	 * Builds and posts one notification. The tap target is the store URI when openStore is set and
	 * the manifest gives one, otherwise the launcher activity; if that class cannot be loaded,
	 * nothing is posted.
	 */
	@SuppressLint("NewApi")
	public static void sendNotification(Context context, NXNotification notification)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes a fresh id on each call; the first call posts id 2, the next 3, and so on.
		int notificationId = NOTIFICATION_ID++;
		
		android.content.Intent intent = null;
		try
		{
			if (notification.doOpenStore) {
				Uri storeURL = getStoreUri(context);
				if (storeURL != null) {
					intent = new android.content.Intent(Intent.ACTION_VIEW, storeURL);
				} else {
					intent = new android.content.Intent(context, Class.forName(getMainActivity(context)));
				}
			} else {
				intent = new android.content.Intent(context, Class.forName(getMainActivity(context)));
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		
		// Using the notification id as request code keeps the PendingIntents of different
		// notifications from matching each other.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

		// The large icon is always the application icon, even when the manifest sets a different
		// small icon.
		Bitmap aIconBitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
		Notification.Builder notificationBuilder = new Notification.Builder(context)
			.setSmallIcon(notification.iconResource)
			.setLargeIcon(aIconBitmap)
			.setStyle(new Notification.BigTextStyle().bigText(notification.message))
			.setAutoCancel(true)
			.setLights(notification.color, 1000, 1000)
			.setContentIntent(contentIntent)
			.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
			.setContentTitle(notification.subject)
			.setPriority(Notification.PRIORITY_HIGH)
			.setContentText(notification.message);
		
		// All notifications share the package name as group key, which the summary in
		// updateNotificationSummary also uses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			notificationBuilder.setGroup(context.getPackageName());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A NoSuchMethodError here is only logged, which leaves the notification without
			// category and color.
			try {
				notificationBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION)
						.setColor(notification.color);
			} catch (NoSuchMethodError e) {
				Log.w("NXGcmNoti", "current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
			}
		}
		// The channel must be set before build() on API 26 and up. The summary is refreshed only
		// after this notification is posted, so the active count includes it.
		setChannelIfNeeded(mNotificationManager, notificationBuilder, context);
		mNotificationManager.notify(notificationId, notificationBuilder.build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				updateNotificationSummary(mNotificationManager, notification, context);
			} catch (NoSuchMethodError e) {
				// setGroupSummary가 없는 경우
				Log.w("NXGcmNoti", "Current android SDK version is not included setGroupSummary Methods.");
			}
		}

	}
	
	/**
	 * Counts active notifications other than the summary. With the summary, id 2 and id 3 active,
	 * 3 minus 1 gives 2, so the summary is reposted; with only id 2 active the count is 1, so the
	 * summary is cancelled.
	 */
	protected static void updateNotificationSummary(NotificationManager notificationManager, NXNotification notification
			, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 현재 activeNotifications이 2개 이상이면 요약 노티를 띄워야. 1개 이하면 요약 노티를 삭제해.
			int cnt = 0;
			StatusBarNotification[] activeNotiArray = notificationManager.getActiveNotifications();
			cnt = activeNotiArray.length;
			for (StatusBarNotification statusBarNotification : activeNotiArray) {
				if (statusBarNotification.getId() == NOTIFICATION_GROUP_SUMMARY_ID) {
					--cnt;
					break;
				}
			}
			if (cnt > 1) {
				String sumContent = getNotificationSummaryContent(context);
				Notification.Builder summaryBuilder = new Notification.Builder(context)
						.setSmallIcon(notification.iconResource)
						.setStyle(new Notification.BigTextStyle().setSummaryText(sumContent))
						.setGroup(context.getPackageName())
						.setGroupSummary(true);
				setChannelIfNeeded(notificationManager, summaryBuilder, context);
				notificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, summaryBuilder.build());
			} else {
				notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
			}
		}
	}
	
	// 요약 노티 ID와 겹치지 않는 새 노티피케이션 ID.
	private int getNewNotificationId()
	{
		int newId = NOTIFICATION_ID++;
		if (newId == NOTIFICATION_GROUP_SUMMARY_ID) {
			newId = NOTIFICATION_ID++;
		}
		return newId;
	}
	
	/**
	 * A screen that is off always counts as background; otherwise API 21 and up checks process
	 * importance, and older versions check this process's cgroup.
	 */
	private static boolean isRunningForeground(Context context) {
		if (!isScreenOn(context)) {
			return false;
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			return isRunningForegroundOverLolipop(context);
		}
		else
		{
			return isMyProcessInTheForeground();
		}
	}
	
	/**
	 * Uses isInteractive from API 21 and the older isScreenOn below it.
	 */
	@SuppressLint("NewApi")
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return pm.isInteractive();
		} else {
			return pm.isScreenOn();
		}
	}
	
	/**
	 * True when any process with foreground importance lists this package among its packages; if
	 * no such process exists the result is false.
	 */
	@SuppressLint("NewApi")
	public static boolean isRunningForegroundOverLolipop(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : appProcessInfos)
		{
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				String[] packageNames = processInfo.pkgList;
				for (String pName : packageNames)
				{
					if (pName.equals(context.getPackageName()))
					{
						// our application is in the Foreground
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the first package of the first entry in the running-process list, or null when the
	 * list or that entry's package list is empty; importance is not checked.
	 */
	@SuppressLint("NewApi")
	public static String getTopActivityL(Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

		if (procList.size() > 0)
		{
			ActivityManager.RunningAppProcessInfo info = procList.get(0);
			if (info.pkgList.length > 0)
				return info.pkgList[0].toString();
		}
		return null;
	}

	/**
	 * Returns the class name of the top activity of the most recent task, as given by
	 * getRunningTasks(1).
	 */
	@SuppressLint("NewApi")
	public static String getTopActivity(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
		ComponentName componentInfo = task.get(0).topActivity;
		return componentInfo.getClassName();
	}

	/**
	 * Resolves the launcher activity's class name through the package's launch intent;
	 * sendNotification then loads it with Class.forName.
	 */
	private static String getMainActivity(Context context)
	{
		final String packageName = context.getPackageName();
		final android.content.Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		ComponentName aName = launcherIntent.getComponent();
		return aName.getClassName();
	}
	
	/**
	 * Reads the push group this app accepts from manifest meta-data, defaulting to 2 when the key
	 * or the Bundle is absent.
	 */
	@SuppressLint("NewApi")
	public static int getNotiGroup(Context context) {
		Bundle bundle = getApplicationMeta(context);
		if (bundle != null) {
			Object notiGroupObj = bundle.get(KEY_NOTI_GROUP);
			if (notiGroupObj != null) {
				return (int)notiGroupObj;
			}
			Log.w("NXGcmNoti", "Missing " + KEY_NOTI_GROUP + " value in AndroidManifest.xml");
		}
		return 2;
	}
	
	/**
	 * Summary text comes from manifest meta-data, falling back to ApplicationInfo.name when the
	 * key or the Bundle is missing.
	 */
	private static String getNotificationSummaryContent(Context context) {
		String sumContent = null;
		Bundle bundle = getApplicationMeta(context);
		if (bundle != null) {
			Object sumContentObj = bundle.get(KEY_NOTIFICATION_SUMMARY_CONTENT);
			if (sumContentObj != null) {
				sumContent = (String)sumContentObj;
			} else {
				Log.w("NXGcmNoti", "Missing " + KEY_NOTIFICATION_SUMMARY_CONTENT + " value in AndroidManifest.xml");
			}
		}
		if (sumContent == null) {
			sumContent = context.getApplicationInfo().name;
		}
		return sumContent;
	}
	
	/**
	 * Returns null when the store URL key is missing, which makes sendNotification open the
	 * launcher activity instead.
	 */
	private static Uri getStoreUri(Context context) {
		Uri uri = null;
		Bundle bundle = getApplicationMeta(context);
		if (bundle != null) {
			Object storeUrl = bundle.get(KEY_STORE_URL);
			if (storeUrl != null) {
				uri = Uri.parse((String)storeUrl);
			} else {
				Log.w("NXGcmNoti", "Missing " + KEY_STORE_URL + " value in AndroidManifest.xml");
			}
		}
		return uri;
	}

	/**
	 * Shared lookup for all manifest settings; it returns null if the package info cannot be
	 * found, and each caller then uses its own default.
	 */
	private static Bundle getApplicationMeta(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// Getting foreground app package name
	private static String getForegroundApp()
	{
	    File[] files = new File("/proc").listFiles();
	    int lowestOomScore = Integer.MAX_VALUE;
	    String foreground = null;

	    for (File file : files)
	    {
	        if (!file.isDirectory())
	            continue;
	        int pid;
	        try
	        {
	            pid = Integer.parseInt(file.getName());
	        }
	        catch (NumberFormatException e)
	        {
	            continue;
	        }
	        try
	        {
	            String cgroup = read(String.format("/proc/%d/cgroup", pid));
	        	String[] lines = cgroup.split("\n");
	        	if (lines.length != 2)
	        		continue;

	        	String cpuLine = lines[0];
	        	String memLine = lines[1];

        		if(!memLine.endsWith(Integer.toString(pid)) || cpuLine.endsWith("bg_non_interactive"))
	        		continue;

        		String cmdline = read(String.format("/proc/%d/cmdline", pid));
	        	if (cmdline.contains("com.android.systemui"))
	        		continue;

	        	int uid = Integer.parseInt(
	        			memLine.split(":")[2].split("/")[1].replace("uid_", ""));
	        	if (uid >= 1000 && uid <= 1038)
	        		continue;

	        	int appId = uid - AID_APP;
	        	while (appId > AID_USER)
	        	{
	        		appId -= AID_USER;
	        	}

	        	if (appId < 0)
	        		continue;

	        	String oomScoreAdj = String.format("/proc/%d/oom_score_adj", pid);
	        	File f = new File(oomScoreAdj);
	        	if (f.canRead())
	        	{
	        		int oomadj = Integer.parseInt(read(f.getAbsolutePath()));
	        		if (oomadj != 0)
	        			continue;
	        	}

	        	int oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
	        	if (oomscore < lowestOomScore)
	        	{
	        		lowestOomScore = oomscore;
	        		foreground = cmdline;
	        	}
	        }
	        catch (IOException e)
	        {
	        	e.printStackTrace();
	        }
	    }
	    return foreground;
	}

	/**
	 * Returns the file's lines joined by '\n' with no trailing newline; used here for /proc cgroup
	 * reads.
	 */
	private static String read(String path) throws IOException
	{
	    StringBuilder output = new StringBuilder();
	    BufferedReader reader = new BufferedReader(new FileReader(path));
	    output.append(reader.readLine());
	    for(String line=""; (line=reader.readLine()) != null;)
	    	output.append('\n').append(line);
	    reader.close();
	    return output.toString();
	}
	
    /**
     * Foreground here means the first cgroup line does not end in bg_non_interactive; any read or
     * parse failure is treated as foreground.
     */
    private static boolean isMyProcessInTheForeground() {
    	try {
			final String myProcess = String.format(Locale.getDefault(), "/proc/%d/cgroup", android.os.Process.myPid());
			final String cgroup = read(myProcess);
        	
        	String[] lines = cgroup.split("\n");
        	String cpuLine = lines[0];
        	return !cpuLine.endsWith("bg_non_interactive"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return true;
    }
    
    /**
     * Does nothing below API 26. Otherwise it makes sure a channel whose id is the package name
     * exists, creating it only once with high importance, lights and vibration, and then binds the
     * builder to that channel.
     */
    private static void setChannelIfNeeded(NotificationManager notificationManager, Notification.Builder notificationBuilder, Context context) {
    	// channelId setting for Android 8.0(api26) over
    	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
    		return;
    	}
    	
    	String channelId=context.getPackageName();
    	
		boolean isChannelId = false;
		List<NotificationChannel> channels = notificationManager.getNotificationChannels();
		for(int i=0; i < channels.size(); ++i) {
			NotificationChannel channel = channels.get(i);
			String id = channel.getId();
			if( id.equals(channelId) ) {
				isChannelId = true;
				break;
			}
		}
		if( isChannelId==false ) {
			NotificationChannel channel = new NotificationChannel(channelId,"General Notifications", NotificationManager.IMPORTANCE_HIGH);
			channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.enableVibration(true);
			notificationManager.createNotificationChannel(channel);
		}
		notificationBuilder.setChannelId(channelId);
    }
}
