/*
 * Keeps messages in an SQLite database named UnseenChats at version 1, with a messages table and
 * an apps table that holds the chosen package names. The autoincrement _id records arrival order,
 * and the chat list and threads are sorted by it rather than by any stored time. getChats reduces
 * each chat of a package to its newest row, and getChatMessages returns one chat's rows.
 * isMessageSaved lets a caller test for an identical title, text and package before saveMessage.
 * Each read closes its own cursor.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import models.ChatItem;
import models.ChatItem2;

/**
 * The saved messages of the chosen apps (table messages, one row per message, keyed by chat
 * title and package) and the apps chosen in SelectTheApps (table apps).
 */
public class ChatRepository extends SQLiteOpenHelper {

    public ChatRepository(Context context) {
        super(context, "UnseenChats", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both time and cr are stored, but the readers below read back only cr.
        db.execSQL("CREATE TABLE messages(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, pack TEXT, message TEXT, time INTEGER, cr INTEGER)");
        // pack is the primary key, so a package is stored at most once. A duplicate insert fails,
        // and insert returns -1.
        db.execSQL("CREATE TABLE apps(pack TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ArrayList<String> getPackageNames() {
        ArrayList<String> packageNames = new ArrayList<>();
        // Ordering by rowid returns the packages in the order savePackageNames inserted them.
        Cursor cursor = getReadableDatabase().query("apps", new String[]{"pack"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            packageNames.add(cursor.getString(0));
        }
        cursor.close();
        return packageNames;
    }

    /** Replaces the chosen apps by packageNames. */
    public void savePackageNames(List<String> packageNames) {
        SQLiteDatabase db = getWritableDatabase();
        // Everything is deleted first, so an empty list leaves no chosen apps.
        db.delete("apps", null, null);
        for (String pack : packageNames) {
            ContentValues values = new ContentValues();
            values.put("pack", pack);
            db.insert("apps", null, values);
        }
    }

    /** One ChatItem2 per chat of pack with its last message, the chat with the newest message first. */
    public List<Object> getChats(String pack) {
        List<Object> chats = new ArrayList<>();
        // The inner query takes each title's highest _id within this pack, which is its newest
        // row, and the outer query returns those rows newest first. Example: rows 1 (A), 2 (B) and
        // 3 (A) give A with row 3, then B with row 2.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT title, message, cr FROM messages WHERE _id IN "
                + "(SELECT MAX(_id) FROM messages WHERE pack = ? GROUP BY title) ORDER BY _id DESC", new String[]{pack});
        while (cursor.moveToNext()) {
            // The third column is cr, and it becomes the ChatItem2 time.
            chats.add(new ChatItem2(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
        }
        cursor.close();
        return chats;
    }

    /** The messages of one chat, oldest first. */
    public List<ChatItem> getChatMessages(String name, String pack) {
        List<ChatItem> messages = new ArrayList<>();
        // Sorting by _id puts the thread in arrival order.
        Cursor cursor = getReadableDatabase().query("messages", new String[]{"message", "cr"},
                "title = ? AND pack = ?", new String[]{name, pack}, null, null, "_id");
        while (cursor.moveToNext()) {
            messages.add(new ChatItem(cursor.getString(0), cursor.getLong(1)));
        }
        cursor.close();
        return messages;
    }

    public boolean isMessageSaved(String title, String text, String pack) {
        Cursor cursor = getReadableDatabase().query("messages", new String[]{"_id"},
                "title = ? AND message = ? AND pack = ?", new String[]{title, text, pack}, null, null, null);
        // Only the presence of a match matters; the ids themselves are never read.
        boolean saved = cursor.getCount() > 0;
        cursor.close();
        return saved;
    }

    /** Returns the id of the new row, -1 on failure. */
    public long saveMessage(String title, String pack, String text, long time, long cr) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("pack", pack);
        values.put("message", text);
        values.put("time", time);
        values.put("cr", cr);
        return getWritableDatabase().insert("messages", null, values);
    }

    public boolean deleteMessage(String pack, String title, String msg) {
        // Every row with exactly this text in the chat is removed, so repeated identical messages
        // go together. The method returns true when at least one row was deleted.
        return getWritableDatabase().delete("messages", "pack = ? AND title = ? AND message = ?",
                new String[]{pack, title, msg}) > 0;
    }

    public void deleteChat(String name, String pack) {
        getWritableDatabase().delete("messages", "title = ? AND pack = ?", new String[]{name, pack});
    }
}
