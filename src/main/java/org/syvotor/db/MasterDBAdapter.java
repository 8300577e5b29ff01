/*
 * Keeps city car types, cancel reasons and name/value config rows in a local SQLite database, and
 * turns query rows into holder objects or a map. A private SQLiteOpenHelper creates the tables for
 * a fresh database and runs cumulative upgrade steps when the schema version rises. The delete,
 * create and get methods each borrow the database through the reference-counted open() and give it
 * back with close(), so calls that nest share one handle. The fetch methods instead take a
 * database the caller has already opened. They return a cursor placed on its first row, which the
 * getters walk and close before they release the database.
 */
package org.syvotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syvotor.android.Functions;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.CancelReasonHolder;
import org.syvotor.android.holder.CarTypeHolder;

public class MasterDBAdapter {

    /**
     * _id is shared by every table here; in car_types it is only one half of a composite key.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_CITY_ID = "city_id";

    // config
    public static final String TABLE_CONFIG = "config";
    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    /**
     * The name column has no unique constraint, so saving a name that already exists adds a second
     * row instead of replacing the first.
     */
    private static final String TABLE_CONFIG_CREATE = "create table " + TABLE_CONFIG + " (" + KEY_ID +
            " integer primary key autoincrement, " + KEY_NAME + " text not null, " + KEY_VALUE + " text not null);";

    // cancel reason
    public static final String TABLE_CANCEL_REASON = "cancel_reason";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE_LT = "title_lt";
    public static final String KEY_TITLE_EN = "title_en";
    public static final String KEY_TITLE_RU = "title_ru";
    /**
     * The id comes from the caller and is not generated, so inserting an id that already exists
     * fails.
     */
    private static final String TABLE_CANCEL_REASON_CREATE = "create table " + TABLE_CANCEL_REASON + " (" + KEY_ID +
            " integer primary key, " + KEY_TYPE + " text not null, " + KEY_TITLE_LT + " text not null, " +
            KEY_TITLE_EN + " text not null, " + KEY_TITLE_RU + " text not null);";

    // city
    private static final String TABLE_CITY_CREATE = "create table city (_id integer primary key, title text not null, " +
            "phone text not null, lat real not null, lng real not null, active integer not null);";

    // city_province
    private static final String TABLE_CITY_PROVINCE_CREATE = "create table city_province (_id integer primary key, " +
            "city_id integer not null, title text not null);";

    // car_types
    public static final String TABLE_CAR_TYPES = "car_types";
    public static final String KEY_BOARDING_PRICE = "boarding_price";
    public static final String KEY_PRICE = "price";
    public static final String KEY_EXTERNAL_PRICE = "external_price";
    public static final String KEY_STILL_PRICE = "still_price";
    public static final String KEY_MIN_TRIP_PRICE = "min_trip_price";
    public static final String KEY_NON_TAXI = "non_taxi";
    public static final String KEY_ACTIVE = "active";
    /**
     * The key is the pair (_id, city_id), so one car type id can appear once for each city;
     * inserting a pair that is already present fails.
     */
    private static final String TABLE_CAR_TYPES_CREATE = "create table " + TABLE_CAR_TYPES + " (" + KEY_ID + " integer, " +
            KEY_CITY_ID + " integer not null, " + KEY_TITLE_LT + " text not null, " + KEY_TITLE_EN + " text not null, " +
            KEY_TITLE_RU + " text not null, " + KEY_BOARDING_PRICE + " real not null, " + KEY_PRICE + " real not null, " +
            KEY_EXTERNAL_PRICE + " real not null, " + KEY_STILL_PRICE + " real not null, " + KEY_MIN_TRIP_PRICE + " not null, " +
            KEY_NON_TAXI + " integer not null, " + KEY_ACTIVE + " integer not null, PRIMARY KEY (" + KEY_ID +
            ", " + KEY_CITY_ID + "));";

    private static final String DATABASE_NAME = "taxiltdata";
    /**
     * When this number is raised, the helper calls onUpgrade with the stored old version; each new
     * migration step is guarded by that old version.
     */
    private static final int DATABASE_VERSION = 33;

    private DatabaseHelper dbHelper;
    /**
     * The handle is valid only while openedCount is above zero. It is assigned on the first open()
     * and closed when the count returns to zero.
     */
    private SQLiteDatabase db;
    private int openedCount = 0;

