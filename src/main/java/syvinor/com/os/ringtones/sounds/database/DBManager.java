/*
 * Keeps one app-wide SQLite store of ringtone and notification sound entries. Each row holds a raw
 * resource id, a display name and a duration in seconds, all as text. init must run once first: it
 * builds DatabaseHelper over a file in the app's databases folder and opens it, which creates both
 * tables on first use. The save methods fill a table, the check methods report whether a table has
 * any row, and the list methods read every row back into objects built from the cursor.
 */
package syvinor.com.os.ringtones.sounds.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import syvinor.com.os.ringtones.sounds.object.NotiSoundObject;
import syvinor.com.os.ringtones.sounds.object.RingtoneObject;

/**
 * An enum with one constant, so INSTANCE is the shared holder of the helper. databaseHelper is set
 * only by init, and every instance method dereferences it, so calling one before init throws
 * NullPointerException.
 */
public enum DBManager {
    INSTANCE;

    public static final int DB_VERSION = 1;
    public static final String TABLE_RINGTONES = "TABLE_RINGTONES";
    public static final String TABLE_NOTIES = "TABLE_NOTIES";
    // Ringtone DB
    public static final String RINGTONES_ID = "RINGTONES_ID";
    public static final String RINGTONES_NAME = "RINGTONES_NAME";
    public static final String RINGTONES_DURATION = "RINGTONES_DURATION";
    // Noti DB
    public static final String NOTIES_ID = "NOTIES_ID";
    public static final String NOTIES_NAME = "NOTIES_NAME";
    public static final String NOTIES_DURATION = "NOTIES_DURATION";
    /**
     * Filled by init from the package name and joined with DB_NAME by DatabaseHelper. The helper's
     * constructor and openDataBase both read it, so it must be set before the helper is built.
     */
    public static String DB_PATH = "";
    public static String DB_NAME = "Data.db";
    private DatabaseHelper databaseHelper;

