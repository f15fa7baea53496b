/*
 * Defines the column names of the equipos table and creates that table in the equipos.db file.
 * Android calls onCreate when the file does not exist yet, and onUpgrade when DATABASE_VERSION is
 * higher than the stored version. The upgrade drops the table and recreates it, so every stored
 * team is lost on a version bump.
 */
package dramevio.mx.dramevio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dramevio.mx.dramevio.extras.Ou;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_EQUIPOS = "equipos";
    /**
     * The _eid primary key holds the team's eID as given, since EquiposDataSource always supplies
     * it explicitly on insert.
     */
    public static final String COLUMN_EID = "_eid";
    public static final String COLUMN_NOMBRE = "nombre";
    public static final String COLUMN_DTS = "dts";
    public static final String COLUMN_CLAVE = "clave";
    public static final String COLUMN_CLUB = "club";
    public static final String COLUMN_CLUB_URL = "curl";
    public static final String COLUMN_GRUPO = "grupo";
    public static final String COLUMN_DIV = "division";
    public static final String COLUMN_DIV_ID = "did";
    public static final String COLUMN_TOR = "torneo";
    public static final String COLUMN_TOR_ID = "tid";
    public static final String COLUMN_MENU = "menu";
    public static final String COLUMN_DEP_ID = "depid";
    public static final String COLUMN_DEP_NOMBRE = "depnom";

    private static final String DATABASE_NAME = "equipos.db";
    /**
     * Raising this number triggers onUpgrade on devices that hold an older file, which wipes all
     * rows.
     */
    private static final int DATABASE_VERSION = 2;


    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_EQUIPOS + "("
            + COLUMN_EID + " integer primary key autoincrement, "
            + COLUMN_NOMBRE + " text not null, "
            + COLUMN_DTS + " text not null, "
            + COLUMN_CLAVE + " text not null, "
            + COLUMN_CLUB + " text not null, "
            + COLUMN_CLUB_URL + " text, "
            + COLUMN_GRUPO + " text, "
            + COLUMN_DIV + " text, "
            + COLUMN_DIV_ID + " integer, "
            + COLUMN_TOR + " text, "
            + COLUMN_TOR_ID + " integer, "
            + COLUMN_MENU + " text, "
            + COLUMN_DEP_ID + " text, "
            + COLUMN_DEP_NOMBRE + " text"
            + ");";

    public MySQLiteHelper(Context context) {
        // The null factory means the default cursor implementation is used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Ou.t(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is missing, and onCreate then
        // builds the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EQUIPOS);
        onCreate(db);
    }

}
