/*
 * Holds the logging state shared by every log in a single enum constant: app and device identity,
 * the stored mid, a sequence counter, the previous stage and the timing values used to stamp logs.
 * initialize fills identity fields from the Context and the game client map, resets the counter to
 * zero and reads a resource user identifier from files; NxLogManager.initialize separately calls
 * loadADID and loadSystemInfo. Current time is a base time fetched from the database for the
 * current log key, plus the uptime elapsed since initUpTime. Two static sets record funnel names
 * and once-only types already seen, so adding a repeat reports false.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single-constant enum, so INSTANCE is the only object that exists, and getInstance always
 * returns it.
 */
enum NxLogInfo {
    INSTANCE;

    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_ACCOUNTTYPE = "accounttype";
    public static final String KEY_ADID = "adid";
    public static final String KEY_APPID = "appid";
    public static final String KEY_APPLOCALE = "applocale";
    public static final String KEY_APPVERSION = "appversion";
    public static final String KEY_APPVERSIONCODE = "appversioncode";
    public static final String KEY_CLIENT_IP_ADDRESS = "ipaddress";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_COUNTRYNAME = "countryname";
    public static final String KEY_CREATE_DATE = "createdate";
    public static final String KEY_CREATE_UP_TIME = "createUpTime";
    public static final String KEY_CURRENT_STEP = "currentstep";
    public static final String KEY_DEVICENAME = "devicename";
    public static final String KEY_DEV_LEVEL = "level";
    public static final String KEY_DEV_LOG_TYPE = "NXLog_DevLog";
    public static final String KEY_DEV_MESSAGE = "message";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_EXTERNAL_PERIOD = "external_period";
    public static final String KEY_EXTERNAL_TIMEUNIT = "external_timeunit";
    public static final String KEY_FUNNEL_INFO = "funnelinfo";
    public static final String KEY_FUNNEL_STAGE_NAME = "funnelstagename";
    public static final String KEY_GAMECLIENT_INFO = "gameclientInfo";
    public static final String KEY_INITIALIZE_TYPE = "initialize";
    public static final String KEY_LOG_TYPE = "type";
    public static final String KEY_MID = "mid";
    public static final String KEY_MOBILE_FUNNEL_TYPE = "Mobile_Funnel";
    public static final String KEY_NEXONSN = "nexonsn";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_NULL_TYPE = "null_type";
    public static final String KEY_OSNAME = "osname";
    public static final String KEY_OSPLATFORM = "osplatform";
    public static final String KEY_PREV_STAGE_CODE = "prevStage";
    public static final String KEY_REGION_DOMAIN = "region_domain";
    public static final String KEY_SEQUENCE_NO = "sequenceno";
    public static final String KEY_SERVICE_ID = "serviceid";
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_STABILITY_TYPE = "stability";
    public static final String KEY_STAGE_CODE = "stage";
    public static final String KEY_TIME_SYNC = "timesync";
    public static final String KEY_TPATYPE = "tpatype";
    public static final String KEY_UMK = "umk";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_UUID2 = "uuid2";
    public static final String KEY_VERSION = "version";
    public static final String ONLYONCE_PRE_TAG = "OncePerKeyLog_";
    public static final String VALUE_DEFAULT_CREATE_DATE = "YYYY-MM-DDTHH:MM:SS.SSSZ";
    public static final String VALUE_DEFAULT_TIME_SYNC = "XXXXX";
    public static final String VALUE_DEFAULT_TYPE = "log";
    public static final int VALUE_EXECUTION_STAGE = 4;
    public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION = "2.2.1.0";
    public static final String VALUE_NXLOG_VERSION = "1.0.0";
    /**
     * NxLogManager puts this value in the fields that do not apply: prevStage in error logs and
     * errorCode in stage logs.
     */
    public static final int VALUE_STAGE_INVALID_CODE = -9999;
    /**
     * Shared by all callers; add on a HashSet returns false for a name already present, and that
     * return value is how duplicates are detected.
     */
    private static Set<String> funnelNameContainer;
    private static Set<String> onceTypeContainer;
    private String adid;
    private String appId;
    private String appVersion;
    private long appVersionCode;
    private long baseTime;
    private String clientIPAddress;
    /**
     * Key passed to the database both to look up the base time and to tag inserted logs.
     */
    private long currentLogKey;
    private String deviceName;
    private int devLogLevel;
    private Map<String, Object> gameClientInfo;
    private long initUpTime;
    private String mid;
    private String osName;
    private String osPlatform;
    /**
     * Starts at -3; enqueueStageLog reads it as the previous stage and then overwrites it with the
     * new stage code.
     */
    private int prevStage;
    private String resourceUserIdentifier;
    private NxSharedPreference sharedPreference;
    /**
     * Stays null until initialize or setSequenceNo creates it, so getSequenceNo needs one of those
     * to run first.
     */
    private AtomicLong sequenceNo;
    private boolean timeSync;
    private Map<String, Object> userInfo;
    private String uuid2;