    /**
     * Does nothing once a helper exists. The folder is made first so the absolute path handed to
     * the helper exists. createDataBase then forces the file and tables to be created, and
     * openDataBase opens a second read-write handle. IO and SQL failures are only printed, and the
     * helper stays assigned.
     */
    public static void init(Context context) {
        if (INSTANCE.databaseHelper == null) {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            File folder = new File(DB_PATH);
            if (!folder.exists()) folder.mkdirs();
            INSTANCE.databaseHelper = new DatabaseHelper(context);
            try {
                INSTANCE.databaseHelper.createDataBase();
                INSTANCE.databaseHelper.openDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ringtoneId and ringtoneName are parallel arrays, and names must be at least as long as ids
     * or indexing fails. Each id is loaded as a sound only to read its length: for example, 2345
     * ms becomes 2.345 and is stored as "2.3", using the default locale's decimal sign. The
     * inserts commit together at endTransaction. An id that is already stored clashes with the
     * primary key, so insert returns -1 for that row and the old row stays.
     */
    public void saveRingtones(int[] ringtoneId, String[] ringtoneName, Context mContext) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        for (int x = 0; x < ringtoneId.length; x++) {
            ContentValues value = new ContentValues();
            value.put(RINGTONES_ID, ringtoneId[x] + "");
            value.put(RINGTONES_NAME, ringtoneName[x] + "");
            MediaPlayer player = MediaPlayer.create(mContext, ringtoneId[x]);
            float d = (float) player.getDuration() / 1000;
            player.release();
            value.put(RINGTONES_DURATION, String.format("%.01f", d));
            db.insert(TABLE_RINGTONES, null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same steps as saveRingtones, writing to the notification table and its columns.
     */
    public void saveNoties(int[] ringtoneId, String[] ringtoneName, Context mContext) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        for (int x = 0; x < ringtoneId.length; x++) {
            ContentValues value = new ContentValues();
            value.put(NOTIES_ID, ringtoneId[x] + "");
            value.put(NOTIES_NAME, ringtoneName[x] + "");
            MediaPlayer player = MediaPlayer.create(mContext, ringtoneId[x]);
            float d = (float) player.getDuration() / 1000;
            player.release();
            value.put(NOTIES_DURATION, String.format("%.01f", d));
            db.insert(TABLE_NOTIES, null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Loads every row only to count them. The cursor is closed on both branches, and the result is
     * true when at least one row exists.
     */
    public boolean checkRingtonesDataExists() {
        boolean exists = false;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_RINGTONES;
        String[] selectArgs = null;
        Cursor cursor = db.rawQuery(query, selectArgs);
        if (cursor.getCount() > 0) {
            exists = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return exists;
    }

    public boolean checkNotiesDataExists() {
        boolean exists = false;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NOTIES;
        String[] selectArgs = null;
        Cursor cursor = db.rawQuery(query, selectArgs);
        if (cursor.getCount() > 0) {
            exists = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns an empty list when the table is empty. The count check is needed because the
     * do-while reads the current row before testing moveToNext. Each RingtoneObject is built from
     * the cursor at its current row, in the order SQLite returns them.
     */
    public ArrayList<RingtoneObject> getRingtoneList() {
        ArrayList<RingtoneObject> list = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_RINGTONES;
        String[] selectArgs = null;
        Cursor cursor = db.rawQuery(query, selectArgs);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                list.add(new RingtoneObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same read loop as getRingtoneList, over the notification table.
     */
    public ArrayList<NotiSoundObject> getNotiList() {
        ArrayList<NotiSoundObject> list = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NOTIES;
        String[] selectArgs = null;
        Cursor cursor = db.rawQuery(query, selectArgs);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                list.add(new NotiSoundObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private SQLiteDatabase sqLiteDatabase;

        public DatabaseHelper(Context context) {
            // Passing an absolute path as the name puts the file at DB_PATH plus DB_NAME.
            super(context, DB_PATH + DB_NAME, null, DB_VERSION);
        }

        public void createDataBase() throws IOException {
            // Opening through the helper creates the file if it is new, which runs onCreate.
            this.getReadableDatabase();
        }

        /**
         * Closes the helper's own connection, then opens a separate read-write connection kept in
         * sqLiteDatabase. The table methods above use getReadableDatabase and getWritableDatabase
         * instead.
         */
        public void openDataBase() throws android.database.SQLException {
            this.close();
            String myPath = DB_PATH + DB_NAME;
            sqLiteDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables key on the id stored as text. IF NOT EXISTS lets this run again after
            // onUpgrade drops the tables. Errors are printed, not rethrown.
            try {            //Ringtones Table + Notifications Table
                String sqlCreateRingtones =
                        "CREATE TABLE IF NOT EXISTS " + TABLE_RINGTONES +
                                "(" + RINGTONES_ID + " TEXT PRIMARY KEY, " +
                                RINGTONES_NAME + " TEXT, " +
                                RINGTONES_DURATION + " TEXT" +
                                ")";

                String sqlCreateNotifications =
                        "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIES +
                                "(" + NOTIES_ID + " TEXT PRIMARY KEY, " +
                                NOTIES_NAME + " TEXT, " +
                                NOTIES_DURATION + " TEXT" +
                                ")";
                db.execSQL(sqlCreateRingtones);
                db.execSQL(sqlCreateNotifications);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * On a version increase both tables are dropped and rebuilt empty, so stored entries have
         * to be saved again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sqlDropRingtones = "DROP TABLE IF EXISTS " + TABLE_RINGTONES;
            String sqlDropNotifications = "DROP TABLE IF EXISTS " + TABLE_NOTIES;
            db.execSQL(sqlDropRingtones);
            db.execSQL(sqlDropNotifications);
            onCreate(db);
        }

        @Override
        public synchronized void close() {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            super.close();
        }
    }
}
