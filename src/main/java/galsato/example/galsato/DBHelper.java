/*
 * Stores watched entries in one SQLite table, DATA, one row per entry. Each row holds a name,
 * HTML, an XPath, an enabled flag, an interval in minutes, a countdown timestamp and a response.
 * Adding or editing a row stamps countdown with the current time in milliseconds and passes the
 * id, database, HTML and XPath to XPath_tasker.SendRequest. Write_responses repeats that request
 * for each selected row whose interval has passed since its stamp. Static synchronized accessors
 * expose a counter and a started flag shared by all instances. The cursors, ContentValues,
 * timestamps and lists are per-instance fields reused from call to call, so one instance should
 * not serve several threads at once.
 */
package galsato.example.galsato;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {


    /**
     * These are statics, so every new helper does this. A negative task counter is reset to zero,
     * and zero is rewritten as zero. has_new_data is raised so readers treat the data as changed.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (get_count_async_tasks() <= 0) {
            set_count_async_tasks(0);
        }
        has_new_data = true;

    }

    private final Object lock = new Object();

    /**
     * Static synchronized methods lock on the DBHelper class object, so reads and writes of
     * async_task_counter and main_activity_started from different threads are serialized against
     * each other.
     */
    public synchronized static void set_count_async_tasks(int counter) {
        async_task_counter = counter;
    }

    public synchronized static int get_count_async_tasks() {
        return async_task_counter;
    }

    public synchronized static void set_main_activity_started(boolean started) {
        main_activity_started = started;
    }

    public synchronized static boolean get_main_activity_started() {
        return main_activity_started;
    }

    static List<AsyncTask<String,Integer,String>> asyncTasks = Collections.synchronizedList(new ArrayList<AsyncTask<String,Integer,String>>());


    public static final String TABLE_DATA = "DATA";          //my SQLite data
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "Name";
    public static final String KEY_HTML = "HTML";
    public static final String KEY_XPath = "XPath";
    public static final String KEY_ENABLED_INT = "enabled";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_COUNTDOWN = "countdown";
    public static final String KEY_RESPONSE = "response";

    public static final int MAX_INT_TIME_MINUTES = 1;

    public static final int DATABASE_VERSION = 2;

    public static final String DATABASE_NAME = "data2_to_XPath_list";

    /**
     * These fields are scratch state reused across calls. Each method overwrites its own cursor,
     * ContentValues and timestamp. A ContentValues keeps the keys put by earlier calls, but each
     * method puts the same keys every time.
     */
    Cursor c,c2,c3;
    itemSQL item1, item2;
    ContentValues contentValues = new ContentValues();
    ArrayList<itemSQL> itemSQLs = new ArrayList<>();
    XPath_tasker task;
    XPath_tasker task2;
    int idColIndex;
    long millisec_1,millisec_2,millisec_3,millisec_4;
    public static boolean has_new_data, main_activity_started;

    static int async_task_counter;


    ContentValues contentValues2 = new ContentValues();
    ContentValues contentValues3 = new ContentValues();
    ContentValues contentValues4 = new ContentValues();
    int int_Time,int_Time2;
    long temp_long_from_int_SQL;

    ArrayList<itemSQL> itemSQLs2 = new ArrayList<>();
    ArrayList<itemSQL> itemSQLs_temp = new ArrayList<>();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an integer primary key, so SQLite assigns the next rowid when an insert leaves it
        // out. countdown holds an integer millisecond timestamp. enabled and interval are declared
        // text.
        db.execSQL("create table " + TABLE_DATA + "(" + KEY_ID + " integer primary key," + KEY_NAME + " text," + KEY_HTML + " text," +  KEY_XPath + " text," + KEY_ENABLED_INT + " text," +
                KEY_INTERVAL + " text," + KEY_COUNTDOWN + " integer," + KEY_RESPONSE + " text" + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table with every stored row and then recreates the empty
        // schema.
        db.execSQL("drop table " + TABLE_DATA);
        onCreate(db);
    }

    /**
     * Returns 0 after inserting and sending the first request, 1 if Interval parses to less than
     * 1, 2 if it is not an integer, and 3 once the last row id passes Integer.MAX_VALUE - 2. For
     * example "5" inserts, "0" returns 1 and "five" returns 2; nothing is written for 1 or 2.
     */
    public int Add_tape_to_SQL(SQLiteDatabase db, String Name, String Interval, String HTML, String XPath) {
        try {
            int_Time = Integer.parseInt(Interval);
            if (int_Time >= 1) {
                millisec_1 = new Date().getTime();
                contentValues.put(KEY_NAME, Name);
                contentValues.put(KEY_INTERVAL, Interval);
                contentValues.put(KEY_HTML, HTML);
                contentValues.put(KEY_XPath, XPath);
                contentValues.put(KEY_ENABLED_INT, 1);
                // countdown starts at insert time, so the first timed repeat comes one full
                // interval after this request.
                contentValues.put(KEY_COUNTDOWN,millisec_1);
                c = db.query(TABLE_DATA, null, null, null, null, null, null);
                idColIndex = c.getColumnIndex("_id");
                db.insert(TABLE_DATA, null, contentValues);
                c.moveToLast();
                // A last id of 2147483646 or more is beyond Integer.MAX_VALUE - 2. In that case
                // row 2147483646 is deleted and 3 is returned without sending a request.
                if (c.getInt(idColIndex) > (Integer.MAX_VALUE - 2)) {
                    delRec(db, 2147483646);
                    c.close();
                    return 3;
                }
                // Goes through Update_tape_to_SQL so the new row gets its first request and a
                // fresh countdown.
                Update_tape_to_SQL(db, c.getInt(idColIndex), Name, Interval, HTML, XPath);
                c.close();
                return 0;
            } else {

                return 1;
            }
        } catch (NumberFormatException nfe) {

            return 2;
        }
    }




    /**
     * Returns the shared itemSQLs list, which is cleared on every call. Callers that keep the
     * result see it change on the next read.
     */
    public ArrayList<itemSQL> Read_tapes_from_SQL(SQLiteDatabase db) {
        itemSQLs.clear();
        c2 = db.query(TABLE_DATA, null, null, null, null, null, null);
        // An empty table leaves the list empty. The cursor is closed either way.
        if (c2.moveToFirst()) {
            int idColIndex = c2.getColumnIndex("_id");
            int nameColIndex = c2.getColumnIndex("Name");
            int htmlColIndex = c2.getColumnIndex("HTML");
            int xpathColIndex = c2.getColumnIndex("XPath");
            int enabledColIndex = c2.getColumnIndex("enabled");
            int intervalColIndex = c2.getColumnIndex("interval");
            int countdownColIndex = c2.getColumnIndex("countdown");
            int responseColIndex = c2.getColumnIndex("response");

            do {
                // interval and enabled are declared text but read with getInt, which turns numeric
                // text such as "5" into 5.
                itemSQL itemSQLread = new itemSQL(c2.getInt(idColIndex),
                        c2.getString(nameColIndex),
                        c2.getString(htmlColIndex),
                        c2.getString(xpathColIndex),
                        c2.getInt(intervalColIndex),
                        c2.getInt(enabledColIndex),
                        c2.getLong(countdownColIndex),
                        c2.getString(responseColIndex));
                item1 = itemSQLread;
                itemSQLs.add(itemSQLread);
            } while (c2.moveToNext());
        }
        c2.close();
        return itemSQLs;
    }

    /**
     * Deletes the row with this _id. An id with no row deletes nothing.
     */
    public void delRec(SQLiteDatabase db, int id) {
        db.delete(TABLE_DATA, KEY_ID + " = " + Integer.toString(id), null);
    }

    /**
     * Returns 0, 1 or 2 with the same meanings as in Add_tape_to_SQL. On success the request is
     * sent before the row is updated, and countdown is reset to now. enabled and response are left
     * untouched here.
     */
    public int Update_tape_to_SQL(SQLiteDatabase db, int id, String Name, String Interval, String HTML, String XPath) {

        try {
            int_Time2 = Integer.parseInt(Interval);
            if (int_Time2 >= 1) {
                millisec_2 = new Date().getTime();
                contentValues2.put(KEY_NAME, Name);
                contentValues2.put(KEY_INTERVAL, Interval);
                contentValues2.put(KEY_HTML, HTML);
                contentValues2.put(KEY_XPath, XPath);
                contentValues2.put(KEY_COUNTDOWN,millisec_2);
                task = new XPath_tasker();
                task.SendRequest(id, db, HTML, XPath);
                db.update(TABLE_DATA, contentValues2, KEY_ID + " = " + id, null);
                return 0;
            }
            else {
                return 1;
            }
        }
        catch (NumberFormatException nfe) {
            return 2;
        }


    }

    /**
     * The caller must pass an existing id. With no matching row the cursor has no current row, and
     * the getters below throw.
     */
    public itemSQL Read_single_tape_from_SQL(SQLiteDatabase db, int id) {
        c3 = db.query(TABLE_DATA, null, KEY_ID+" = " + id, null, null, null, null);
        c3.moveToFirst();
        int idColIndex = c3.getColumnIndex("_id");
        int nameColIndex = c3.getColumnIndex("Name");
        int htmlColIndex = c3.getColumnIndex("HTML");
        int xpathColIndex = c3.getColumnIndex("XPath");
        int enabledColIndex = c3.getColumnIndex("enabled");
        int intervalColIndex = c3.getColumnIndex("interval");
        int countdownColIndex = c3.getColumnIndex("countdown");
        int responseColIndex = c3.getColumnIndex("response");

        item2 = new itemSQL( c3.getInt(idColIndex),
                c3.getString(nameColIndex),
                c3.getString(htmlColIndex),
                c3.getString(xpathColIndex),
                c3.getInt(intervalColIndex),
                c3.getInt(enabledColIndex),
                c3.getLong(countdownColIndex),
                c3.getString(responseColIndex));


        c3.close();

        return item2;
    }

    /**
     * Writes the enabled flag and resets countdown on every toggle. Only when b is true does the
     * full update run, which sends a request at once and stamps countdown again.
     */
    public void Checkbox_Update_tape_to_SQL(SQLiteDatabase db, int id, boolean b, String Name, String Interval, String HTML, String XPath) {
        millisec_3 = new Date().getTime();
        contentValues3.put(KEY_ENABLED_INT, b);
        contentValues3.put(KEY_COUNTDOWN, millisec_3);
        db.update(TABLE_DATA, contentValues3, KEY_ID + " = " + id, null);

        if(b) {
            Update_tape_to_SQL(db, id, Name, Interval, HTML, XPath);
        }
    }


    /**
     * Picks each row whose box flag is set and whose countdown is older than its interval in
     * minutes. For each picked row it sends a request and resets countdown to the single time
     * taken at the start of the pass. With interval 5 the limit is 5*60*1000 = 300000 ms: a row
     * stamped 300001 ms ago is picked, and one stamped exactly 300000 ms ago waits for the next
     * pass.
     */
    public void Write_responses(SQLiteDatabase db) {

        // itemSQLs_temp becomes the same object as itemSQLs, the list that Read_tapes_from_SQL
        // clears and refills.
        itemSQLs_temp = Read_tapes_from_SQL(db);
        itemSQLs2.clear();

        millisec_4 = new Date().getTime();

        for (int i = 0; i < itemSQLs_temp.size(); i++) {
            if (itemSQLs_temp.get(i).box) {
               // interval is held in a long, so the millisecond limit below is computed in long
               // arithmetic.
               temp_long_from_int_SQL=itemSQLs_temp.get(i).interval;
               if (millisec_4-itemSQLs_temp.get(i).countdown>temp_long_from_int_SQL*60*1000)    itemSQLs2.add(itemSQLs_temp.get(i));  ///добавляем
            }
        }
        for (int i = 0; i < itemSQLs2.size(); i++) {
            contentValues4.put(KEY_COUNTDOWN, millisec_4);
            task2 = new XPath_tasker();
            has_new_data = true;
            task2.SendRequest(itemSQLs2.get(i).id, db, itemSQLs2.get(i).html, itemSQLs2.get(i).XPath);
            db.update(TABLE_DATA, contentValues4, KEY_ID + " = " + Integer.toString(itemSQLs2.get(i).id), null);
        }
    }






}
