/*
 * Stores analytics log entries in a local SQLite database and hands them out in batches for
 * sending. Log rows are grouped under a log_key in log_common_info, which holds each group's base
 * time and time-sync flag. loadNxLogInfo joins the two tables and fills shared buffers that
 * getBulkLog, getLogIds and getBulkNxLogType then hand out; the first two clear their buffer as
 * they do. Summary rows record an outcome code per log type, which popSummaryInfo counts and
 * deletes in one transaction, while summary_sub_info keeps one begin-time row. The single instance
 * comes from getInstance, and connect must run before the query methods that use its connection.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Schema creation, upgrade and connection settings run through the SQLiteOpenHelper callbacks;
 * every other method works on the connection opened by connect.
 */
class NxDatabase extends SQLiteOpenHelper {
    interface JournalMode {
        String PERSIST = "PERSIST";
        String TRUNCATE = "TRUNCATE";
        String OFF = "OFF";
        String WAL = "WAL";
    }

    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases stored at a lower version,
     * so a matching case must be added there.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "nxlog";

    private static final String TABLE_NAME_LOG = "log";
    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_PASSINGTIME = "passing_time";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";

    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private static final String COLUMN_BASETIME = "base_time";
    private static final String COLUMN_TIMESYNC = "time_sync";

    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";

    private static final String TABLE_NAME_FUNNELS = "funnels";
    private static final String COLUMN_FUNNEL_ID = "funnel_id";
    private static final String COLUMN_FUNNEL_NAME = "funnel_name";

    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private final String QUERY_PRAGMA_JOURNAL = "PRAGMA journal_mode=";
    /**
     * Each log row points at one log_common_info row through log_key; its passing_time is stored
     * relative to that group's base_time.
     */
    private final String QUERY_CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_NAME_LOG +
            "(" + COLUMN_LOGID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_CONTENTS + " TEXT, " +
            COLUMN_PASSINGTIME + " INTEGER, " +
            COLUMN_LOG_KEY + " INTEGER, " +
            COLUMN_LOG_TYPE + " TEXT, " +
            COLUMN_IS_NXLOG_TYPE + " INTEGER, " +
            "FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES " + TABLE_NAME_LOG_COMMON_INFO +
            " (" + COLUMN_LOG_KEY + ")" +
            ");";
    /**
     * time_sync starts at 0 and is set by updateBaseTimeAndTimeSync; loadNxLogInfo reads it as
     * synced only when it equals 1.
     */
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO +
            "(" + COLUMN_LOG_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_BASETIME + " INTEGER, " +
            COLUMN_TIMESYNC + " INTEGER DEFAULT 0" +
            ")";
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO +
            "(" + COLUMN_LOG_TYPE + " TEXT, " +
            COLUMN_SUMMARY_TYPE + " INTEGER " +
            ");";
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO +
            "(" + COLUMN_SUMMARY_BEGIN_TIME + " INTEGER " +
            ");";
    private final String QUERY_CREATE_FUNNELS_TABLE = "CREATE TABLE " + TABLE_NAME_FUNNELS + " ( "
            + COLUMN_FUNNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FUNNEL_NAME + " TEXT "
            + " );";