    static {
        NxLogInfo.onceTypeContainer = new HashSet<String>();
        NxLogInfo.funnelNameContainer = new HashSet<String>();
    }

    private NxLogInfo() {
        // adid keeps "NotLoaded" until loadADID succeeds, because loadADID only overwrites it on
        // success.
        this.prevStage = -3;
        this.adid = "NotLoaded";
        this.sequenceNo = null;
        this.devLogLevel = 99999;
    }

    /**
     * Returns true only the first time a given name is added; later calls with the same name
     * return false and change nothing.
     */
    public static boolean checkAndSetFunnelName(final String funnelName) {
        return NxLogInfo.funnelNameContainer.add(funnelName);
    }

    public static boolean checkAndSetOnlyOnceType(final String type) {
        return NxLogInfo.onceTypeContainer.add(type);
    }

    public static NxLogInfo getInstance() {
        return NxLogInfo.INSTANCE;
    }

    /**
     * Returns false only for a null or empty list; otherwise it returns true even when every name
     * was already present, since the per-name results are ignored.
     */
    public static boolean setFunnelNames(final List<String> funnelNames) {
        boolean hasFunnelNames = true;
        if (funnelNames != null && !funnelNames.isEmpty()) {
            final Iterator<String> iterator = funnelNames.iterator();
            while (iterator.hasNext()) {
                checkAndSetFunnelName(iterator.next());
            }
        } else {
            hasFunnelNames = false;
        }
        return hasFunnelNames;
    }

