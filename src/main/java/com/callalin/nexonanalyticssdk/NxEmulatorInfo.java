/*
 * Guesses whether the app runs on an emulator and, if so, which one, reporting a name string or a
 * no-emulator value. detectEmulator first maps the default home launcher's package to a known
 * emulator name. It then tries the Build-property heuristics in checkBasicEmulator. Failing both,
 * it weighs radio baseband presence, whether a linear-acceleration event arrives within 200 ms,
 * and root signs. When an emulator is suspected but unnamed, detectEmulatorFeature gathers
 * keywords from sensor descriptions and installed launcher apps, and filterEmulatorInfo reduces
 * them to one name. Sensor and package lookups need NxContextManager to hold a Context.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Emulator 정보를 담고 있는 Class.
 * <p>
 * Device 의 Emulator 여부를 판단한다. 검출된 Emulator 정보를 반환한다.
 */

enum NxEmulatorInfo {
    /**
     * Enum singleton: the JVM creates exactly one instance, with no locking needed in getInstance.
     */
    INSTANCE;

    // Emulator Name
    public static final String VALUE_NO_EMULATOR = "NoEmulator";
    /**
     * Display names returned by detectEmulator and getGeneralEmulatorName.
     */
    public static final String NAME_EMULATOR_MEMU = "Memu";
    public static final String NAME_EMULATOR_NOX = "Nox";
    public static final String NAME_EMULATOR_LDPLAYER = "Ldplayer";
    public static final String NAME_EMULATOR_GENYMOTION = "Genymotion";
    public static final String NAME_EMULATOR_BLUESTACKS = "Bluestacks";
    public static final String NAME_EMULATOR_MOMO = "Momo";
    public static final String NAME_EMULATOR_UNKNOWN = "Unknown_Emulator";

    // Emulator Launcher Package Name
    public static final String PACKAGE_LAUNCHER_MEMU = "com.microvirt";
    public static final String PACKAGE_LAUNCHER_NOX = "com.vphone";
    public static final String PACKAGE_LAUNCHER_LDPLAYER = "com.ldmnq";
    public static final String PACKAGE_LAUNCHER_BLUESTACKS = "com.bluestacks";

    /**
     * Keywords matched case-insensitively by getEmulatorType; array order decides which keyword
     * wins when a string contains several.
     */
    private String[] emulatorFeatures = {
            "bluestacks",
            "mmstore",
            "momo",
            "ldplayer",
            "nox",
            "genymotion",
            "aosp"
    };

    /**
     * Parent paths that checkForBinary joins with a file name and tests for existence.
     */
    private String[] binaryPaths ={
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/system/app/Superuser.apk",
            "/cache",
            "/data",
            "/dev"
    };

    /**
     * Written by the sensor listener's delivery thread and read by the thread that called
     * checkLinearAcceleratorEvent, so volatile makes the write visible after the sleep.
     */
    private volatile boolean linearSensorTrigger = false;

    // private constructor
    NxEmulatorInfo() {
    }

    public static NxEmulatorInfo getInstance() {
        return INSTANCE;
    }

    /**
     * check BaseBand
     *
     * @return boolean
     */
    public boolean checkBaseBand() {
        // An empty or null radio version means no baseband was reported, which detectEmulator
        // counts toward emulator.
        String baseband = Build.getRadioVersion();
        NxLogcat.d("base band : " + baseband);
        return (baseband != null && !baseband.isEmpty());
    }

    /**
     * checkBasicEmulator
     * <p>
     * rooted 된 real device 는 감지하지 못한다.
     *
     * @return boolean
     */
    public boolean checkBasicEmulator() {
        // Each test is OR-ed in, so any single matching Build property marks the device as an
        // emulator.
        boolean fingerprintGeneric = Build.FINGERPRINT.startsWith("generic");
        boolean isEmulator = fingerprintGeneric || Build.MODEL.contains("google_sdk") ||
                Build.MODEL.toLowerCase().contains("droid4x");
        isEmulator |= Build.MODEL.contains("Emulator");
        isEmulator |= Build.MODEL.contains("Android SDK built for x86");
        isEmulator |= Build.MANUFACTURER.contains("Genymotion");
        isEmulator |= Build.HARDWARE.equals("goldfish");
        isEmulator |= Build.HARDWARE.equals("vbox86");
        isEmulator |= Build.PRODUCT.equals("sdk");
        isEmulator |= Build.PRODUCT.equals("google_sdk");
        isEmulator |= Build.PRODUCT.equals("sdk_x86");
        isEmulator |= Build.PRODUCT.equals("vbox86p");
        isEmulator |= Build.MODEL.contains("x86");

        if (isEmulator) {
            return true;
        }

        // Both brand and device must start with "generic"; one alone is not enough.
        isEmulator |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if (isEmulator) {
            return true;
        }

        isEmulator |= "google_sdk".equals(Build.PRODUCT);

        return isEmulator;
    }

