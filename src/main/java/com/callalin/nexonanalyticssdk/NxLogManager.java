package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * log front class
 * This class builds logs with NxLogInfo, enqueues them to the database and keeps the module scheduler.
 */
class NxLogManager {
    /**
     * Only STATE_STOP is assigned in this class. The other values are set by code that drives the
     * streamline.
     */
    public static final int STATE_COMPLETED_TIMESYNC = 3;
    public static final int STATE_INITIALIZED = 2;
    /**
     * constant
     */
    public static final int STATE_PROCESSING_INITIALIZE = 1;
    public static final int STATE_STOP = 0;
    /**
     * state (stop,initialize,..)
     */
    protected static int currentState;  //Keeps current status of streamline.
    private NxDatabase database;     //Connector with Nexon log sqlite database
    private NxLogInfo logInfo;    //Keeps log information,timesync time,player info,play time, etc.
    private NxScheduler scheduler; //Scheduler of log sending.

    /**
     * private constructer
     */
    private NxLogManager() {
    }

    /**
     * public member methods
     **************************************************************************/

    /**
     * get instance
     *
     * @return Single instance of NxLogManager
     */
    public static NxLogManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * process log and enqueue current log to database
     *
     * @param createUpTime create time
     * @param logType      log type
     * @param logBody      log body (data)
     * @param isSaveLog    flag passed to the database insert
     * @return EnqueueCoreLog success
     */
    /*package*/ boolean enqueueCoreLog(final long createUpTime, final String logType, final Object logBody, boolean isSaveLog) {
        // Returns false without writing when stopped or when the database insert fails. The log is
        // built from the shared NxLogInfo at call time, not at createUpTime.
        boolean isEnqueueLogSuccess = true;   //Keeps EnqueueCoreLog result.
        long elapsedUptime;   //Elapsed Upptime for log creation.

        //Break if status is stop.
        if (currentState == STATE_STOP) return false;

        /*=== add header,Player Data to log string. === */
        final NxLogCreator logCreator = new NxLogCreator(logInfo); //for optimize.
        // The header must come before the body so the creator's output is header followed by body.
        logCreator.createHeaderLog();   //default header
        logCreator.addBodyLog(logType, logBody);    //default body

		/*=== Change uptime to elapsed uptime for log creation. === */
        elapsedUptime = createUpTime - logInfo.getInitUpTime();

		/*=== Save log to sqlite database. === */
        try {
            scheduler.executeLogSenderInOverCounter();
            database.insertLog(logCreator.toString(), logInfo.getCurrentLogKey(), elapsedUptime, logType, isSaveLog);
        } catch (NxDatabaseException e) {
            // After a database failure the manager is stopped, so every later enqueue returns
            // false until the state changes.
            new NxExceptionManager().writeException(e);
            stop();
            NxLogcat.i("Exception in EnqueueCoreLog, exception : " + e.toString());
            isEnqueueLogSuccess = false;
            return isEnqueueLogSuccess;
        }
        return isEnqueueLogSuccess;
    }

    /**
     * process ErrorLog and enqueue current log to database
     *
     * @param errorInfo NxLogInfo.KEY_ERROR_CODE : -> Errorcode
     *                  NxLogInfo.KEY_CREATE_UP_TIME : Current time
     *                  NxLogInfo.KEY_COMMENT : -> error comment
     */
    /*package*/ void enqueueErrorLog(final Map<String, Object> errorInfo) {
        // "summary_type" must be present as an Integer, or unboxing throws. The summary is counted
        // even when no log row follows. Type 1 means count only.
        final int summaryInfoType = (Integer) errorInfo.remove("summary_type");
        try {
            database.insertSummaryInfo(NxLogInfo.KEY_STABILITY_TYPE, summaryInfoType);
        } catch (NxDatabaseException e) {
            stop();    //log save failed. stop nxlib.
            new NxExceptionManager().writeException(e);
            return;
        }

        if (summaryInfoType == 1) {
            return;    //No need to save log
        }

        /*=== Gather error information. (error code,comment) === */
        final long createUpTime = ((long) errorInfo.remove(NxLogInfo.KEY_CREATE_UP_TIME));
        final int errorCode = (int) errorInfo.remove(NxLogInfo.KEY_ERROR_CODE);
        String comment = (String) errorInfo.remove(NxLogInfo.KEY_COMMENT); //Temp comment.

        /*=== Create log map. === */
        errorInfo.put(NxLogInfo.KEY_STAGE_CODE, logInfo.getPrevStage());  //현재 스테이지코드 삽입
        errorInfo.put(NxLogInfo.KEY_PREV_STAGE_CODE, NxLogInfo.VALUE_STAGE_INVALID_CODE);  //이전스테이지를 invalid 설정
        errorInfo.put(NxLogInfo.KEY_ERROR_CODE, errorCode);
        if (comment != null) {
            errorInfo.put(NxLogInfo.KEY_COMMENT, comment);    //If comment is null, this function dismiss insert comment.
        }

        /*=== Enqueue Error Log. === */
        enqueueCoreLog(createUpTime, NxLogInfo.KEY_STABILITY_TYPE, errorInfo, true);
    }

