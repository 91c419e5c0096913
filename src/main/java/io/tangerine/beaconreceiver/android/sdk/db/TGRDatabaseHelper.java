/*
 * Keeps the SDK's local SQLite state in three tables: per-site-and-floor store visit events,
 * per-beacon-and-action action logs, and an application activity log whose schema comes from
 * ApplicationActivityLogDao.TableSchema. All reads and writes go through one cached writable
 * connection from getDataBase. Store-event rows are inserted once and then rewritten in place by
 * the enter, stay and leave updates, each keyed on site_id and floor_id. Action-log rows record
 * when an action last ran for a beacon, and isOverEnoughTimeToDoAction reads them to throttle
 * repeats. Application log rows are inserted one at a time, read oldest-first in batches, counted,
 * and deleted by id list.
 */
package io.tangerine.beaconreceiver.android.sdk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TGRDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "TGRDb";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices holding an older file, so each
     * bump needs a matching branch there.
     */
    private static final int VERSION = 4;
    private static final String STORE_EVENT_TABLE_NAME = "store_events";
    private static final String ACTION_LOG_TABLE_NAME = "action_logs";
    /**
     * Cached connection shared by every query and write; only getDataBase assigns it.
     */
    private SQLiteDatabase database;

    /**
     * Column projection for store_events reads; the strings equal the enum constant names, which
     * are also the column names used in CREATE TABLE.
     */
    private static String[] storeEventFields = new String[]{
            StoreEventField.name.toString(),
            StoreEventField.beacon_id.toString(),
            StoreEventField.site_id.toString(),
            StoreEventField.floor_id.toString(),
            StoreEventField.type.toString(),
            StoreEventField.created.toString(),
            StoreEventField.modified.toString()
    };

    private static String[] actionLogFields = new String[]{
            ActionLogField.action_id.toString(),
            ActionLogField.action_type.toString(),
            ActionLogField.distance.toString(),
            ActionLogField.beacon_id.toString(),
            ActionLogField.created.toString()
    };


    public enum Order {
        ASC,
        DESC
    }

    /**
     * Each constant's name is a store_events column and fieldDef is its SQLite type; created and
     * modified are declared real but hold epoch milliseconds read back with getLong.
     */
    public enum StoreEventField {
        name("text"),
        beacon_id("integer"),
        site_id("integer"),
        floor_id("integer"),
        type("integer"),
        created("real"),
        modified("real");

        private String fieldDef;

        private StoreEventField(String fieldDef) {
            this.fieldDef = fieldDef;
        }
    }

    /**
     * Same name-to-column scheme for action_logs; the constant order sets the column order of a
     * newly created table.
     */
    public enum ActionLogField {
        action_id("integer"),
        action_type("integer"),
        distance("integer"),
        beacon_id("integer"),
        created("real");

        private String fieldDef;

        private ActionLogField(String fieldDef) {
            this.fieldDef = fieldDef;
        }
    }


    public TGRDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    private void createStoreEventTable(SQLiteDatabase db) {
        // Builds the CREATE statement from the enum, e.g. " CREATE TABLE IF NOT EXISTS
        // store_events (  name text, beacon_id integer, ... modified real );". IF NOT EXISTS means
        // an existing table is left untouched, so adding a constant does not add a column to an
        // installed database.
        StoreEventField fields[] = StoreEventField.values();
        String sql = " CREATE TABLE IF NOT EXISTS " + STORE_EVENT_TABLE_NAME + " ( ";
        // The flag puts a comma before every column except the first, so no trailing or leading
        // comma appears.
        boolean flag = true;
        for (StoreEventField field : fields) {
            if (flag) {
                flag = false;
            } else {
                sql += ",";
            }
            sql += " " + field.name() + " " + field.fieldDef;
        }
        sql += " );";

        db.execSQL(sql);
    }

    private void createActionLogTable(SQLiteDatabase db) {
        // Mirrors createStoreEventTable for action_logs, yielding five columns from action_id to
        // created.
        ActionLogField fields[] = ActionLogField.values();
        String sql = " CREATE TABLE IF NOT EXISTS " + ACTION_LOG_TABLE_NAME + " ( ";
        boolean flag = true;
        for (ActionLogField field : fields) {
            if (flag) {
                flag = false;
            } else {
                sql += ",";
            }
            sql += " " + field.name() + " " + field.fieldDef;
        }
        sql += " );";

        db.execSQL(sql);
    }

    /**
     * The lint suppression covers SimpleDateFormat built without an explicit Locale, so the name
     * string follows the device's default locale and time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public void saveStoreEventDataForFirstTimeEnter(BeaconAreaEvent beaconAreaEvent, long siteId, long floorId) {
        ContentValues values = new ContentValues();

        values.put(StoreEventField.site_id.toString(), siteId);
        values.put(StoreEventField.floor_id.toString(), floorId);
        values.put(StoreEventField.beacon_id.toString(), beaconAreaEvent.getBeaconId());

        // One timestamp feeds created, modified and the formatted name, so all three describe the
        // same instant on a fresh row.
        long nowMs = Calendar.getInstance().getTimeInMillis();
        values.put(StoreEventField.created.toString(), nowMs);
        values.put(StoreEventField.modified.toString(), nowMs);
        // Type 1 is also what updateStoreEventDataForEnter writes; stay writes 2 and leave writes
        // 3.
        values.put(StoreEventField.type.toString(), 1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        String dateStr = df.format(nowMs);
        values.put(StoreEventField.name.toString(), dateStr);

        // This always inserts, so calling it twice for the same site and floor leaves two rows;
        // getStoreEvent then returns only the first one the cursor yields.
        getDataBase().insert(STORE_EVENT_TABLE_NAME, null, values);
    }

    /**
     * Only type and modified change; the where clause hits every row for the site and floor, and
     * no row matching leaves the table unchanged.
     */
    public void updateStoreEventDataForLeave(long siteId, long floorId) {
        ContentValues values = new ContentValues();

        values.put(StoreEventField.type.toString(), 3);

        long now = Calendar.getInstance().getTimeInMillis();
        values.put(StoreEventField.modified.toString(), now);

        // Concatenating an enum constant uses its name, giving "site_id=? and floor_id=?"; the
        // long ids are turned into strings for the bind arguments.
        getDataBase().update(STORE_EVENT_TABLE_NAME, values, StoreEventField.site_id + "=? and " + StoreEventField.floor_id + "=?", new String[]{siteId + "", floorId + ""});
    }

    /**
     * Keyed on the site and floor carried by data, so data is normally the row returned by
     * getStoreEvent; beacon_id moves to the beacon that raised this event.
     */
    public void updateStoreEventDataForEnter(StoreEventData data, BeaconAreaEvent event) {
        ContentValues values = new ContentValues();

        values.put(StoreEventField.type.toString(), 1);

        values.put(StoreEventField.beacon_id.toString(), event.getBeaconId());

        long nowMs = Calendar.getInstance().getTimeInMillis();
        values.put(StoreEventField.modified.toString(), nowMs);

        getDataBase().update(STORE_EVENT_TABLE_NAME, values, StoreEventField.site_id + "=? and " + StoreEventField.floor_id + "=?", new String[]{data.getSiteId() + "", data.getFloorId() + ""});
    }


    /**
     * Same as the enter update but with type 2, refreshing modified and beacon_id on each stay.
     */
    public void updateStoreEventDataForStay(StoreEventData data, BeaconAreaEvent event) {
        ContentValues values = new ContentValues();

        values.put(StoreEventField.type.toString(), 2);

        values.put(StoreEventField.beacon_id.toString(), event.getBeaconId());

        long nowMs = Calendar.getInstance().getTimeInMillis();
        values.put(StoreEventField.modified.toString(), nowMs);

        getDataBase().update(STORE_EVENT_TABLE_NAME, values, StoreEventField.site_id + "=? and " + StoreEventField.floor_id + "=?", new String[]{data.getSiteId() + "", data.getFloorId() + ""});
    }


    /**
     * Synchronized so concurrent callers do not each open a connection; it reopens when the cached
     * one was closed, for example after close() ran.
     */
    private synchronized SQLiteDatabase getDataBase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;

    }

    /**
     * Returns null when no row matches; the cursor is closed in finally but the shared connection
     * stays open for later calls.
     */
    public StoreEventData getStoreEvent(long siteId, long floorId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getDataBase();

            cursor = db.query(
                    STORE_EVENT_TABLE_NAME
                    , storeEventFields
                    , StoreEventField.site_id + "=? and " + StoreEventField.floor_id + "=?  "
                    , new String[]{siteId + "", floorId + ""}
                    , null
                    , null
                    , null
            );

            // Only the first matching row is read; column positions are looked up by name, so the
            // projection order does not matter.
            if (cursor.moveToNext()) {

                int nameColPos = cursor.getColumnIndex(StoreEventField.name.toString());
                int beaconIdColPos = cursor.getColumnIndex(StoreEventField.beacon_id.toString());
                int siteIdColPos = cursor.getColumnIndex(StoreEventField.site_id.toString());
                int floorIdColPos = cursor.getColumnIndex(StoreEventField.floor_id.toString());
                int typeColPos = cursor.getColumnIndex(StoreEventField.type.toString());
                int createdColPos = cursor.getColumnIndex(StoreEventField.created.toString());
                int modifiedColPos = cursor.getColumnIndex(StoreEventField.modified.toString());

                StoreEventData data = new StoreEventData();
                data.setName(cursor.getString(nameColPos));
                data.setBeaconId(cursor.getLong(beaconIdColPos));
                data.setSiteId(cursor.getLong(siteIdColPos));
                data.setFloorId(cursor.getLong(floorIdColPos));
                // type is read as a short, which fits the 1 to 3 values the update methods write.
                data.setType(cursor.getShort(typeColPos));
                data.setCreated(cursor.getLong(createdColPos));
                data.setModified(cursor.getLong(modifiedColPos));
                return data;

            } else {
                //data not found
                return null;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up by the beacon and action pair and returns null when absent; processLocalActionLog
     * and isOverEnoughTimeToDoAction both rely on that null to mean the action never ran.
     */
    public ActionLogData getActionLog(long beaconId, long action_id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getDataBase();
            cursor = db.query(
                    ACTION_LOG_TABLE_NAME
                    , actionLogFields
                    , ActionLogField.beacon_id + "=? and " + ActionLogField.action_id + "=?  "
                    , new String[]{beaconId + "", action_id + ""}
                    , null
                    , null
                    , null
            );

            if (cursor.moveToNext()) {

                int action_id_colum_pos = cursor.getColumnIndex(ActionLogField.action_id.toString());
                int action_type_colum_pos = cursor.getColumnIndex(ActionLogField.action_type.toString());
                int distance_colum_pos = cursor.getColumnIndex(ActionLogField.distance.toString());
                int beacon_id_colum_pos = cursor.getColumnIndex(ActionLogField.beacon_id.toString());
                int created_colum_pos = cursor.getColumnIndex(ActionLogField.created.toString());

                // action_type and distance come back as shorts and the rest as longs, in the order
                // the ActionLogData constructor takes them.
                ActionLogData data = new ActionLogData(
                        cursor.getLong(action_id_colum_pos),
                        cursor.getShort(action_type_colum_pos),
                        cursor.getShort(distance_colum_pos),
                        cursor.getLong(beacon_id_colum_pos),
                        cursor.getLong(created_colum_pos));

                return data;

            } else {
                //data not found
                return null;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts the action log for one beacon and action, stamping created with the current time so
     * it marks the latest run rather than the first.
     */
    public void processLocalActionLog(int beaconId, int distance,
                                      BeaconActionDetail beaconActionDetail) {


        long beacon_id = beaconId;
        long action_id = beaconActionDetail.getActionId();
        // An action id of -1 makes the id from getLjActionID the key instead, and the same choice
        // is repeated in isOverEnoughTimeToDoAction so both look up the same row.
        if (action_id == -1) {
            action_id = beaconActionDetail.getLjActionID();
        }
        ActionLogData data = getActionLog(beacon_id, action_id);

        long nowMs = Calendar.getInstance().getTimeInMillis();

        // action_type is not among the values written, so an inserted row leaves it empty and an
        // update keeps whatever was there.
        ContentValues values = new ContentValues();
        values.put(ActionLogField.action_id.toString(), action_id);

        values.put(ActionLogField.distance.toString(), distance);
        values.put(ActionLogField.beacon_id.toString(), beacon_id);
        values.put(ActionLogField.created.toString(), nowMs);

        // The read-then-write pair is not in a transaction, so the existence check and the write
        // are separate statements.
        if (data == null) {
            //INSERT
            getDataBase().insert(ACTION_LOG_TABLE_NAME, null, values);
        } else {
            //UPDATE
            getDataBase().update(ACTION_LOG_TABLE_NAME, values,
                    ActionLogField.beacon_id + "=? and " + ActionLogField.action_id + "=?", new String[]{beacon_id + "", action_id + ""});
        }
    }

    /**
     * Returns true when the action has no log row or its last run is at least intervalSec seconds
     * old.
     */
    public boolean isOverEnoughTimeToDoAction(int beaconId, BeaconActionDetail beaconActionDetail,
                                              long intervalSec) {
        long action_id = beaconActionDetail.getActionId();
        if (action_id == -1) {
            action_id = beaconActionDetail.getLjActionID();
        }

        long created;
        boolean overTime = true;
        ActionLogData actionLogData = getActionLog(beaconId, action_id);

        if (actionLogData != null) {
            long nowMs = Calendar.getInstance().getTimeInMillis();
            created = actionLogData.getCreated();
            // Elapsed milliseconds are truncated to whole seconds: with intervalSec 30, a gap of
            // 29,999 ms gives 29 and returns false, while 30,000 ms gives 30 and returns true.
            if (((nowMs - created) / 1000) < intervalSec) {
                overTime = false;
            }
        }
        return overTime;
    }

    /**
     * Runs only for a new database file and builds all three tables at the current schema, so
     * onUpgrade is not involved for fresh installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createActionLogTable(db);
        createStoreEventTable(db);
        createApplicationLogTable(db);
    }

    private void deleteApplicationLogTable(SQLiteDatabase db) {
        try {
            // SQL errors here are logged and swallowed, so an upgrade carries on even if the drop
            // fails.
            db.execSQL(ApplicationActivityLogDao.TableSchema.getDeleteTableQuery());
        } catch (android.database.SQLException exception) {
            TGRLog.printStackTrace(exception);
        }
    }

    /**
     * Errors are logged rather than thrown, unlike the store and action table builders, whose
     * exceptions reach the caller of getWritableDatabase.
     */
    private void createApplicationLogTable(SQLiteDatabase db) {
        try {
            db.execSQL(ApplicationActivityLogDao.TableSchema.getCreateTableQuery());
        } catch (android.database.SQLException exception) {
            TGRLog.printStackTrace(exception);
        }
    }

    private void alterApplicationLogTable(SQLiteDatabase db){
        try {
            // Adds the TsDevice column; the DEFAULT is the timestamp at the moment the upgrade
            // runs, so every existing row receives that same value.
            String addColumnQuery = "ALTER TABLE " + ApplicationActivityLogDao.TableSchema.getTableName()
                    + " ADD COLUMN " + ApplicationActivityLogDao.TableSchema.TsDevice.columnName
                    + " " + ApplicationActivityLogDao.TableSchema.TsDevice.columnDataType
                    + " DEFAULT '" + TGRSystemInfo.getNowTimesatmpUTC() + "'";

            db.execSQL(addColumnQuery);
        } catch (SQLException exception) {
            TGRLog.printStackTrace(exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TGRLog.v("TGRBookDatabaseHelper", "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        if (oldVersion == 1) {
            createApplicationLogTable(db);
        } else if (oldVersion == 2){
            deleteApplicationLogTable(db);
            createApplicationLogTable(db);
        }else if (oldVersion == 3){
            // alter table
            alterApplicationLogTable(db);
        }
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade; here the
     * version change is only logged and the schema is kept as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TGRLog.v("TGRBookDatabaseHelper", "onDowngrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
    }

    /**
     * Closes the helper, and with it the cached connection, when the object is garbage collected.
     */
    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * applicationActivityLogIds is placed verbatim inside IN (...), so it must already be a
     * comma-separated id list such as "3,4,7"; null or empty returns before any query, and any
     * failure is logged and swallowed.
     */
    public void deleteAppActivityLog(String applicationActivityLogIds) {
        try {
            if (TextUtils.isEmpty(applicationActivityLogIds)) return;
            String DELETE_QUERY = "DELETE FROM " + ApplicationActivityLogDao.TableSchema.getTableName()
                    + " WHERE " + ApplicationActivityLogDao.TableSchema._ID.columnName
                    + " IN ("
                    + applicationActivityLogIds
                    + ");";

            TGRLog.i("DB HELPER","DELETE QUERY :: "+DELETE_QUERY);
            getDataBase().execSQL(DELETE_QUERY);
        } catch (Exception exception) {
            TGRLog.printStackTrace(exception);
        }
    }

    /**
     * count(*) always yields one row, so the loop reads a single value; the result stays 0 only if
     * no row comes back.
     */
    public int getApplicationActivityLogCount() {
        int logCount = 0;
        Cursor cursor = null;
        String QUERY = "SELECT count(*) FROM " + ApplicationActivityLogDao.TableSchema.getTableName() + " ;";
        try {
            SQLiteDatabase db = getDataBase();
            cursor = db.rawQuery(QUERY, new String[]{});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        logCount = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logCount;
    }


    public ArrayList<ApplicationActivityLogData> getApplicationActivityLog() {
        final ArrayList<ApplicationActivityLogData> entityArrayList = new ArrayList<>();
        // Ordered by _ID ascending and capped at DATA_FETCH_LIMIT, so repeated calls paired with
        // deleteAppActivityLog drain the oldest rows first.
        String QUERY = "SELECT * FROM " + ApplicationActivityLogDao.TableSchema.getTableName() + " ORDER BY " +
                ApplicationActivityLogDao.TableSchema._ID.columnName +
                " LIMIT " + ApplicationActivityLogDao.DATA_FETCH_LIMIT + " ;";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDataBase();
            cursor = db.rawQuery(QUERY, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ApplicationActivityLogData data = new ApplicationActivityLogData();
                        // Columns are read by the fixed indexes from TableSchema, which holds only
                        // while SELECT * returns columns in that same order; the TsDevice column
                        // added by the version 3 upgrade must sit at its expected index.
                        data.set_id(cursor.getLong(ApplicationActivityLogDao.TableSchema._ID.getColumnIndex()));
                        data.setEventData(cursor.getString(ApplicationActivityLogDao.TableSchema.EventData.getColumnIndex()));
                        data.setLatDevice(cursor.getDouble(ApplicationActivityLogDao.TableSchema.LatDevice.getColumnIndex()));
                        data.setLongDevice(cursor.getDouble(ApplicationActivityLogDao.TableSchema.LongDevice.getColumnIndex()));
                        data.setStatus(cursor.getInt(ApplicationActivityLogDao.TableSchema.Status.getColumnIndex()));
                        data.setTsDevice(cursor.getString(ApplicationActivityLogDao.TableSchema.TsDevice.getColumnIndex()));
                        entityArrayList.add(data);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entityArrayList;
    }

    /**
     * Returns the new row id, or -1 either from SQLiteDatabase.insert failing or from a caught
     * exception, so callers test for -1 rather than catching.
     */
    public long insertApplicationLog(String eventData,
                                     double latDevice, double longDevice,
                                     int status, String tsDevice) {
        try {
            ContentValues entity = new ContentValues();
            entity.put(ApplicationActivityLogDao.TableSchema.EventData.columnName, eventData);
            entity.put(ApplicationActivityLogDao.TableSchema.LatDevice.columnName, latDevice);
            entity.put(ApplicationActivityLogDao.TableSchema.LongDevice.columnName, longDevice);
            entity.put(ApplicationActivityLogDao.TableSchema.Status.columnName, status);
            entity.put(ApplicationActivityLogDao.TableSchema.TsDevice.columnName, tsDevice);
            return getDataBase().insert(ApplicationActivityLogDao.TableSchema.getTableName(), null, entity);
        } catch (android.database.SQLException exception) {
            TGRLog.printStackTrace(exception);
        } catch (Exception exception) {
            TGRLog.printStackTrace(exception);
        }
        return -1;
    }
}