    /**
     * find Binary
     *
     * @param pBinaryName binary file name to look for
     * @return boolean
     */
    public boolean checkForBinary(final String pBinaryName) {
        boolean fileExists;
        for (String where : binaryPaths) {
            // Builds parent plus name, for example "/system/xbin/" and "su" give
            // "/system/xbin/su"; the first existing path ends the search.
            File path = new File(where, pBinaryName);
            fileExists = path.exists();
            if (fileExists) {
                NxLogcat.i("file exist path : " + path + ", fileExist : " + fileExists);
                return true;
            }
        }
        return false;
    }

    /**
     * rooting : check Su Binary
     *
     * @return whether a su binary exists
     */
    public boolean checkForSuBinary() {
        return checkForBinary("su");
    }

    /**
     * check Linear Accelerator Event
     *
     * @return whether a linear acceleration event was received
     */
    public boolean checkLinearAcceleratorEvent() {
        SensorManager manager = (SensorManager) NxContextManager.getInstance().getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor linearAccelerator = manager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // A device without this sensor returns false, which detectEmulator treats as no sensor
        // event.
        if (linearAccelerator == null) {
            NxLogcat.w("This Device have not Linear Sensor.");
            return false;
        }

        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                NxLogcat.i("linear Sensor Trigger On!");
                // Any single event sets the flag; the logged magnitude is informational and does
                // not affect the result.
                linearSensorTrigger = true;

                NxLogcat.i("linear accelerator Values : " + x + ", " + y + ", " + z + ", " +
                        "Total : " + Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // Reset before registering so an event seen by an earlier call does not leak into this
        // result.
        linearSensorTrigger = false;
        try {
            // This registration delivers events on the main thread's looper, so the sleep below
            // can only observe events when this method runs on another thread.
            manager.registerListener(listener, linearAccelerator, SensorManager.SENSOR_DELAY_FASTEST);
            int threadSleepTime = 200;
            NxLogcat.i("Thread Sleep to collect Linear Accelator Event. Time : " + threadSleepTime + " Milis");
            // Blocks the calling thread for 200 ms while events are collected.
            Thread.sleep(threadSleepTime);
        } catch (InterruptedException e) {
            NxLogcat.e("EmulatorInfo InterruptException : " + e.toString());
        } finally {
            // Unregistering in finally stops sensor delivery even when the sleep is interrupted.
            manager.unregisterListener(listener);
            NxLogcat.i("Unregister SensorEvent Listener!");
        }

        return linearSensorTrigger;
    }

    /**
     * Rooted Device 여부 return
     *
     * @return whether test-keys or a su binary was found
     */
    public boolean checkRooting() {
        boolean find_test_key = detectTestKeys();
        boolean find_su_binary = checkForSuBinary();

        NxLogcat.i("find TestKey : " + find_test_key + ", Su binary :" + find_su_binary);

        return (find_test_key || find_su_binary);
    }

    /**
     * Sensor Information
     */
    public List<String> checkSensorInfo() {
        // Runs each sensor's toString text through getEmulatorType; a sensor whose description
        // contains a keyword such as "nox" adds that keyword.
        SensorManager manager = (SensorManager) NxContextManager.getInstance().getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        List<String> list = new ArrayList<>();

        Sensor sensor;

        sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            String emulatorName = getEmulatorType(sensor.toString());
            if (emulatorName != null) {
                list.add(emulatorName);
            }
        }

        sensor = manager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (sensor != null) {
            String emulatorName = getEmulatorType(sensor.toString());
            if (emulatorName != null) {
                list.add(emulatorName);
            }
        }

        // Returns null rather than an empty list; detectEmulatorFeature checks for that.
        return list.isEmpty() ? null : list;
    }

