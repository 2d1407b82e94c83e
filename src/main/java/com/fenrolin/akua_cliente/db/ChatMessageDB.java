/*
 * Stores chat messages in a second SQLite file, each row tied to a chat by idchat, and keeps the
 * summaries held by ChatDB in step. Saving goes through the static put, which looks the chat up
 * with ChatDB.exists. A known chat gets its summary updated and the message inserted straight
 * away. An unknown chat triggers an asynchronous request for the user's chat list, and the
 * callback creates the summary and then inserts the message. getAll returns one chat's messages
 * oldest first. The two files share no foreign key, so rows are joined only by the id value.
 */
package com.fenrolin.akua_cliente.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.fenrolin.akua_cliente.controllers.UsuarioController;
import com.fenrolin.akua_cliente.net.ServiceBuilder;
import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatMessageDB extends SQLiteOpenHelper {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * _ID is a rowid assigned by SQLite on insert. idchat holds the chat id, fecha the time in
     * milliseconds and tipo the message type code.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ChatMessageEntry.TABLE_NAME + " (" +
                    ChatMessageEntry._ID + " INTEGER PRIMARY KEY," +
                    ChatMessageEntry.COLUMN_NAME_CHAT + INT_TYPE + COMMA_SEP +
                    ChatMessageEntry.COLUMN_NAME_TEXTO + TEXT_TYPE + COMMA_SEP +
                    ChatMessageEntry.COLUMN_NAME_DATE + INT_TYPE + COMMA_SEP +
                    ChatMessageEntry.COLUMN_NAME_TYPE + INT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ChatMessageEntry.TABLE_NAME;
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "messages.db";
    private final Context context;

    public ChatMessageDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change wipes every stored message.
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates so that a downgrade also rebuilds the table instead of failing.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Saves a message and keeps the chat summary in step. For a known chat, the summary is updated
     * and the message stored at once. For an unknown chat, both are written later in the network
     * callback, which carries its own message, so the value returned for an unknown chat is null.
     */
    public static DatosUsuarioChat put(Context context, ChatMessage message) {
        System.out.println("DatosUsuarioChat put " + message.getId());
        // The message id doubles as the chat id for this lookup.
        final DatosUsuarioChat chat = ChatDB.exists(context, message.getId());
        System.out.println("DatosUsuarioChat chat " + chat);
        if (chat == null) {
            // Fetches all chats for the current user; the message's own chat is picked out of that
            // list in the callback.
            Call<DatosUsuarioChat.DatosUsuarioChatWrapper> servicio = ServiceBuilder.ServicioChat(context).getChatData(UsuarioController.getId());
            servicio.enqueue(new Callback<DatosUsuarioChat.DatosUsuarioChatWrapper>() {
                @Override
                public void onResponse(Call<DatosUsuarioChat.DatosUsuarioChatWrapper> call, Response<DatosUsuarioChat.DatosUsuarioChatWrapper> response) {
                    // body() is null on an error status and for the success(null) passed from
                    // onFailure; both fall through to the fallback below.
                    DatosUsuarioChat.DatosUsuarioChatWrapper datosUsuarioChatWrapper = response.body();
                    System.out.println("DatosUsuarioChat ServiceBuilder " + datosUsuarioChatWrapper);
                    ChatDB dbHelper = new ChatDB(context);
                    DatosUsuarioChat chat = null;
                    if (datosUsuarioChatWrapper != null && datosUsuarioChatWrapper.usuario != null) {
                        for (DatosUsuarioChat usuario : datosUsuarioChatWrapper.usuario) {
                            // The first entry whose id equals the message id is stored with this
                            // message as its last text and a count of 1.
                            if (usuario.id == message.getId()) {
                                System.out.println("DatosUsuarioChat 2 " + usuario);
                                chat = usuario;
                                dbHelper.put(usuario, message);
                                break;
                            }
                        }
                    }
                    if (chat == null) {
                        System.out.println("DatosUsuarioChat notificacion " + message.getNombre());
                        // Fallback for when the list is missing or lacks this chat: the summary is
                        // built from the name and photo the message carried.
                        DatosUsuarioChat usuario = new DatosUsuarioChat();
                        usuario.id = message.getId();
                        usuario.nombre = message.getNombre();
                        usuario.foto = message.getFoto();
                        chat = usuario;
                        dbHelper.put(usuario, message);
                    }
                    // The chat row is written and its helper closed before putInner inserts the
                    // message, so the summary exists first.
                    dbHelper.close();
                    if (chat != null) {
                        putInner(context, message);
                    }
                }

                @Override
                public void onFailure(Call<DatosUsuarioChat.DatosUsuarioChatWrapper> call, Throwable t) {
                    System.out.println("DatosUsuarioChat error ");
                    t.printStackTrace();
                    // Stored as for an empty reply: the chat row from the message's name and photo.
                    onResponse(call, Response.<DatosUsuarioChat.DatosUsuarioChatWrapper>success(null));
                }
            });
        } else {
            ChatDB chatDB = new ChatDB(context);
            // Adds one to the count read by exists and sets the last text and time from this
            // message.
            chatDB.update(chat, message);
            chatDB.close();
            if (chat != null) {
                putInner(context, message);
            }
        }
        System.out.println("DatosUsuarioChat return " + chat);
        // The returned summary is the one read before the update, so its count and last text are
        // the old values.
        return chat;
    }


    /**
     * Inserts one message row using its own short-lived helper. The message time must be set,
     * because getTime is called on it.
     */
    private static void putInner(Context context, ChatMessage mensaje) {
        ChatMessageDB dbHelper = new ChatMessageDB(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ChatMessageEntry.COLUMN_NAME_CHAT, mensaje.getId());
        values.put(ChatMessageEntry.COLUMN_NAME_TEXTO, mensaje.getMensaje());
        values.put(ChatMessageEntry.COLUMN_NAME_DATE, mensaje.getHoraDelMensaje().getTime());
        values.put(ChatMessageEntry.COLUMN_NAME_TYPE, mensaje.getTipoMensaje());
        db.insert(ChatMessageEntry.TABLE_NAME, null, values);
        dbHelper.close();
    }

    /**
     * Loads one chat's messages by idchat, ordered by fecha ascending, so stored times 300, 100,
     * 200 come back as 100, 200, 300. Each rebuilt message takes idChat as its id and has no name
     * or photo. An unknown chat gives an empty list.
     */
    public List<ChatMessage> getAll(long idChat) {
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                ChatMessageEntry.COLUMN_NAME_TEXTO,
                ChatMessageEntry.COLUMN_NAME_DATE,
                ChatMessageEntry.COLUMN_NAME_TYPE,
        };
        Cursor cursor = db.query(
                ChatMessageEntry.TABLE_NAME,            // The table to query
                projection,                        // The array of columns to return (pass null to get all)
                ChatMessageEntry.COLUMN_NAME_CHAT + " = ?",              // The columns for the WHERE clause
                new String[]{Long.toString(idChat)},          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                ChatMessageEntry.COLUMN_NAME_DATE + " ASC"               // The sort order
        );
        List<ChatMessage> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Indexes follow the projection: 0 text, 1 time in milliseconds, 2 type.
            list.add(new ChatMessage(idChat,
                            cursor.getString(0),
                            new Date(cursor.getLong(1)),
                            cursor.getInt(2)
                    )
            );
        }
        cursor.close();
        return list;
    }

    public static class ChatMessageEntry implements BaseColumns {
        public static final String TABLE_NAME = "message";
        public static final String COLUMN_NAME_CHAT = "idchat";
        public static final String COLUMN_NAME_TEXTO = "texto";
        public static final String COLUMN_NAME_DATE = "fecha";
        public static final String COLUMN_NAME_TYPE = "tipo";
    }
}