    /**
     * read current saved exception log and enqueue it to sql database
     */
    void enqueueExceptionLog() {
        // Null means no saved exceptions. The crash dumps are enqueued with isSaveLog false.
        final List<Map<String, Object>> lastExceptions = new NxExceptionManager().readException();
        if (lastExceptions == null) {
            return;
        }
        final Map<String, Object> body = new HashMap<String, Object>(); //Create crashdump map contains last crashdump data as list.
        body.put("crashdumps", lastExceptions);
        enqueueCoreLog(SystemClock.uptimeMillis(), "NXLog_Exception", body, false);
    }

    /**
     * process log and enqueue current log to database
     *
     * @param logInfo log data
     */
    /*package*/ void enqueueLog(Map<String, Object> logInfo) {

        /*=== Check if there is summary info type in log Info. === */
        final String logType = (String) logInfo.remove(NxLogInfo.KEY_LOG_TYPE);
        final int summaryInfoType = (Integer) logInfo.remove("summary_type");

        try {

            database.insertSummaryInfo(logType, summaryInfoType);    //Save summary info to database.

        } catch (final NxDatabaseException e) {

            stop();    //log save failed. stop nxlib.
            new NxExceptionManager().writeException(e);
            return;
        }

        if (summaryInfoType == 1) {

            return;    //No need to save log.
        }

        /*=== Gather log information. (uptime) === */
        final long createUpTime = ((long) logInfo.remove(NxLogInfo.KEY_CREATE_UP_TIME));

        /*
		 * Set Mobile Funnel Specific Informations.
		 */
        if (logType.equals(NxLogInfo.KEY_MOBILE_FUNNEL_TYPE)) {
            NxSystemInfo sysInfo = NxSystemInfo.getInstance();
            logInfo = sysInfo.fillAppInfo(logInfo);
            logInfo = sysInfo.fillDeviceInfo(logInfo);

            String stageName = (String) logInfo.get(NxLogInfo.KEY_FUNNEL_STAGE_NAME);

            	/* Insert Funnel Name */
            try {
                database.insertFunnelName(stageName);
            } catch (NxDatabaseException e) {
                stop();
                new NxExceptionManager().writeException(e);
                return;
            }
        }

        enqueueCoreLog(createUpTime, logType, logInfo, true);
    }

    /**
     * process stage log and enqueue current log to database
     *
     * @param stageInfo stage data
     */
    /*package*/ void enqueueStageLog(final Map<String, Object> stageInfo) {

		/*=== Check if there is summary info type in log Info. === */
        final int summaryInfoType = (int) stageInfo.remove("summary_type");
        try {

            database.insertSummaryInfo(NxLogInfo.KEY_STABILITY_TYPE, summaryInfoType);    //Save summary info to database.

        } catch (final NxDatabaseException e) {

            stop();    //log save failed. stop nxlib.
            new NxExceptionManager().writeException(e);
            return;
        }

        if (summaryInfoType == 1) {
            return;    //No need to save log.
        }

		/*=== Gather log information. (stageCode ,uptime) === */
        final long createUpTime = ((long) stageInfo.remove(NxLogInfo.KEY_CREATE_UP_TIME));
        // A stage log records the previous stage before updating it. Stages 1 then 2 produce
        // (stage 1, prev -3) and (stage 2, prev 1) when 1 is the first stage after startup.
        final int stageCode = (int) stageInfo.remove(NxLogInfo.KEY_STAGE_CODE);
        String comment = (String) stageInfo.remove(NxLogInfo.KEY_COMMENT); //Temp comment.

		/*=== Create log map. === */
        stageInfo.put(NxLogInfo.KEY_STAGE_CODE, stageCode);
        stageInfo.put(NxLogInfo.KEY_PREV_STAGE_CODE, logInfo.getPrevStage());
        stageInfo.put(NxLogInfo.KEY_ERROR_CODE, NxLogInfo.VALUE_STAGE_INVALID_CODE);
        if (comment != null) {
            stageInfo.put(NxLogInfo.KEY_COMMENT, comment);    //If comment is null, this function dismiss insert comment.
        }

		/*=== Change current stage code to previous stage code. === */
        logInfo.setPrevStage(stageCode);

		/*=== Enqueue Stage Log. === */
        enqueueCoreLog(createUpTime, NxLogInfo.KEY_STABILITY_TYPE, stageInfo, true);
    }

