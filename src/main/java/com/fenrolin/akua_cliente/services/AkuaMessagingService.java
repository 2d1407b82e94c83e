/*
 * Reads the data payload of each push and picks one of three outcomes from tipo and
 * Mensajeria.OPEN: a local broadcast, a notification built by notificar, or nothing when tipo is
 * any other value or is missing. Each time, notificar sets up the channel and a PendingIntent for
 * the given intent, then posts a new notification.
 */
package com.fenrolin.akua_cliente.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenrolin.akua_cliente.main.MainActivity;
import com.fenrolin.akua_cliente.main.Mensajeria;

import java.util.Map;

/**
 * Push messages. Data keys: tipo ("chat" or "orden"), idUsuario (the sender), texto, hora.
 * A chat message goes to an open Mensajeria by local broadcast, otherwise it is notified; the
 * notification opens MainActivity with the same extras.
 */
public class AkuaMessagingService extends FirebaseMessagingService {

    private static final String CANAL = "akua";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String tipo = data.get("tipo");
        if ("chat".equals(tipo) && Mensajeria.OPEN) {
            Intent intent = new Intent(Mensajeria.MENSAJE);
            intent.putExtra("key_mensaje", data.get("texto"));
            // A missing hora is sent as an empty string, while texto and idUsuario may still be
            // null.
            intent.putExtra("key_hora", data.get("hora") != null ? data.get("hora") : "");
            intent.putExtra("key_emisor_PHP", data.get("idUsuario"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if ("chat".equals(tipo) || "orden".equals(tipo)) {
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, any activities above an existing MainActivity in its task are
            // closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tipo", tipo);
            intent.putExtra("idUsuario", data.get("idUsuario"));
            intent.putExtra("texto", data.get("texto"));
            // The title tells a chat from an order, and the body is the pushed text.
            notificar("chat".equals(tipo) ? "Nuevo mensaje" : "Tu orden", data.get("texto"), intent);
        }
    }

    private void notificar(String titulo, String texto, Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; older versions ignore the channel id.
            manager.createNotificationChannel(new NotificationChannel(CANAL, "Mensajes", NotificationManager.IMPORTANCE_HIGH));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23 (M), so older versions use
            // FLAG_UPDATE_CURRENT alone.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using the current time as the request code keeps each notification's PendingIntent
        // separate, so a later one does not overwrite an earlier one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same time-based id gives each notification its own slot instead of replacing the
        // last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
