/*
 * Opens the named song database for writing at construction and offers insert, update, raw query
 * and close calls on that one connection. onCreate and onUpgrade do nothing, so the DSNhac and
 * TimeOut tables are not created here, and every query relies on them already existing in the
 * file. Each instance should be closed with CloseBD once the caller is done.
 */
package net.obrono.babau;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqLiteQuerys extends SQLiteOpenHelper {

    private static final String DB_NAME = "dbNhacBaBau.sqlite";
    private static final int DB_VERSION = 1;

    public static final String TB_NHACSONG = "DSNhac";

    public static final String CL_Id ="_id";
    public static final String CL_IdUpdate ="IdUpdate";
    public static final String CL_Title ="Title";
    public static final String CL_Icon ="Icon";
    public static final String CL_TitleAscii ="TitleAscii";
    public static final String CL_Link ="Link";
    public static final String CL_CatId ="CatId";
    public static final String CL_Visiter ="Visiter";
    public static final String CL_Active ="Active";
    public static final String CL_Like ="Like";
    public static final String CL_NameSort ="NameSort";
    public static final String CL_PlayTime ="PlayTime";

    private SQLiteDatabase database = null;
    /**
     * getWritableDatabase opens or creates the file right here, so constructing an instance does
     * disk work before any query.
     */
    public SqLiteQuerys(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Changes only the Like column of the row whose _id equals id. The id is concatenated into the
     * where clause rather than bound.
     */
    public void UPDATE_NHACLIKE(NhacBaBau nhacSong, Integer id) {
        ContentValues values = new ContentValues();
        values.put(CL_Like, nhacSong.getLike());
        this.database.update(TB_NHACSONG, values, CL_Id+" =" + id, null);
    }

    /**
     * Writes every song column except _id, Like and NameSort. insertOrThrow raises an exception on
     * failure instead of returning -1, which ends updateData's loop through its catch.
     */
    public void INSERT_NHACSONG(NhacBaBau nhacSong) {
        ContentValues values = new ContentValues();
        values.put(CL_IdUpdate, nhacSong.getIdUpdate());
        values.put(CL_Title, nhacSong.getTitle());
        values.put(CL_TitleAscii, nhacSong.getTitleAscii());
        values.put(CL_Link, nhacSong.getLink());
        values.put(CL_CatId, nhacSong.getCatId());
        values.put(CL_Visiter, nhacSong.getVisiter());
        values.put(CL_Active, nhacSong.getActive());
        values.put(CL_PlayTime, nhacSong.getPlayTime());
        values.put(CL_Icon, nhacSong.getIcon());
        this.database.insertOrThrow(TB_NHACSONG, null, values);
    }

    public void UPDATE_NHACVISI(NhacBaBau nhacSong, Integer id) {
        ContentValues values = new ContentValues();
        values.put(CL_Visiter, nhacSong.getVisiter());
        this.database.update(TB_NHACSONG, values, CL_Id + " =" + id, null);
    }

    /**
     * Returns an open cursor that the caller must close. The query runs with no bind arguments.
     */
    public Cursor SELECTSQL(String query_SQL) {
        return this.database.rawQuery(query_SQL, null);
    }

    public static final String TB_TIME = "TimeOut";
    public static final String CL_Phut ="Phut";
    public static final String CL_Date ="Date";

    /**
     * Sets Phut and Date on the TimeOut row whose _id equals id.
     */
    public void UPDATE_TIME(TimeOut timeOut, int id) {
        ContentValues values = new ContentValues();
        values.put(CL_Phut, timeOut.getPhut());
        values.put(CL_Date, timeOut.getDate());
        this.database.update(TB_TIME, values, CL_Id+" = " + id, null);
    }

    /**
     * Repeat calls do nothing once the connection is closed.
     */
    public void CloseBD() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }
}