    /**
     * create System Information Log
     *
     * @param errorInfo log body, filled with system information
     */
    /*package*/ void enqueueSystemInfoLog(final Map<String, Object> errorInfo) {
        // The body is filled first. KEY_CREATE_UP_TIME must be present as a Long and is removed so
        // it is not sent in the body.
        NxSnapshotWorker.fillSystemLogBody(errorInfo);
        final long createUpTime = (long) errorInfo.remove(NxLogInfo.KEY_CREATE_UP_TIME);
        enqueueCoreLog(createUpTime, "NXLog_SystemSnapshotM", errorInfo, false);
    }

    /**
     * create initialize map and enqueue initialize log to db
     * this method initializes components
     * such as database, system info, log info and scheduler.
     */
    void initialize() {

		/*=== Initialize all of components. === */
        final Context context = NxContextManager.getInstance().getContext();
        // Order matters. NxSystemInfo must be initialized before logInfo.loadSystemInfo reads it,
        // and the ADID is loaded before the first header is built.
        database = NxDatabase.getInstance(context);    //Connector with Nexon log sqlite database
        NxSystemInfo.getInstance().initialize(context); //NxSystemInfo 생성
        logInfo = NxLogInfo.getInstance();  //Singleton log info.
        logInfo.loadADID(context);
        logInfo.loadSystemInfo();

        scheduler = new NxScheduler(); //for log sender
        scheduler.cancelAll();
        scheduler.startAll();

		/*=== Add moduleVersion to log. === */
        final Map<String, Object> initMap = new HashMap<String, Object>();
        initMap.put("moduleVersion", NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION);
        final String appName = NxSystemInfo.getApplicationName(context);
        initMap.put("app_name", appName);
        final String appVersionName = NxSystemInfo.getAppVersionName(context);
        initMap.put("app_version", appVersionName);
        final String osVersion = "Android " + Build.VERSION.RELEASE;
        initMap.put("os_name", osVersion);

		/*=== Enqueue Initialize Log. === */
        final boolean initLogEnqueued = enqueueCoreLog(SystemClock.uptimeMillis(),
                NxLogInfo.KEY_INITIALIZE_TYPE, initMap, false);
        NxLogcat.d("enqueue success : " + initLogEnqueued);

        // If the initialize log could not be stored, nothing else runs, including crash replay and
        // display meta loading.
        if (!initLogEnqueued) {
            return;
        }

        //이전 크래쉬로그 읽고 DB에 저장
        enqueueExceptionLog();

        NxUserEventWorker.loadDisplayMetaInfo(null, context.getApplicationContext(), null);

		/*=== Notify Initialize to developers. === */
        NxLogcat.i("Initialize Completed!");
    }

    /**
     * This function is only used for test stub.
     * this method initializes components and erase all log.
     *
     * @param testStubInfo contains config info.
     */
    void initialize_TEST(final Map<String, Object> testStubInfo) {

        /*=== Initialize all of components. === */
        final Context context = NxContextManager.getInstance().getContext();
        // configInfo is taken out before initialize. It can only be applied after initialize,
        // because that is where the scheduler is created.
        Map<String, Object> configInfo = (Map<String, Object>) testStubInfo.remove("configInfo");

        /*=== Delete all of log. === */
        context.deleteDatabase(NxDatabase.DATABASE_NAME);

        initialize(); //modules, scheduler init

        scheduler.setUpConfigInfo_TEST(configInfo);
    }

    /**
     * @param restartInfo external period information
     */
    void restartLogSender(final Map<String, Object> restartInfo) {

        scheduler.cancelLogSender();  //Cancel the log sending

        // Both values must be present with these types, or the casts fail. The period is used as
        // both initial delay and interval, so the first send happens one full period after
        // restart.
        final long period = (long) restartInfo.get(NxLogInfo.KEY_EXTERNAL_PERIOD);
        final TimeUnit timeUnit = (TimeUnit) restartInfo.get(NxLogInfo.KEY_EXTERNAL_TIMEUNIT);

        scheduler.scheduleLogSender(period, period, timeUnit);
    }

    /**
     * stop schedulers
     */
    void stop() {

        // The state is set before cancelling. scheduler is null if initialize never ran, so only
        // the state changes then.
        currentState = STATE_STOP;
        if (scheduler != null) {
            scheduler.cancelAll();    //Stop all of schedulers.
        }
    }

    /**
     * Holder class: the instance is created lazily and safely on first getInstance, through class
     * initialization.
     */
    private static class Singleton {
        private static final NxLogManager INSTANCE = new NxLogManager();
    }
}