    /**
     * return emulator
     */
    public String detectEmulator() {
        String emulatorName = null;
        // Package of the app that handles the home intent, or null when none resolves.
        String packageName = getLauncherPackageName();

        // Convert General Emulator Name
        emulatorName = getGeneralEmulatorName(packageName);
        // Nox          -> com.vphone
        // Memu         -> com.microvirt
        // LDPlayer     -> com.ldmnq
        // BlueStack    -> com.bluestacks

        boolean basicEmulator = checkBasicEmulator();
        // A launcher match wins outright and skips the slower sensor and root checks.
        if (emulatorName != null) {
            NxLogcat.d("GeneralEmulator Name : " + emulatorName);
            return emulatorName;
        } else if (basicEmulator) {
            // if Basic emulator detect ,
            NxLogcat.i("Basic Emulator : " + basicEmulator);
            // When the basic heuristics fire but no keyword is found, the result is still reported
            // as an emulator, under the unknown name.
            emulatorName = detectEmulatorFeature(packageName);

            if (emulatorName == null) {
                emulatorName = NxEmulatorInfo.NAME_EMULATOR_UNKNOWN;
            }

            return emulatorName;
        }

        // check base Band
        boolean baseBand = checkBaseBand();
        // check Linear Accelerator trigger
        boolean triggerLinearSensorEvent = checkLinearAcceleratorEvent();
        // check Rooting, TestKey, SuBineary.
        boolean rootedDevice = checkRooting();

        // Verdict: emulator when no baseband and either no sensor event or root signs. For
        // example, no radio version plus a missing linear sensor gives emulator; a reported
        // baseband always gives no emulator.
        NxLogcat.i("BaseBand : " + baseBand + ", LinearSensorTrigger flag : " + triggerLinearSensorEvent +
                ", Rooted Device : " + rootedDevice);

        // Basic Emulator Case, LinerSensorXYZ value compare to rooting device.
        if (baseBand == false && (triggerLinearSensorEvent == false || rootedDevice == true)) {
            NxLogcat.i("LinearSensor trigger false and rooted device.");

            // run Filtering
            emulatorName = detectEmulatorFeature(packageName);
            if (emulatorName == null) {
                emulatorName = NxEmulatorInfo.NAME_EMULATOR_UNKNOWN;
            }

            NxLogcat.i("Filtered Emulator Info : " + emulatorName);
        } else {
            NxLogcat.i("This Real Device! No Emulator");
            // Only this path returns the no-emulator value; every other path names an emulator or
            // the unknown name.
            emulatorName = NxEmulatorInfo.VALUE_NO_EMULATOR;
        }

        return emulatorName;
    }

    /**
     * detect Emulator Features.
     *
     * @return String of emulator String
     */
    public String detectEmulatorFeature(String packageName) {
        // Sensor matches come first and the launcher-app result last. filterEmulatorInfo's answer
        // can depend on this order.
        List<String> list = new ArrayList<>();
        // Sensor keywords go first, then the launcher-app result, giving at most three entries.
        List<String> emulatorList = checkSensorInfo();
        if (emulatorList != null) {
            list.addAll(emulatorList);
        }
        // Returns the passed package name unchanged when no launcher app matches a keyword, so
        // that raw name can reach the filter.
        String emulatorName = findLauncherAppList(packageName);
        if (emulatorName != null) {
            list.add(emulatorName);
        }

        // Filter
        return filterEmulatorInfo(list);
    }

    /**
     * extract TestKeys
     * <p>
     * Test-keys when it is actually a rooted device.
     *
     * @return whether Build.TAGS contains test-keys
     */
    public boolean detectTestKeys() {
        String tags = Build.TAGS;
        NxLogcat.d("Build Tags : " + tags);
        return (tags != null && tags.contains("test-keys"));
    }

    /**
     * emulator priority에 따라 유명한 emulator를 반환한다.
     *
     * @param emulatorTypeList Emulator Type 리스트.
     * @return 가장 적절한 Emulator String 값을 반환.
     */
    public String filterEmulatorInfo(List<String> emulatorTypeList) {
        /*
         * emulator priority [ 가장 높은 우선순위 : 1, 기본 우선순위 : 9999]
         */
    	int priority = 9999;
        // Stays empty when the list holds only entries the loop skips, so the caller may receive
        // "" rather than null.
        String retEmulator = "";
        
        /*Null check*/
        if(emulatorTypeList == null || emulatorTypeList.isEmpty() ) {
        	retEmulator = null;
        }
        else {
        	// Known names stop the loop at once; "aosp" is kept but the scan goes on; any other
        	// entry replaces the current result. For example, ["ldplayer", "aosp"] yields "AOSP",
        	// while ["aosp", "ldplayer"] yields "ldplayer".
        	for( String item : emulatorTypeList ) {
            	if( item.contains("mmstore") || item.contains("momo")) {
                	if( priority <= 1 )
                		continue;
                	else {
                		retEmulator = "Momo";
                		priority = 1;
                	}
                	break;
                } 
                else if (item.contains("bluestacks") ) {
                	if( priority <= 1 )
                		continue;
                	else {
                		retEmulator = "Bluestacks";
                		priority = 1;
                	}
                    break;
                } 
                else if (item.contains("genymotion")) {
                	if( priority <= 1 )
                		continue;
                	else {
                		retEmulator = "Genymotion";
                		priority = 1;
                	}
                    break;
                } 
                else if (item.contains("memu")) {
                	if( priority <= 1 )
                		continue;
                	else {
                		retEmulator = "Memu";
                		priority = 1;
                	}
                    break;
                } 
                else if (item.contains("nox") ) {
                	if( priority <= 1 )
                		continue;
                	else {
                		retEmulator = "Nox";
                		priority = 1;
                	}
                	break;
                }
                else if(item.contains("aosp") )
                {
                	// An earlier AOSP result at priority 2 is kept as is.
                	if( priority <= 2 ) {
                		
                	}
                	else {
                		retEmulator = "AOSP";
                		priority = 2;
                	}
                }
                else {
                	// Unknown entries are returned verbatim, with no mapping to a display name.
                	retEmulator = item;
                }
            }
        }

        return retEmulator;
    }