    /**
     * Package-private, so instances come from subclasses in this package, such as the singleton
     * adapter.
     */
    MasterDBAdapter(Context ctx) {
        this.dbHelper = new DatabaseHelper(ctx);
    }

    // reference counted: the database is opened on the first call and closed when the last user closes it
    synchronized SQLiteDatabase open() {
        // The count is raised before the check, so only the first caller (0 -> 1) opens the
        // database, and nested callers (count 2, 3, …) reuse the same handle.
        openedCount++;
        if (openedCount == 1) {
            this.db = this.dbHelper.getWritableDatabase();
        }
        return this.db;
    }

    /**
     * Must be called exactly once for each open(). When the count goes from 1 to 0 the handle is
     * closed, and the next open() reopens it through the helper.
     */
    synchronized void close() {
        openedCount--;
        if (openedCount == 0) {
            this.db.close();
        }
    }

    /**
     * Returns the context the helper was built with; the singleton adapter passes the application
     * context.
     */
    protected Context getContext() {
        return dbHelper.getContext();
    }

    /**
     * Owns schema creation and migration. SQLiteOpenHelper calls onCreate or onUpgrade from
     * getWritableDatabase, which is reached through open().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        public Context getContext() {
            return context;
        }

        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only for a fresh database. The statements run in order, so if one throws, the
            // later tables are not created and the exception is only printed.
            try {

                db.execSQL(TABLE_CITY_CREATE);
                db.execSQL(TABLE_CAR_TYPES_CREATE);
                db.execSQL(TABLE_CONFIG_CREATE);
                db.execSQL(TABLE_CANCEL_REASON_CREATE);
                db.execSQL(TABLE_CITY_PROVINCE_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps are cumulative: each block runs when the stored version is below its
            // threshold. An upgrade from version 27, for example, runs the <28, <29, <30, <31 and
            // <33 blocks. As a result car_types is dropped and recreated three times, and city and
            // city_province end up dropped.
            if (oldVersion < 8) {
                db.execSQL("drop table passengers_count");
                db.execSQL("drop table car_class");
            }

            if (oldVersion < 11) {
                db.execSQL(TABLE_CITY_PROVINCE_CREATE);
            }

            if (oldVersion < 12) {
                // Dropping and recreating the table removes every stored reason and applies the
                // current column set.
                db.execSQL("drop table " + TABLE_CANCEL_REASON);
                db.execSQL(TABLE_CANCEL_REASON_CREATE);
            }

            if (oldVersion < 21) {
                db.execSQL("drop table city");
                db.execSQL(TABLE_CITY_CREATE);
            }

            if (oldVersion < 27) {
                db.execSQL("drop table if exists geocode");
            }

            if (oldVersion < 28) {
                db.execSQL("drop table " + TABLE_CAR_TYPES);
                db.execSQL(TABLE_CAR_TYPES_CREATE);
                // Recreating car_types leaves it empty, and at the same time the last-changed data
                // time is saved as 0 through Functions.
                Functions.getInstance().saveLastChangedDataTime(context, 0L);
            }

            if (oldVersion < 29) {
                db.execSQL("drop table favorite_address");
            }

            if (oldVersion < 30) {
                db.execSQL("drop table " + TABLE_CAR_TYPES);
                db.execSQL(TABLE_CAR_TYPES_CREATE);
                Functions.getInstance().saveLastChangedDataTime(context, 0L);
            }

            // From this step on, these two tables are dropped and not recreated here, while
            // onCreate still creates them for a fresh database.
            if (oldVersion < 31) {
                db.execSQL("drop table city");
                db.execSQL("drop table city_province");
            }

            if (oldVersion < 33) {
                db.execSQL("drop table " + TABLE_CAR_TYPES);
                db.execSQL(TABLE_CAR_TYPES_CREATE);
                Functions.getInstance().saveLastChangedDataTime(context, 0L);
            }
        }
    }

    // deleting records
    public boolean deleteRecords(String table) {
        // With no where clause, every row of the given table is removed. The result is true only
        // when at least one row was deleted, so an empty table gives false.
        SQLiteDatabase database = open();
        boolean success = database.delete(table, null, null) > 0;
        close();
        return success;
    }

    public boolean deleteRecordConfig(String name) {
        SQLiteDatabase database = open();
        // Removes every row with this name, which can be more than one because names are not
        // unique. Returns true when at least one row matched.
        boolean success = database.delete(TABLE_CONFIG, KEY_NAME + "=?", new String[]{String.valueOf(name)}) > 0;
        close();
        return success;
    }

    public long createRecordConfig(String name, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_VALUE, value);

        SQLiteDatabase database = open();
        // Returns the new row id, or -1 if the insert fails.
        long id = database.insert(TABLE_CONFIG, null, initialValues);
        close();
        return id;
    }

    public Cursor fetchRecordsConfig(SQLiteDatabase database) throws SQLException {
        // Reads through a database the caller opened and must keep open while the cursor is used.
        // Because the query is distinct, duplicate name/value pairs come back only once.
        Cursor mCursor = database.query(true, TABLE_CONFIG, new String[]{KEY_NAME,
                        KEY_VALUE}, null, null, null, null, null,
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean deleteRecordCarTypes(int cityId) {
        SQLiteDatabase database = open();
        // Removes every car type row of one city; returns false when that city had none.
        boolean success = database.delete(TABLE_CAR_TYPES, KEY_CITY_ID + "=" + cityId, null) > 0;
        close();
        return success;
    }

    public long createRecordCarType(int id, int cityId, String titleLt, String titleEn, String titleRu,
                                    double boardingPrice, double price, double externalPrice, double stillPrice,
                                    double minTripPrice, boolean nonTaxi, boolean active) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_CITY_ID, cityId);
        initialValues.put(KEY_TITLE_LT, titleLt);
        initialValues.put(KEY_TITLE_EN, titleEn);
        initialValues.put(KEY_TITLE_RU, titleRu);
        initialValues.put(KEY_BOARDING_PRICE, boardingPrice);
        initialValues.put(KEY_PRICE, price);
        initialValues.put(KEY_EXTERNAL_PRICE, externalPrice);
        initialValues.put(KEY_STILL_PRICE, stillPrice);
        initialValues.put(KEY_MIN_TRIP_PRICE, minTripPrice);
        // SQLite has no boolean type, so the flags are stored as 1 or 0, and getCarTypes turns
        // them back into booleans by comparing with 1.
        initialValues.put(KEY_NON_TAXI, nonTaxi ? 1 : 0);
        initialValues.put(KEY_ACTIVE, active ? 1 : 0);

        SQLiteDatabase database = open();
        // Returns -1 when the (id, cityId) pair already exists.
        long rowId = database.insert(TABLE_CAR_TYPES, null, initialValues);
        close();
        return rowId;
    }

    public Cursor fetchRecordsCarType(SQLiteDatabase database, int cityId) throws SQLException {
        // The column order of this projection fixes the indexes that getCarTypes reads: 0 id, 1
        // city id, 2-4 titles, 5-9 prices, 10 non_taxi, 11 active. Rows come back sorted by _id.
        Cursor mCursor = database.query(true, TABLE_CAR_TYPES, new String[]{KEY_ID,
                        KEY_CITY_ID, KEY_TITLE_LT, KEY_TITLE_EN, KEY_TITLE_RU, KEY_BOARDING_PRICE, KEY_PRICE,
                        KEY_EXTERNAL_PRICE, KEY_STILL_PRICE, KEY_MIN_TRIP_PRICE, KEY_NON_TAXI, KEY_ACTIVE},
                KEY_CITY_ID + "=" + cityId, null, null, null, KEY_ID, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public long createRecordCancelReason(int id, String type, String titleLt, String titleEn, String titleRu) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_TITLE_LT, titleLt);
        initialValues.put(KEY_TITLE_EN, titleEn);
        initialValues.put(KEY_TITLE_RU, titleRu);

        SQLiteDatabase database = open();
        // Returns -1 if a reason with this id already exists.
        long rowId = database.insert(TABLE_CANCEL_REASON, null, initialValues);
        close();
        return rowId;
    }

    public Cursor fetchRecordsCancelReason(SQLiteDatabase database) throws SQLException {
        // The third column is the title in the client's current language, chosen by
        // getTitleByLang; a client language of "lt" makes the query read title_lt.
        Cursor mCursor = database.query(true, TABLE_CANCEL_REASON, new String[]{KEY_ID,
                KEY_TYPE, getTitleByLang(StaticVariables.getClient().getLanguage())}, null, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchRecordCancelReason(SQLiteDatabase database, String type) throws SQLException {
        // Uses the same projection as fetchRecordsCancelReason but filters by type through a bound
        // argument.
        Cursor mCursor = database.query(true, TABLE_CANCEL_REASON, new String[]{KEY_ID,
                        KEY_TYPE, getTitleByLang(StaticVariables.getClient().getLanguage())},
                KEY_TYPE + " = ?", new String[]{String.valueOf(type)}, null, null, null, null
        );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public List<CarTypeHolder> getCarTypes(int cityId) {
        List<CarTypeHolder> carTypeHolderList = new ArrayList<>();

        SQLiteDatabase database = open();
        Cursor cursor = fetchRecordsCarType(database, cityId);
        cursor.moveToFirst();
        // When the cursor has no rows, isAfterLast is true at once and an empty list is returned.
        while (!cursor.isAfterLast()) {
            // The five prices are read as floats from columns 5 to 9 of the projection. For
            // example, a stored boarding_price of 1.5 arrives as 1.5f in the third constructor
            // argument.
            CarTypeHolder carTypeHolder = new CarTypeHolder(cursor.getInt(0), cursor.getInt(1), cursor.getFloat(5),
                    cursor.getFloat(6), cursor.getFloat(7), cursor.getFloat(8), cursor.getFloat(9));
            carTypeHolder.setTitleLT(cursor.getString(2));
            carTypeHolder.setTitleEN(cursor.getString(3));
            carTypeHolder.setTitleRU(cursor.getString(4));

            carTypeHolder.setNonTaxi(cursor.getInt(10) == 1);
            carTypeHolder.setActive(cursor.getInt(11) == 1);

            carTypeHolderList.add(carTypeHolder);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return carTypeHolderList;
    }

    public Map<String, String> getConfigs() {
        Map<String, String> configs = new HashMap<>();

        SQLiteDatabase database = open();
        Cursor cursor = fetchRecordsConfig(database);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // If several rows share a name, the row the cursor returns last overwrites the earlier
            // ones in the map.
            configs.put(cursor.getString(0), cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return configs;

    }


    /**
     * Returns an empty array when no reasons are stored; each title is in the client's language,
     * as chosen by the fetch.
     */
    public CancelReasonHolder[] getCancelReason() {
        List<CancelReasonHolder> cancelReasonHolders = new ArrayList<>();

        SQLiteDatabase database = open();
        Cursor cursor = fetchRecordsCancelReason(database);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CancelReasonHolder cancelReasonHolder = new CancelReasonHolder();
            cancelReasonHolder.setId(cursor.getInt(0));
            cancelReasonHolder.setType(cursor.getString(1));
            cancelReasonHolder.setTitle(cursor.getString(2));

            cancelReasonHolders.add(cancelReasonHolder);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return cancelReasonHolders.toArray(new CancelReasonHolder[0]);

    }

    public CancelReasonHolder getCancelReason(String type) {
        CancelReasonHolder cancelReasonHolder = new CancelReasonHolder();

        SQLiteDatabase database = open();
        Cursor cursor = fetchRecordCancelReason(database, type);
        // When no reason has this type, the holder is returned with its fields unset. When several
        // reasons match, only the first row is used.
        if (cursor.moveToFirst()) {
            cancelReasonHolder.setId(cursor.getInt(0));
            cancelReasonHolder.setType(cursor.getString(1));
            cancelReasonHolder.setTitle(cursor.getString(2));
        }
        cursor.close();
        close();

        return cancelReasonHolder;
    }

    /**
     * Maps a language code to a title column. "ru" gives title_ru, and any code other than en, lt
     * or ru, such as "de", falls back to title_en.
     */
    private String getTitleByLang(String lang) {
        switch (lang) {
            case "en":
                return KEY_TITLE_EN;
            case "lt":
                return KEY_TITLE_LT;
            case "ru":
                return KEY_TITLE_RU;
            default:
                return KEY_TITLE_EN;
        }
    }


}
