/*
 * Stores saved wifi networks in one SQLite table "wifis" through one helper instance held in a
 * static field. An initializeSQLHelper overload must run before addOrUpdateWifi, deleteWifi or
 * getWifis, because each of these reads that field to open the database. Each operation opens the
 * database, runs one insert, update, delete or query, then closes it. A Wifi is saved with its
 * Password split into plain password and security type columns, and getWifis rebuilds a Password
 * from those two columns.
 */
package org.galrotro.wifisentinel.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.models.Wifi;

public class WifiSentinelSQLHelper extends SQLiteOpenHelper {

    private static WifiSentinelSQLHelper sqlHelper = null;
    private static final String TABLE_NAME_WIFIS = "wifis";

    //<editor-fold desc="Private Constructor">
    private WifiSentinelSQLHelper(Context context) {
        // Schema version 1 with the file "wifihomedb.sqlite"; onCreate runs only when that file
        // has no tables yet.
        super(context, "wifihomedb.sqlite", null, 1);
    }
    //</editor-fold>

    //<editor-fold desc="Initializers">
    public static void initializeSQLHelper(Context context) {
        if (sqlHelper == null) {
            sqlHelper = new WifiSentinelSQLHelper(context);
        }
    }

    /**
     * Passing true always builds a new helper that replaces the shared one, while false acts like
     * the one-argument overload.
     */
    public static void initializeSQLHelper(Context context, boolean forceReinitialising){
        if ((sqlHelper == null) || (forceReinitialising)) {
            sqlHelper = new WifiSentinelSQLHelper(context);
        }
    }

    public static boolean isSQLHelperInitialized() {
        return sqlHelper != null;
    }
    //</editor-fold>

    //<editor-fold desc="Creating Tables">
    private final static String CREATE_TABLE_WIFI = "CREATE TABLE wifis ( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "bssid VARCHAR, " +
            "ssid VARCHAR, " +
            "rssi VARCHAR, " +
            "password VARCHAR," +
            "securityType VARCHAR)";
    //</editor-fold>

    //<editor-fold desc="SQLite Overrides">
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_WIFI);
    }

    /**
     * Left empty because the version stays at 1, so no upgrade step is ever asked for.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    //</editor-fold>

    //<editor-fold desc="Operations">
    public static void addOrUpdateWifi(Wifi wifi) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bssid", wifi.getBssid());
        values.put("ssid", wifi.getSsid());
        values.put("rssi", wifi.getRssi());
        // getPassword() must not return null here, and the password is stored as its plain string,
        // not the Base64 form.
        values.put("password", wifi.getPassword().getPasswordString());
        values.put("securityType", wifi.getPassword().getSecurityType());
        // An id of -1 marks a wifi that is not stored yet
        if (wifi.getId() == -1) {
            db.insert(TABLE_NAME_WIFIS, null, values);
        } else {
            // If no row has this _id, nothing is changed and no row is inserted.
            db.update(TABLE_NAME_WIFIS, values, "_id = ?", new String[]{String.valueOf(wifi.getId())});
        }
        db.close();
    }

    public static void deleteWifi(int id){
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete(TABLE_NAME_WIFIS, "_id = ?", new String[] {String.valueOf(id)});
        db.close();
    }

    public static List<Wifi> getWifis() {
        List<Wifi> wifis = new ArrayList<>();
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        // Null columns select every column, so each named column below is present for
        // getColumnIndex.
        Cursor c = db.query(TABLE_NAME_WIFIS, null, null, null, null, null, null);
        while (c.moveToNext()) {
            Wifi wifi = new Wifi();
            wifi.setId(c.getInt(c.getColumnIndex("_id")));
            wifi.setBssid(c.getString(c.getColumnIndex("bssid")));
            wifi.setSsid(c.getString(c.getColumnIndex("ssid")));
            wifi.setRssi(c.getString(c.getColumnIndex("rssi")));
            // The stored type goes back through Password.getSecurity, so "WPA", "WEP" and
            // "OPEN_NETWORK" each map to themselves.
            wifi.setPassword(new Password(c.getString(c.getColumnIndex("securityType")), c.getString(c.getColumnIndex("password"))));
            wifis.add(wifi);
        }
        // The cursor is closed before its database is closed.
        c.close();
        db.close();
        return wifis;
    }
    //</editor-fold>
}
