/*
 * Creates, opens and versions the app's SQLite database through Android's SQLiteOpenHelper, and
 * gives every query class the same instance through getInstance. onCreate builds four tables when
 * the database file does not yet exist. onUpgrade drops and rebuilds all of them, and onOpen turns
 * on foreign keys for each connection.
 */
package one.mstudio.qrbar.greyList.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import one.mstudio.qrbar.greyList.util.MyApp;

public class MyDBHelper extends SQLiteOpenHelper {

    private static MyDBHelper myDBHelper = null;
    private static final String DATABASE_NAME = "TTHardwareScanner-db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes all stored rows.
     */
    private static final int DATABASE_VERSION = 3;

    public MyDBHelper() {
        // Takes its Context from MyApp, which must be set before the first getInstance call.
        super(MyApp.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static MyDBHelper getInstance() {
        // The null check is repeated inside the lock so that two threads arriving together create
        // only one helper.
        if (myDBHelper == null) {
            synchronized (MyDBHelper.class) {
                if (myDBHelper == null) {
                    myDBHelper = new MyDBHelper();
                }
            }
        }
        return myDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_ORDER_LIST_TABLE = "CREATE TABLE orderList(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event_qr TEXT, " +
                "ref_id TEXT, " +
                "gate_id INTEGER, " +
                "cancelled TEXT, " +
                "has_arrived TEXT, " +
                "arrival_time TEXT, " +
                "has_access TEXT, " +
                "name TEXT, " +
                "ticket_name TEXT, " +
                "order_date TEXT, " +
                "order_reference TEXT, " +
                "scanner_message TEXT, " +
                "ticket_type TEXT " +
                ")";

        String CREATE_ORDER_INFO_TABLE = "CREATE TABLE orderInfo(" +
                "ref_id INTEGER, " +
                "name TEXT, " +
                "ticket_name TEXT, " +
                "order_date TEXT, " +
                "order_reference TEXT, " +
                "scanner_message TEXT, " +
                "ticket_type TEXT " +
                ")";

        String CREATE_EVENT_TABLE = "CREATE TABLE eventsTable(" +
                "evetn_id INTEGER PRIMARY KEY, " +
                "evetn_name TEXT " +
                ")";

        String CREATE_GATE_TABLE = "CREATE TABLE gatesTable(" +
                "evetn_id INTEGER, " +
                "evetn_name TEXT, " +
                "gateID INTEGER, " +
                "gateName TEXT " +
                ")";

        db.execSQL(CREATE_ORDER_LIST_TABLE);
        db.execSQL(CREATE_ORDER_INFO_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
        db.execSQL(CREATE_GATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS orderList");
        db.execSQL("DROP TABLE IF EXISTS orderInfo");
        db.execSQL("DROP TABLE IF EXISTS eventsTable");
        db.execSQL("DROP TABLE IF EXISTS gatesTable");

        // Rebuilds the empty schema; the old version number is not consulted, so any upgrade
        // discards all data.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign key enforcement is set per connection, so it is switched on each time a
        // connection opens.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }
}
