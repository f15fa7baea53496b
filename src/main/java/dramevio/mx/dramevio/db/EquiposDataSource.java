/*
 * Stores Equipo records in the local equipos table that MySQLiteHelper creates, and reads them
 * back. open must run before any other method, because the database field stays null until then,
 * and close releases the helper's connection. Every lookup filters _eid on the team's eID and maps
 * rows to Equipo by column position. createEquipo inserts only when that eID is not yet stored, so
 * updateEquipo deletes first.
 */
package dramevio.mx.dramevio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import dramevio.mx.dramevio.classes.Equipo;

public class EquiposDataSource {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * This order fixes the cursor indices that cursorToEquipo reads, so adding or moving a column
     * means changing those indices as well.
     */
    private String[] allColumns = { MySQLiteHelper.COLUMN_EID,
            MySQLiteHelper.COLUMN_NOMBRE, MySQLiteHelper.COLUMN_DTS,
            MySQLiteHelper.COLUMN_CLAVE, MySQLiteHelper.COLUMN_CLUB,
            MySQLiteHelper.COLUMN_CLUB_URL, MySQLiteHelper.COLUMN_GRUPO,
            MySQLiteHelper.COLUMN_DIV, MySQLiteHelper.COLUMN_DIV_ID,
            MySQLiteHelper.COLUMN_TOR, MySQLiteHelper.COLUMN_TOR_ID,
            MySQLiteHelper.COLUMN_MENU, MySQLiteHelper.COLUMN_DEP_ID,
            MySQLiteHelper.COLUMN_DEP_NOMBRE};

    public EquiposDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Boolean updateEquipo(Equipo equipo){
        // The delete must come first, because createEquipo returns null without inserting when a
        // row with this eID exists. If the insert then fails, this returns false and the old row
        // stays deleted.
        deleteEquipo(equipo);
        return createEquipo(equipo)!=null;
    }
    public Equipo createEquipo(Equipo equipo) {

        ContentValues values = new ContentValues();

        values.put(MySQLiteHelper.COLUMN_EID, equipo.geteID());
        values.put(MySQLiteHelper.COLUMN_NOMBRE, equipo.getNombre());
        values.put(MySQLiteHelper.COLUMN_DTS, equipo.getDts());
        values.put(MySQLiteHelper.COLUMN_CLUB, equipo.getClub());
        values.put(MySQLiteHelper.COLUMN_CLAVE, equipo.getClave());
        values.put(MySQLiteHelper.COLUMN_CLUB_URL, equipo.getClubURL());
        values.put(MySQLiteHelper.COLUMN_GRUPO, equipo.getGrupo());
        values.put(MySQLiteHelper.COLUMN_DIV, equipo.getDiv());
        values.put(MySQLiteHelper.COLUMN_DIV_ID, equipo.getDivID());
        values.put(MySQLiteHelper.COLUMN_TOR, equipo.getTor());
        values.put(MySQLiteHelper.COLUMN_TOR_ID, equipo.getTorID());
        values.put(MySQLiteHelper.COLUMN_MENU, equipo.getMenu());
        values.put(MySQLiteHelper.COLUMN_DEP_ID, equipo.getIdDeporte());
        values.put(MySQLiteHelper.COLUMN_DEP_NOMBRE, equipo.getNomDeporte());

        // Looks for an existing row with the same eID; for eID 12 the selection is _eid = 12.
        Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                allColumns, MySQLiteHelper.COLUMN_EID
                        + " = " + equipo.geteID(), null, null, null, null);

        // Inserts only when no row matched. SQLiteDatabase.insert reports errors by returning -1
        // instead of throwing, for example when nombre, dts, clave or club is null against their
        // NOT NULL columns. In that case the re-read finds nothing and null is returned.
        if(cursor.getCount()<=0){
            database.insert(MySQLiteHelper.TABLE_EQUIPOS, null,
                    values);
            // Reads the row back so the returned Equipo reflects what the table stored, not the
            // caller's object.
            Cursor cursor2 = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                    allColumns, MySQLiteHelper.COLUMN_EID
                            + " = " + equipo.geteID(), null,
                    null, null, null);
            if(cursor2!=null&&cursor2.moveToFirst()) {
            Equipo newEquipo = cursorToEquipo(cursor2);
                if(cursor2!=null)
                    cursor2.close();
                cursor.close();
                return newEquipo;
            }
            if(cursor2!=null)
                cursor2.close();
        }
        cursor.close();
        return null;
    }
    public Boolean validaEquipo(Equipo equipo){
            Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                    allColumns, MySQLiteHelper.COLUMN_EID
                            + " = " + equipo.geteID(), null, null, null, null);
            // The count is taken before the cursor closes; any row means the eID is already
            // stored.
            int count = cursor.getCount();
            cursor.close();
            if(count > 0){
                return true;
            }
            else{
                return false;
            }
    }
    public Equipo getEquipo(int id){
        Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                allColumns, MySQLiteHelper.COLUMN_EID
                        + " = " + id, null, null, null, null);
        Equipo newEquipo;
        // Yields null when no row has this id, so callers must check the result before using it.
        if(cursor.moveToFirst()) {
            newEquipo = cursorToEquipo(cursor);
        }
        else{
            newEquipo = null;
        }
        cursor.close();
        return newEquipo;
    }
    public void deleteEquipo(Equipo equipo) {
        long id = equipo.geteID();
        // Deletes every row with this eID, and changes nothing when none exists.
        database.delete(MySQLiteHelper.TABLE_EQUIPOS, MySQLiteHelper.COLUMN_EID
                + " = " + id, null);
    }

    public List<Equipo> getAllEquipos() {
        List<Equipo> equipos = new ArrayList<Equipo>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                allColumns, null, null, null, null, null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
        // returned. No ORDER BY is given, so the list order is not fixed.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Equipo equipo = cursorToEquipo(cursor);
            equipos.add(equipo);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return equipos;
    }

    public int getNumEquipos(){
        // Counts by building every Equipo in the table and taking the size of the list.
        return getAllEquipos().size();
    }
    private Equipo cursorToEquipo(Cursor cursor) {
        Equipo equipo = new Equipo();
        equipo.seteID(cursor.getInt(0));
        equipo.setNombre(cursor.getString(1));
        equipo.setDts(cursor.getString(2));
        equipo.setClave(cursor.getString(3));
        equipo.setClub(cursor.getString(4));
        equipo.setClubURL(cursor.getString(5));
        equipo.setGrupo(cursor.getString(6));
        equipo.setDiv(cursor.getString(7));
        equipo.setDivID(cursor.getInt(8));
        equipo.setTor(cursor.getString(9));
        equipo.setTorID(cursor.getInt(10));
        equipo.setMenu(cursor.getString(11));
        equipo.setIdDeporte(cursor.getString(12));
        equipo.setNomDeporte(cursor.getString(13));

        return equipo;
    }
}