    /**
     * The %d placeholders in these templates are filled by String.format with long or int values,
     * not bound as arguments.
     */
    private final String QUERY_SELECT_BASETIME = "SELECT " + COLUMN_BASETIME + " FROM " + TABLE_NAME_LOG_COMMON_INFO +
            " WHERE " + COLUMN_LOG_KEY + " = %d ";
    private final String QUERY_SELECT_FUNNEL_NAMES = "SELECT " + COLUMN_FUNNEL_NAME + " FROM " + TABLE_NAME_FUNNELS;
    private final String QUERY_SELECT_COUNT =
            "SELECT COUNT(" + COLUMN_LOGID + ") FROM " + TABLE_NAME_LOG;
    private final String QUERY_SELECT_LOG_KEY =
            "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;";
    private final String QUERY_SELECT_LAST_LOG_KEY =
            "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " DESC LIMIT 1";
    private final String QUERY_SELECT_LOG_INFO_WITH_LIMIT =
            "SELECT " + COLUMN_LOGID + ", " + COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE +
                    " FROM " + TABLE_NAME_LOG + " LIMIT %d;";
    /**
     * Returns up to the given limit of log rows from one log_key group in log_id order, each
     * carrying the group's base_time and time_sync; loadNxLogInfo reads the columns by position 0
     * to 6 in this order.
     */
    private final String QUERY_SELECT_LOG = "SELECT "
            + TABLE_NAME_LOG + "." + COLUMN_LOGID + ", "
            + TABLE_NAME_LOG + "." + COLUMN_CONTENTS + ", "
            + TABLE_NAME_LOG + "." + COLUMN_PASSINGTIME + ", "
            + TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE + ", "
            + TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE + ", "
            + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_BASETIME + ", "
            + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC

            + " FROM " + TABLE_NAME_LOG
            + " INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON "
            + TABLE_NAME_LOG + "." + COLUMN_LOG_KEY + " = " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY
            + " WHERE " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY + " = %d "
            + "ORDER BY " + TABLE_NAME_LOG + "." + COLUMN_LOGID + " ASC LIMIT %d ;";

    private final String QUERY_SELECT_SUMMARY_INFO = "SELECT " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " FROM " + TABLE_NAME_SUMMARY_INFO;
    /**
     * Only the row with rowid 1 is read; in an empty table the first insert gets rowid 1, so
     * insertSummaryBeginTime must run once before this and the matching update find anything.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME = "SELECT " + COLUMN_SUMMARY_BEGIN_TIME + " FROM " + TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = 1";

    private final String QUERY_INSERT_FUNNEL_NAME = "INSERT INTO " + TABLE_NAME_FUNNELS
            + " ( " + COLUMN_FUNNEL_NAME + " ) VALUES ( ? )";
    private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE = "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO +
            " ( " + COLUMN_BASETIME + ") VALUES ( %d );";
    private final String QUERY_INSERT_LOG = "INSERT INTO " + TABLE_NAME_LOG +
            " ( "
            + COLUMN_CONTENTS + ", "
            + COLUMN_PASSINGTIME + ", "
            + COLUMN_LOG_KEY + ", "
            + COLUMN_LOG_TYPE + ", "
            + COLUMN_IS_NXLOG_TYPE
            + ") VALUES ( ?, ?, ?, ?, ? );";
    private final String QUERY_INSERT_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO +
            " ( " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " )" +
            " VALUES ( ?, ? )";
    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME = "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO +
            " ( " + COLUMN_SUMMARY_BEGIN_TIME + " ) " +
            "VALUES ( %d )";
    /**
     * No column list is given, so each value tuple must match summary_info's two columns in table
     * order: log_type, then summary_type.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " " +
            "VALUES %s;";

    private final String QUERY_UPDATE_BASETIME_TIMESYNC = "UPDATE " + TABLE_NAME_LOG_COMMON_INFO +
            " SET " + COLUMN_BASETIME + " = %d, " + COLUMN_TIMESYNC + " = %d " +
            " WHERE " + COLUMN_LOG_KEY + " = %d;";
    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME = "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO +
            " SET " + COLUMN_SUMMARY_BEGIN_TIME + " = %d " +
            "WHERE rowid = 1";

    private final String QUERY_DELETE_SUMMARY_INFO = "DELETE FROM " + TABLE_NAME_SUMMARY_INFO;
    /**
     * Used as the WHERE argument of SQLiteDatabase.delete, which supplies the DELETE FROM part
     * itself.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY =
            COLUMN_LOG_KEY + " = %d";
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID =
            COLUMN_LOGID + " IN ( %s )";

    /**
     * Shared between loadNxLogInfo, which fills these, and getLogIds, getBulkLog and
     * getBulkNxLogType, which hand them out.
     */
    private StringBuilder logIdCounterBuilder;
    private StringBuilder logContentBuilder;
    private ArrayList<NxDatabaseLogData> loadedNxLogType;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NxDatabase instance;
    private SQLiteDatabase dbConnection = null;
    /**
     * Defaults to 1000; setStorageLimitCount only accepts positive values.
     */
    private int storageLimitCount = 1000;

