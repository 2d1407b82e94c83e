/*
 * Keeps one summary row per chat in a local SQLite file. Each row holds the contact's name and
 * photo, the text and time of the latest message, and a count of unseen messages. A new chat
 * enters through put, which starts the count at 1. Later messages go through update, which adds
 * one to the count carried by the caller's DatosUsuarioChat and replaces the text and time, and
 * markseen sets the count back to 0. The static exists opens and closes its own helper to load one
 * row by id, and getAll lists every row, newest first. Because update matches the row by the
 * message's id, a message's id is its chat's id.
 */
package com.fenrolin.akua_cliente.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;

import java.util.ArrayList;
import java.util.List;

public class ChatDB extends SQLiteOpenHelper {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * _ID is declared INTEGER PRIMARY KEY, so it is the SQLite rowid, and put stores the chat id
     * in it directly instead of letting SQLite assign one.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ChatEntry.TABLE_NAME + " (" +
                    ChatEntry._ID + " INTEGER PRIMARY KEY," +
                    ChatEntry.COLUMN_NAME_NOMBRE + TEXT_TYPE + COMMA_SEP +
                    ChatEntry.COLUMN_NAME_LAST_TEXT + TEXT_TYPE + COMMA_SEP +
                    ChatEntry.COLUMN_NAME_LAST + INT_TYPE + COMMA_SEP +
                    ChatEntry.COLUMN_NAME_COUNT + INT_TYPE + COMMA_SEP +
                    ChatEntry.COLUMN_NAME_FOTO + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ChatEntry.TABLE_NAME;
    /**
     * Raising this number makes onUpgrade drop and recreate the table, losing every stored chat.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "chats.db";

    public ChatDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // There is no migration: the table is dropped and rebuilt empty, so all chat summaries are
        // lost on any version change.
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegating here means a newer file opened by an older schema version is rebuilt instead
        // of failing, since the default SQLiteOpenHelper downgrade throws.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Inserts a fresh row keyed by chat.id, with a count of 1 and the device's current time rather
     * than the message's own time. If a row with that id already exists, insert reports the
     * conflict by returning -1 and the old row is kept.
     */
    public void put(DatosUsuarioChat chat, ChatMessage message) {
        System.out.println("save " + chat);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ChatEntry._ID, chat.id);
        values.put(ChatEntry.COLUMN_NAME_NOMBRE, chat.nombre);
        values.put(ChatEntry.COLUMN_NAME_FOTO, chat.foto);
        values.put(ChatEntry.COLUMN_NAME_LAST, System.currentTimeMillis());
        values.put(ChatEntry.COLUMN_NAME_COUNT, 1);
        values.put(ChatEntry.COLUMN_NAME_LAST_TEXT, message.getMensaje());
        db.insert(ChatEntry.TABLE_NAME, null, values);
    }

    /**
     * Writes the message's time and text and a count one above chat.count. Because the count comes
     * from the caller's copy, chat should be the row just read by exists: a stored count of 2
     * becomes 3. The row is matched by message.getId(), not by chat.id.
     */
    public void update(DatosUsuarioChat chat, ChatMessage message) {
        System.out.println("Update " + message.getId());
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ChatEntry.COLUMN_NAME_LAST, message.getHoraDelMensaje().getTime());
        values.put(ChatEntry.COLUMN_NAME_COUNT, chat.count + 1);
        values.put(ChatEntry.COLUMN_NAME_LAST_TEXT, message.getMensaje());
        db.update(ChatEntry.TABLE_NAME,
                values,
                ChatEntry._ID + " = ?",
                new String[]{Long.toString(message.getId())});
    }

    /**
     * Resets the unseen counter for chat.id and leaves the other columns untouched; an unknown id
     * updates no row.
     */
    public void markseen(DatosUsuarioChat chat) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ChatEntry.COLUMN_NAME_COUNT, 0);
        db.update(ChatEntry.TABLE_NAME,
                values,
                ChatEntry._ID + " = ?",
                new String[]{Long.toString(chat.id)});
    }

    /**
     * Returns null when no row has this id. Creating and closing a helper per call lets callers
     * without an instance use it. The text of the last message is not selected, so it is not
     * filled in here.
     */
    public static DatosUsuarioChat exists(Context context, long id) {
        ChatDB dbHelper = new ChatDB(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                ChatEntry.TABLE_NAME,            // The table to query
                new String[]{
                        ChatEntry._ID,
                        ChatEntry.COLUMN_NAME_NOMBRE,
                        ChatEntry.COLUMN_NAME_FOTO,
                        ChatEntry.COLUMN_NAME_LAST,
                        ChatEntry.COLUMN_NAME_COUNT
                },                        // The array of columns to return (pass null to get all)
                ChatEntry._ID + " = ?",              // The columns for the WHERE clause
                new String[]{Long.toString(id)},          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        DatosUsuarioChat chat = null;
        // _ID is the primary key, so at most one row can match.
        if (cursor.moveToNext()) {
            // Column indexes follow the projection order above: 0 id, 1 name, 2 photo, 3 time in
            // milliseconds, 4 count.
            chat = new DatosUsuarioChat(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getInt(4));
        }
        cursor.close();
        dbHelper.close();
        return chat;
    }

    /**
     * Reads every chat ordered by lastupdate descending, so a chat touched at 200 comes before one
     * at 100. Unlike exists, the text of the last message is included as a sixth value. The
     * database handle stays open with this helper.
     */
    public List<DatosUsuarioChat> getAll() {
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                ChatEntry._ID,
                ChatEntry.COLUMN_NAME_NOMBRE,
                ChatEntry.COLUMN_NAME_FOTO,
                ChatEntry.COLUMN_NAME_LAST,
                ChatEntry.COLUMN_NAME_COUNT,
                ChatEntry.COLUMN_NAME_LAST_TEXT,
        };
        List<DatosUsuarioChat> list = new ArrayList<>();
        Cursor cursor = db.query(
                ChatEntry.TABLE_NAME,            // The table to query
                projection,                        // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                ChatEntry.COLUMN_NAME_LAST + " DESC"               // The sort order
        );
        while (cursor.moveToNext()) {
            list.add(new DatosUsuarioChat(cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getLong(3),
                            cursor.getInt(4),
                            cursor.getString(5)
                    )
            );
        }
        cursor.close();
        System.out.println(list);
        return list;
    }

    /**
     * COLUMN_NAME_LAST_TEXT maps to the column "last" and holds message text. COLUMN_NAME_LAST
     * maps to "lastupdate" and holds milliseconds.
     */
    public static class ChatEntry implements BaseColumns {
        public static final String TABLE_NAME = "chat";
        public static final String COLUMN_NAME_NOMBRE = "nombre";
        public static final String COLUMN_NAME_LAST_TEXT = "last";
        public static final String COLUMN_NAME_LAST = "lastupdate";
        public static final String COLUMN_NAME_FOTO = "foto";
        public static final String COLUMN_NAME_COUNT = "cuenta";
    }
}