    public String getAdid() {
        return this.adid;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public long getAppVersionCode() {
        return this.appVersionCode;
    }

    public long getBaseTime() {
        return this.baseTime;
    }

    public String getClientIPAddress() {
        return this.clientIPAddress;
    }

    public long getCurrentLogKey() {
        return this.currentLogKey;
    }

    /**
     * Loads the base time lazily when the cached value is zero. A zero from the database is
     * returned without caching, so the next call retries. A database failure stops NxLogManager,
     * records the exception and yields 0. Example: baseTime 1000000, initUpTime 5000 and uptime
     * 8000 give 1000000 + 3000 = 1003000.
     */
    public long getCurrentTime() {
        if (this.getBaseTime() == 0L) {
            try {
                final long baseTime = NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getBaseTime(this.currentLogKey);
                if (baseTime == 0L) {
                    return 0L;
                }
                this.setBaseTime(baseTime);
            }
            catch (NxDatabaseException cause) {
                NxLogManager.getInstance().stop();
                new NxExceptionManager().writeException(cause);
                return 0L;
            }
        }
        return this.getBaseTime() + this.getSdkPlayTime();
    }

    public int getDevLogLevel() {
        return this.devLogLevel;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public Map<String, Object> getGameClientInfo() {
        return this.gameClientInfo;
    }

    public long getInitUpTime() {
        return this.initUpTime;
    }

    public String getMid() {
        return this.mid;
    }

    public String getOsName() {
        return this.osName;
    }

    public String getOsPlatform() {
        return this.osPlatform;
    }

    public int getPrevStage() {
        return this.prevStage;
    }

    public String getResourceUserIdentifier() {
        return this.resourceUserIdentifier;
    }

    public long getSdkPlayTime() {
        return this.getTargetUpTimeInSdk(SystemClock.uptimeMillis());
    }

    /**
     * Increments before returning, so the first number after initialize resets the counter is 1.
     */
    public long getSequenceNo() {
        return this.sequenceNo.incrementAndGet();
    }

    /**
     * Converts an absolute uptime to an offset from initUpTime; for example, initUpTime 2000 and
     * upTime 5500 give 3500. NxLogManager derives elapsedUptime the same way.
     */
    public long getTargetUpTimeInSdk(final long upTime) {
        return upTime - this.getInitUpTime();
    }

    public Map<String, Object> getUserInfo() {
        return this.userInfo;
    }

    public String getUuid2() {
        return this.uuid2;
    }

    /**
     * gameClientInfo must be non-null and writable, and its mid entry must be a String or null.
     * The resolved mid is written back so the map and the field agree. userInfo is cleared, so
     * setExtraUserInfo fails until setUserInfo provides a map.
     */
    public void initialize(final Context context, final Map<String, Object> gameClientInfo) {
        final String mid = this.midForDevice(context, (String) gameClientInfo.get(KEY_MID));
        gameClientInfo.put(KEY_MID, mid);
        this.mid = mid;
        this.gameClientInfo = gameClientInfo;
        this.uuid2 = NxUtils.loadMachineId(context);
        this.clientIPAddress = NxUtils.getLocalIpV4Address();
        this.userInfo = null;
        this.appId = context.getApplicationContext().getPackageName();
        // Reuses an existing counter object and resets it, so each initialize restarts numbering
        // at zero.
        if (this.sequenceNo == null) {
            this.sequenceNo = new AtomicLong(0L);
        }
        this.sequenceNo.set(0L);
        // Uses the context from NxContextManager, not the one passed to initialize.
        this.loadResourceUserIdentifier();
    }

    public boolean isTimeSync() {
        return this.timeSync;
    }

    /**
     * On any exception it only logs, and it returns the previous adid, which is "NotLoaded" if no
     * load ever succeeded.
     */
    public String loadADID(final Context context) {
        try {
            this.adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (Exception cause) {
            NxLogcat.e("loadADID Exception : " + cause.getMessage());
        }
        return this.adid;
    }

    public boolean loadResourceUserIdentifier() {
        final Context context = NxContextManager.getInstance().getContext();
        String path = null;
        final File file;
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting NullPointerException is caught below, and path is still null in the
            // message.
            path = context.getExternalFilesDir(null).getCanonicalPath() + "/resources";
            file = new File(path);
        }
        catch (NullPointerException ex) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), path : " + path + ", error : " + ex.toString());
            return false;
        }
        catch (IOException ex) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + ex.toString());
            return false;
        }
        // Returns false and leaves resourceUserIdentifier unchanged.
        if (!file.exists()) {
            NxLogcat.i("Resource identifier file is not exist!");
            return false;
        }
        // The resources file holds the path of the file that contains the identifier.
        BufferedReader pathReader = null;
        BufferedReader identifierReader = null;
        try {
            pathReader = new BufferedReader(new FileReader(file));
            // An empty resources file names no identifier file.
            final String identifierPath = pathReader.readLine();
            // A missing first line becomes an empty path. That File does not exist, so the
            // identifier stays unchanged, yet the method still returns true.
            final File identifierFile = new File(identifierPath == null ? "" : identifierPath);
            if (identifierFile.exists()) {
                identifierReader = new BufferedReader(new FileReader(identifierFile));
                // Only the first line is used; an empty identifier file sets the identifier to
                // null.
                this.resourceUserIdentifier = identifierReader.readLine();
            }
        }
        catch (FileNotFoundException ex) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + ex.toString());
            return false;
        }
        catch (IOException ex) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + ex.toString());
            return false;
        }
        finally {
            // Runs on every path, including the early returns in the catch blocks, so neither
            // reader is left open; identifierReader is still null when no identifier file was
            // opened.
            NxUtils.close(pathReader);
            NxUtils.close(identifierReader);
        }
        return true;
    }

    /**
     * osPlatform is fixed to "Mobile". The other values come from NxSystemInfo, which
     * NxLogManager.initialize sets up before calling this.
     */
    public void loadSystemInfo() {
        final NxSystemInfo instance = NxSystemInfo.getInstance();
        this.deviceName = instance.getDeviceName();
        this.osName = instance.getOsName();
        this.osPlatform = "Mobile";
        this.appVersionCode = instance.getVersionCode();
        this.appVersion = instance.getVersionName();
    }

    /**
     * A mid already stored in preferences wins, and the argument is then ignored. The sentinel
     * "isNotExist" means nothing is stored, in which case the passed uuid is used, or a generated
     * one if it is null, and saved under "mid". Example: an empty store and a null uuid save and
     * return a new UUID; a later call returns that same value.
     */
    public String midForDevice(final Context context, String uuid) {
        this.sharedPreference = new NxSharedPreference();
        final String uuidInNxPreference = this.sharedPreference.getUuidInNxPreference(context);
        String mid = uuidInNxPreference;
        if (uuidInNxPreference.equals("isNotExist")) {
            if (uuid != null) {
                NxLogcat.d("UUID is not exist In preference!");
            }
            else {
                uuid = NxUtils.generateUUID();
            }
            this.sharedPreference.setDataInNxPreference(context, "mid", mid = uuid);
        }
        return mid;
    }

    public void setAdid(final String adid) {
        this.adid = adid;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(final long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    /**
     * Setting zero forces getCurrentTime to reload the base time from the database on its next
     * call.
     */
    public void setBaseTime(final long baseTime) {
        this.baseTime = baseTime;
    }

    public void setClientIPAddress(final String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    /**
     * Does not clear baseTime, so a cached non-zero base time stays in use after the key changes.
     */
    public void setCurrentLogKey(final long currentLogKey) {
        this.currentLogKey = currentLogKey;
    }

    public void setDevLogLevel(final int devLogLevel) {
        this.devLogLevel = devLogLevel;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Adds only to a map already supplied through setUserInfo and never creates one; it returns
     * false when NxUtils.isNullOrEmpty holds for userInfo.
     */
    public boolean setExtraUserInfo(final String key, final String value) {
        if (NxUtils.isNullOrEmpty(this.userInfo)) {
            return false;
        }
        this.userInfo.put(key, value);
        return true;
    }

    public void setGameClientInfo(final Map<String, Object> gameClientInfo) {
        this.gameClientInfo = gameClientInfo;
    }

    public void setInitUpTime(final long initUpTime) {
        this.initUpTime = initUpTime;
    }

    /**
     * Writes the same field as setClientIPAddress.
     */
    public void setIpAddress(final String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    public void setMid(final String mid) {
        this.mid = mid;
    }

    public void setOsName(final String osName) {
        this.osName = osName;
    }

    public void setOsPlatform(final String osPlatform) {
        this.osPlatform = osPlatform;
    }

    public void setPrevStage(final int prevStage) {
        this.prevStage = prevStage;
    }

    public void setResourceUserIdentifier(final String resourceUserIdentifier) {
        this.resourceUserIdentifier = resourceUserIdentifier;
    }

    /**
     * Replaces the counter object itself; passing null leaves getSequenceNo without a counter
     * until initialize creates one.
     */
    public void setSequenceNo(final AtomicLong sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setTimeSync(final boolean timeSync) {
        this.timeSync = timeSync;
    }

    public void setUserInfo(final Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public void setUuid2(final String uuid2) {
        this.uuid2 = uuid2;
    }
}