    /**
     * find Launcher Apps
     *
     * @return String of emulator String
     */
    public String findLauncherAppList(String emulatorName) {

        // Scans every app that shows a launcher icon, not only the default home app.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager manager = NxContextManager.getInstance().getContext().getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(i, 0);
        if (list == null) {
            NxLogcat.e("NxEmulatorInfo.findLauncerAppList(), ResoulveInfo is Null.");
            return emulatorName;
        }

        // Entries without activity info are skipped; the first package containing a keyword ends
        // the scan with that keyword.
        for (ResolveInfo e : list) {
            if (e.activityInfo == null) {
                continue;
            }
            String packageName = e.activityInfo.packageName;
            String total_Info = e.activityInfo.toString();

            NxLogcat.d("Check Package Name : " + packageName + ", total_Info : " + total_Info);
            // check package name
            String value = getEmulatorType(packageName);
            if( value != null ) {
            	emulatorName = value;
            	break;
            }
        }

        return emulatorName;
    }

    public String getEmulatorType(String value) {
    	if(value == null)
    		return null;
    	
        String emulatorType = null;
        for(String item : emulatorFeatures ) {
        	// Lowercases the input, so "com.BlueStacks.home" matches "bluestacks"; the first
        	// keyword found in array order is returned, or null.
        	if(value.toLowerCase().contains(item) ) {
        		NxLogcat.i("Emulator feature : " + item + ", Data : " + value);
        		emulatorType = item;
        		break;
        	}
        	
        }
        
        return emulatorType;
    }
    
    /**
     * change to General Emulator Name.
     * Nox          -> com.vphone
     * Memu         -> com.microvirt
     * LDPlayer     -> com.ldmnq
     * BlueStack    -> com.bluestacks
     *
     * @param packageName App Package Name
     * @return Emulator App Name
     */
    public String getGeneralEmulatorName(String packageName) {
        String emulatorName = null;

        if (packageName == null) {
            return null;
        }
        // Substring checks in fixed order; for example "com.bluestacks.home" maps to Bluestacks,
        // and an unmatched package gives null.
        if (packageName.contains( PACKAGE_LAUNCHER_NOX )) {
            emulatorName = NxEmulatorInfo.NAME_EMULATOR_NOX;
        } else if (packageName.contains( PACKAGE_LAUNCHER_MEMU )) {
            emulatorName = NxEmulatorInfo.NAME_EMULATOR_MEMU;
        } else if( packageName.contains( PACKAGE_LAUNCHER_LDPLAYER ) ) {
            emulatorName = NxEmulatorInfo.NAME_EMULATOR_LDPLAYER;
        }  else if ( packageName.contains( PACKAGE_LAUNCHER_BLUESTACKS )) {
            emulatorName = NxEmulatorInfo.NAME_EMULATOR_BLUESTACKS;
        } 

        return emulatorName;
    }

    /**
     * get Launcher Package Name information.
     */
    public String getLauncherPackageName() {
        PackageManager pm =  NxContextManager.getInstance().getContext().getPackageManager();

        Intent i = new Intent(Intent.ACTION_MAIN);
        // The home category with the default-only flag resolves the active home screen, not any
        // installed launcher.
        i.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = null;

        // Null when nothing resolves, for example when the user has not chosen a default home app.
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            packageName =resolveInfo.activityInfo.packageName;
        }

        NxLogcat.i("Launcher Package Name : " + packageName);

        return packageName;
    }

}