    /**
     * The builders are reused for every load, so their initial capacities are allocated once.
     */
    private NxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        logIdCounterBuilder = new StringBuilder(2048);
        logContentBuilder = new StringBuilder(40960);
        loadedNxLogType = new ArrayList<>();
    }

    /**
     * Any failure, including a null connection before connect, is logged with the query and
     * rethrown as NxDatabaseException.
     */
    private void executeSqlQuery(String sqlQuery) throws NxDatabaseException {
        try {
            dbConnection.execSQL(sqlQuery);
        } catch (Exception exception) {
            NxLogcat.e("Exception " + exception.toString() + ", Query : " + sqlQuery);
            throw new NxExceptionManager().createNxDatabaseException(exception);
        }
    }

    private void executeSqlQuery(String sqlQuery, Object[] bindArgs) throws NxDatabaseException {
        try {
            dbConnection.execSQL(sqlQuery, bindArgs);
        } catch (Exception exception) {
            NxLogcat.e("Exception " + exception.toString() + ", Query : " + sqlQuery);
            throw new NxExceptionManager().createNxDatabaseException(exception);
        }
    }

    /**
     * Errors are not wrapped here; each caller catches them and converts them itself.
     */
    private Cursor executeSqlQueryForCursor(String sqlQuery) throws Exception {
        return dbConnection.rawQuery(sqlQuery, null);
    }

    /**
     * Only the first call's context is used; later calls get the same object whatever context they
     * pass.
     */
    public static NxDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NxDatabase(context);
        }

        return instance;
    }

    /**
     * Called from onUpgrade for databases older than version 3; with no IF NOT EXISTS in the
     * statement, it throws if the funnels table is already there.
     */
    public void addFunnelDB(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME_FUNNELS + " ( "
                + COLUMN_FUNNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_FUNNEL_NAME + " TEXT "
                + " );");
    }

    /**
     * The presence of summary_info in sqlite_master decides whether the upgrade already ran, so
     * the two ALTER TABLE statements are never repeated on a database that has them.
     */
    public void addSummaryDB(SQLiteDatabase db) {
        Cursor cursor = null;

        String checkSummaryTable = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name ='%s'", TABLE_NAME_SUMMARY_INFO);
        try {
            cursor = db.rawQuery(checkSummaryTable, null);
            cursor.moveToFirst();
            // An empty result leaves the cursor after the last row straight away, which is how a
            // missing table is detected.
            if (cursor.isAfterLast()) { // summary table doesn't exist.
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN " + COLUMN_LOG_TYPE + " TEXT ");
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN " + COLUMN_IS_NXLOG_TYPE + " INTEGER ");
                db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
                db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // add summary
    public void checkAndSetSummary(Map<String, Integer> summaryMap, Map<String, Object> messagesSummary, String mapKey, int totalMessageNumber) {
        // An empty counter map adds nothing, so a category with no rows is absent from the result
        // rather than present with a zero total.
        if (summaryMap.isEmpty()) {
            return;
        }

        ArrayList<Map<String, Object>> eachSummary = new ArrayList<Map<String, Object>>();

        // HashMap key order is unspecified, so per-type entries can come out in any order; only
        // the total entry is always last.
        for (String logType : summaryMap.keySet()) {
            int messagesNumber = summaryMap.get(logType);
            Map<String, Object> summary = new HashMap<String, Object>();
            summary.put("typename", logType);
            summary.put("count", messagesNumber);

            eachSummary.add(summary);
        }

        Map<String, Object> totalSummary = new HashMap<String, Object>();
        totalSummary.put("typename", "total");
        totalSummary.put("count", totalMessageNumber);
        // The total comes from the caller's running count, not from summing the map;
        // popSummaryInfo keeps both from the same rows, so they agree.
        eachSummary.add(totalSummary);

        messagesSummary.put(mapKey, eachSummary);
    }

    /**
     * Must succeed before any method that uses dbConnection; getWritableDatabase also triggers
     * onConfigure and, when needed, onCreate or onUpgrade.
     */
    public void connect() throws NxDatabaseException {
        try {
            dbConnection = this.getWritableDatabase();
        } catch (Exception exception) {
            NxLogcat.e("DB connection Exception :" + exception.toString());
            throw new NxExceptionManager().createNxDatabaseException(exception);
        }
    }

    /**
     * The argument is spliced verbatim into "log_id IN ( ... )", so it must be a comma-separated
     * list of ids such as "7,8 " as returned by getLogIds.
     */
    public int deleteLog(String selectedNxGlobalIDs) throws NxDatabaseException {
        return deleteSqlQuery(TABLE_NAME_LOG,
                String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, selectedNxGlobalIDs));
    }

    /**
     * Uses a local builder, not the shared field, so a pending loadNxLogInfo result is left
     * untouched.
     */
    public int deleteLog(final List<NxDatabaseLogData> sendingLogList) throws NxDatabaseException {
        StringBuilder logIdCounterBuilder = new StringBuilder();

        for (NxDatabaseLogData data : sendingLogList) {
            logIdCounterBuilder.append(data.getLogId());
            logIdCounterBuilder.append(",");
        }
        // Replaces the trailing comma with a space; for ids 7 and 8 this gives "7,8 ". An empty
        // list leaves the builder empty, and setCharAt at index -1 then throws, so the list must
        // hold at least one entry.
        logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() - 1, ' ');

        return deleteLog(logIdCounterBuilder.toString());
    }

    /**
     * log_key is the primary key, so at most one row can match; true means that row existed and
     * was removed.
     */
    public boolean deleteLogKey(long logKey) throws NxDatabaseException {
        int deleteRow = deleteSqlQuery(TABLE_NAME_LOG_COMMON_INFO,
                String.format(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey));

        return deleteRow == 1;
    }

    // if there's no rows with deleteWhere, return 0
    public int deleteSqlQuery(String table, String deleteWhere) throws NxDatabaseException {
        try {
            return dbConnection.delete(table, deleteWhere, null);
        } catch (Exception exception) {
            NxLogcat.e("Exception " + exception.toString());
            throw new NxExceptionManager().createNxDatabaseException(exception);
        }
    }

    /**
     * Returns 0 when no group has this key, which callers cannot tell apart from a stored base
     * time of 0.
     */
    public long getBaseTime(long logKey) throws NxDatabaseException {
        Cursor cursor = null;
        long baseTime = 0L;

        String query = String.format(QUERY_SELECT_BASETIME, logKey);
        try {
            cursor = this.executeSqlQueryForCursor(query);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                baseTime = 0L;
            } else {
                baseTime = cursor.getLong(0);
            }
        } catch (Exception exception) {
            NxLogcat.e("Exception : " + exception.toString() + ", Query : " + query);
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return baseTime;
    }

    /**
     * Reading also clears the buffer, so a second call without a new load returns an empty string,
     * and a following loadNxLogInfo starts from an empty buffer.
     */
    public String getBulkLog() {
        String logContents = logContentBuilder.toString();
        logContentBuilder.setLength(0);

        return logContents;
    }

    /**
     * Returns the shared list itself, so its contents change on the next loadNxLogInfo that finds
     * rows.
     */
    public List<NxDatabaseLogData> getBulkNxLogType() {
        return loadedNxLogType;
    }

    /**
     * Returns the highest log_key, or 0 when log_common_info is empty; AUTOINCREMENT keys start at
     * 1, so 0 never names a real group.
     */
    public long getLatestLogKey() throws NxDatabaseException {
        Cursor cursor = null;
        long logKey = 0;

        try {
            cursor = this.executeSqlQueryForCursor(QUERY_SELECT_LAST_LOG_KEY);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                logKey = 0L;
            } else {
                logKey = cursor.getLong(0);
            }
        } catch (Exception exception) {
            NxLogcat.e("Exception : " + exception.toString() + ", Query : " + QUERY_SELECT_LAST_LOG_KEY);
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return logKey;
    }

    /**
     * Counts every row in the log table across all groups.
     */
    public int getLogCount() throws NxDatabaseException {
        int logCount = 0;
        Cursor cursor = null;

        try {
            cursor = this.executeSqlQueryForCursor(QUERY_SELECT_COUNT);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                logCount = 0;
            } else {
                logCount = cursor.getInt(0);
            }
        } catch (Exception exception) {
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return logCount;
    }

    /**
     * Like getBulkLog, reading empties the buffer; the string keeps the trailing space left by
     * loadNxLogInfo.
     */
    public String getLogIds() {
        String loadedLogIds = logIdCounterBuilder.toString();
        logIdCounterBuilder.setLength(0);

        return loadedLogIds;
    }

    /**
     * The parameter shadows the storageLimitCount field, so the caller's value sets the LIMIT.
     */
    public List<NxDatabaseLogData> getLogToDelete(int storageLimitCount) throws NxDatabaseException {
        Cursor cursor = null;
        // The query has no ORDER BY, so which rows come back follows SQLite's scan order.
        String query = String.format(QUERY_SELECT_LOG_INFO_WITH_LIMIT, storageLimitCount);

        try {
            cursor = this.executeSqlQueryForCursor(query);
            cursor.moveToFirst();

            ArrayList<NxDatabaseLogData> list = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                NxDatabaseLogData data = new NxDatabaseLogData();
                long logId = cursor.getLong(0);
                data.setLogId(logId);
                String logType = cursor.getString(1);
                data.setLogType(logType);
                int isNxLogType = cursor.getInt(2);
                data.setNxlogFlag(isNxLogType);
                list.add(data);
                cursor.moveToNext();
            }
            return list;
        } catch (Exception exception) {
            NxLogcat.e("Exception : " + exception.toString() + ", Query : " + query);
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the lowest log_key, or 0 when there are no groups.
     */
    public long getOldestLogKey() throws NxDatabaseException {
        Cursor cursor = null;
        long logKey = 0;

        try {
            cursor = this.executeSqlQueryForCursor(QUERY_SELECT_LOG_KEY);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                logKey = 0;
            } else {
                logKey = cursor.getInt(0);
            }
        } catch (Exception exception) {
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return logKey;
    }

    public int getStorageLimitCount() {
        return storageLimitCount;
    }

    /**
     * Returns 0 if the begin-time row has not been inserted yet.
     */
    public long getSummaryBeginTime() throws NxDatabaseException {
        Cursor cursor = null;
        long summaryBeginTime = 0;

        try {
            cursor = this.executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_BEGIN_TIME);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                summaryBeginTime = 0;
            } else {
                summaryBeginTime = cursor.getLong(0);
            }
        } catch (Exception exception) {
            NxLogcat.e("Exception : " + exception.toString() + QUERY_SELECT_SUMMARY_BEGIN_TIME);
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return summaryBeginTime;
    }

    /**
     * Creates a new group row; its AUTOINCREMENT key can then be read with getLatestLogKey.
     */
    public void insertBaseTimeAndCreateLogKey(long baseTime) throws NxDatabaseException {
        this.executeSqlQuery(String.format(QUERY_INSERT_COMMON_BASE_TIME_VALUE, baseTime));
    }

    /**
     * Writes one summary row per entry whose nxlog flag is 1, grouped into multi-row INSERT
     * statements of at most 500 rows each; entries with any other flag are skipped.
     */
    public void insertBulkSummaryInfo(List<NxDatabaseLogData> sendingLogList, int summaryType) throws NxDatabaseException {
        if (sendingLogList.size() == 0) {
            return;
        }

        Iterator<NxDatabaseLogData> it = sendingLogList.iterator();
        NxDatabaseLogData data = null;
        StringBuilder logInfoBuilder = new StringBuilder();
        List<Object> bindArgs = new ArrayList<Object>();
        int dataCnt = 0;
        boolean isDoSummary = false;

        while (it.hasNext()) {
            data = it.next();

            // Only entries flagged 1 are counted, matching what loadNxLogInfo keeps in
            // loadedNxLogType.
            if (data.getNxlogFlag() != 1) {
                continue;
            }

            String logType = data.getLogType();
            // The log type is bound as an argument, while the int summaryType is written directly
            // into the SQL text.
            logInfoBuilder.append("(?,");
            bindArgs.add(logType);
            logInfoBuilder.append(summaryType);
            logInfoBuilder.append("),");

            dataCnt++;
            isDoSummary = true;

            // 500 is the maximum
            if (dataCnt >= 500) {
                logInfoBuilder.setCharAt(logInfoBuilder.length() - 1, ' ');
                executeSqlQuery(String.format(QUERY_INSERT_BULK_SUMMARY_INFO, logInfoBuilder.toString()), bindArgs.toArray());
                logInfoBuilder.setLength(0);
                bindArgs.clear();
                NxLogcat.i("Do insert Bulk Summary Log .. 500 count upper, dataCnt : " + dataCnt);
                dataCnt = 0;
                isDoSummary = false;
            }
        }

        NxLogcat.i("Bulk insert dataCnt : " + dataCnt);

        // Zero here means nothing was added since the last flush, including when no entry was
        // flagged.
        if (dataCnt == 0) {
            return;
        }

        // Replaces the trailing comma of the last tuple before executing.
        if (isDoSummary == true) {
            logInfoBuilder.setCharAt(logInfoBuilder.length() - 1, ' ');
            executeSqlQuery(String.format(QUERY_INSERT_BULK_SUMMARY_INFO, logInfoBuilder.toString()), bindArgs.toArray());
        }

    }

    public void insertFunnelName(String funnelName) throws NxDatabaseException {
        executeSqlQuery(QUERY_INSERT_FUNNEL_NAME, new Object[]{funnelName});
    }

    /**
     * The boolean is stored as 1 or 0 in is_nxlog_type, the form that loadNxLogInfo and
     * getLogToDelete compare against 1.
     */
    public void insertLog(String contents,
                          long logKey,
                          long passingTime,
                          String nxgLogType,
                          boolean isNxgLogType) throws NxDatabaseException {
        executeSqlQuery(
                QUERY_INSERT_LOG,
                new Object[]{
                        contents,
                        passingTime,
                        logKey,
                        nxgLogType,
                        isNxgLogType ? 1 : 0
                }
        );
    }

    /**
     * Should run once to create the row with rowid 1 that the select and update statements
     * address.
     */
    public void insertSummaryBeginTime(long beginTime) throws NxDatabaseException {
        executeSqlQuery(String.format(QUERY_INSERT_SUMMARY_BEGIN_TIME, beginTime));
    }

    /**
     * summaryType is one of the codes that popSummaryInfo counts: 1 failed, 2 requested, 3 sent, 4
     * deleted; any other value is deleted there without being counted.
     */
    public void insertSummaryInfo(String nxgLogType, int summaryType) throws NxDatabaseException {
        executeSqlQuery(QUERY_INSERT_SUMMARY_INFO, new Object[]{nxgLogType, summaryType});
    }

    /**
     * Returns names in the order SQLite returns them, with duplicates if the same name was
     * inserted more than once.
     */
    public List<String> loadFunnelNames() throws NxDatabaseException {
        Cursor cursor = null;
        String query = QUERY_SELECT_FUNNEL_NAMES;
        try {
            cursor = this.executeSqlQueryForCursor(query);
            cursor.moveToFirst();
            List<String> savedFunnelNames = new ArrayList<String>();
            while (!cursor.isAfterLast()) {
                String funnelName = cursor.getString(0);
                savedFunnelNames.add(funnelName);
                cursor.moveToNext();
            }
            return savedFunnelNames;
        } catch (Exception exception) {
            NxLogcat.e("Exception : " + exception.toString() + ", Query : " + query);
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the shared buffers from up to loadLogLimitNum rows of the given group and returns how
     * many rows were read. logContentBuilder is appended to rather than cleared, so getBulkLog
     * must consume the previous batch first.
     */
    public int loadNxLogInfo(long logKey, int loadLogLimitNum) throws NxDatabaseException {
        Cursor cursor = null;
        int loadedCount = 0;
        String query = String.format(QUERY_SELECT_LOG, logKey, loadLogLimitNum);

        try {
            cursor = this.executeSqlQueryForCursor(query);
            cursor.moveToFirst();

            loadedCount = cursor.getCount();
            // Returning here leaves all three buffers as they were; the finally block still closes
            // the cursor.
            if (loadedCount == 0) {
                return 0;
            }
            // The previous batch's type list is dropped only once new rows exist.
            loadedNxLogType.clear();

            logIdCounterBuilder.setLength(0);
            // Entries are joined as "[c1,c2]": an opening bracket now, a comma after each entry,
            // and the last comma turned into "]" after the loop.
            logContentBuilder.append("[");
            while (!cursor.isAfterLast()) {
                long logId = cursor.getLong(0);
                String contentLog = cursor.getString(1);
                long passingTime = cursor.getLong(2);
                String logType = cursor.getString(3);
                int isNxlogType = cursor.getInt(4);
                long basetime = cursor.getLong(5);
                boolean isTimeSynced = cursor.getInt(6) == 1;

                int startIndex = logContentBuilder.length();
                logContentBuilder.append(contentLog);
                // Gets the start offset of the entry just appended and its absolute time,
                // base_time plus passing_time, for example 1000 + 250 = 1250.
                NxLogCreator.fillInLogContents(startIndex, logContentBuilder, basetime + passingTime, isTimeSynced);
                logContentBuilder.append(",");

                logIdCounterBuilder.append(logId + ",");
                if (isNxlogType == 1) {
                    NxDatabaseLogData data = new NxDatabaseLogData();
                    data.setNxlogFlag(isNxlogType);
                    data.setLogType(logType);
                    loadedNxLogType.add(data);
                }
                cursor.moveToNext();
            }
            // Both trailing separators are rewritten: ids "7,8," become "7,8 " and content
            // "[c7,c8," becomes "[c7,c8]". At least one row is guaranteed by the early return.
            logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() - 1, ' ');
            logContentBuilder.setCharAt(logContentBuilder.length() - 1, ']');

        } catch (Exception exception) {
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return loadedCount;
    }

    /**
     * SQLiteOpenHelper calls this on every open before onCreate or onUpgrade, so both settings
     * apply to every connection.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    /**
     * log_common_info is created before log, whose foreign key refers to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
        db.execSQL(QUERY_CREATE_LOG_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
        db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.d("Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        // If you need to add a case statement here for each new version
        if (oldVersion < DATABASE_VERSION) {
            // Cases fall through on purpose: a version 1 database gets the summary changes and
            // then the funnels table, while a version 2 database gets only the funnels table.
            switch (oldVersion) {
                case 1:
                    addSummaryDB(db);
                case 2:
                    addFunnelDB(db);
                default:
                    break;
            }
        }
    }

    /**
     * Counts summary rows by outcome code and log type, then deletes them in the same transaction,
     * so rows are read and cleared together. Returns null when no row had a known code.
     */
    public Map<String, Object> popSummaryInfo() throws NxDatabaseException {
        Cursor cursor = null;
        Map<String, Integer> failedMessagesCounter = new HashMap<String, Integer>();
        Map<String, Integer> requestedMessagesCounter = new HashMap<String, Integer>();
        Map<String, Integer> sentMessagesCounter = new HashMap<String, Integer>();
        Map<String, Integer> deletedMessagesCounter = new HashMap<String, Integer>();

        int failedMessages = 0;
        int requestedMessages = 0;
        int sentMessages = 0;
        int deletedMessages = 0;

        try {
            // If anything throws before setTransactionSuccessful, endTransaction rolls back and
            // the summary rows stay for the next call.
            this.dbConnection.beginTransaction();
            cursor = this.executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_INFO);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String logType = cursor.getString(0);
                int summaryType = cursor.getInt(1);
                // For rows (A,1), (A,1), (B,3) this gives failed_messages with A=2 and total 2,
                // and sent_messages with B=1 and total 1.
                switch (summaryType) {
                    case 1:
                        failedMessagesCounter.put(logType, failedMessagesCounter.containsKey(logType) == true ? (failedMessagesCounter.get(logType) + 1) : 1);
                        failedMessages++;
                        break;
                    case 2:
                        requestedMessagesCounter.put(logType, requestedMessagesCounter.containsKey(logType) == true ? (requestedMessagesCounter.get(logType) + 1) : 1);
                        requestedMessages++;
                        break;
                    case 3:
                        sentMessagesCounter.put(logType, sentMessagesCounter.containsKey(logType) == true ? (sentMessagesCounter.get(logType) + 1) : 1);
                        sentMessages++;
                        break;
                    case 4:
                        deletedMessagesCounter.put(logType, deletedMessagesCounter.containsKey(logType) == true ? (deletedMessagesCounter.get(logType) + 1) : 1);
                        deletedMessages++;
                        break;
                    default:
                        break;
                }
                cursor.moveToNext();
            }

            // Deletes all summary rows, including those with codes not counted above.
            executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);
            this.dbConnection.setTransactionSuccessful();
        } catch (Exception exception) {
            NxLogcat.e("Exception : " + exception.getMessage());
            throw new NxExceptionManager().createNxDatabaseException(exception);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // A failure while ending the transaction is only logged, so the counts already
            // gathered are still returned.
            try {
                this.dbConnection.endTransaction();
            } catch (Exception exception) {
                NxLogcat.e("Transaction Exception : " + exception.toString());
            }
        }

        // create summary messages
        Map<String, Object> messagesSummary = new HashMap<String, Object>();
        checkAndSetSummary(failedMessagesCounter, messagesSummary, "failed_messages", failedMessages);
        checkAndSetSummary(requestedMessagesCounter, messagesSummary, "requested_messages", requestedMessages);
        checkAndSetSummary(sentMessagesCounter, messagesSummary, "sent_messages", sentMessages);
        checkAndSetSummary(deletedMessagesCounter, messagesSummary, "deleted_messages", deletedMessages);

        // All four categories were empty, so callers get null rather than an empty map.
        if (messagesSummary.isEmpty()) {
            return null;
        }

        return messagesSummary;
    }

    public void setJournalMode(SQLiteDatabase db, String journalMode) {
        String journalModeStr = QUERY_PRAGMA_JOURNAL + journalMode;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(journalModeStr, null);
            cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Zero and negative values are ignored, keeping the previous limit.
     */
    public void setStorageLimitCount(int storageLimitCount) {
        if (storageLimitCount <= 0) {
            return;
        }

        this.storageLimitCount = storageLimitCount;

    }

    /**
     * Values outside 0 to 3 are logged as a warning and not applied.
     */
    public void setSynchronous(SQLiteDatabase db, int level) {
        if (level < SyncLevel.OFF || level > SyncLevel.EXTRA) {
            NxLogcat.w("Sqlite Sync level Out of range.");
            return;
        }

        db.execSQL(QUERY_PRAGMA_SYNC + level);
    }

    /**
     * Overwrites both fields for one group; time_sync is stored as 1 for true, which loadNxLogInfo
     * reads back as synced.
     */
    public void updateBaseTimeAndTimeSync(long baseTime, boolean time_sync, long selectedLogKey) throws NxDatabaseException {
        executeSqlQuery(String.format(QUERY_UPDATE_BASETIME_TIMESYNC, baseTime, time_sync ? 1 : 0, selectedLogKey));
    }

    /**
     * Has no effect until insertSummaryBeginTime has created the row with rowid 1.
     */
    public void updateSummaryBeginTime(long beginTime) throws NxDatabaseException {
        executeSqlQuery(String.format(QUERY_UPDATE_SUMMARY_BEGIN_TIME, beginTime));
    }
}
