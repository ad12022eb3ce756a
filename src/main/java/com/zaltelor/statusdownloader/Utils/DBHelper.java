/*
 * Keeps the SQLite table imagelist in database SavedItem, pairing each source path (waname) with
 * the path of its saved copy (savedname). The constructor opens a writable database at once, which
 * creates the table on first use. insertRecord and deleteRecord close the database after each
 * call, and the helper reopens it on the next request.
 */
package com.zaltelor.statusdownloader.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private final String createTableSql="CREATE TABLE imagelist(_id INTEGER PRIMARY KEY AUTOINCREMENT,waname TEXT ,savedname TEXT )";
    SQLiteDatabase database;
    public DBHelper(Context context) {
        super(context, "SavedItem", null, 1);
        database=getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
     db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean isSaved(String fileName){

        SQLiteDatabase db=this.getReadableDatabase();
        // One or several matching rows give true; a query error is printed and reported as not
        // saved.
        try (Cursor cursor=db.rawQuery("SELECT * FROM imagelist WHERE waname =?",new String[]{fileName})) {
            if (cursor.moveToFirst()){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }
    public void insertRecord(String fileName, String savedName){
         final SQLiteDatabase database=getWritableDatabase();
         final ContentValues contentValues=new ContentValues();
         contentValues.put("waname",fileName);
         contentValues.put("savedname",savedName);
         // There is no uniqueness check, so saving the same source twice leaves two rows.
         database.insert("imagelist",null,contentValues);
         database.close();
    }

    public void deleteRecord(String path){
        final SQLiteDatabase database=getWritableDatabase();
        // Removes every row whose saved path matches; an unknown path deletes nothing.
        database.delete("imagelist","savedname=?",new String[]{path});
        database.close();
    }

}
