/*
 * Registers a device token for a user id and sends a text message from emisor to receptor,
 * decoding the reply into Notificacion; both are GET calls whose text travels in the query string.
 */
package com.fenrolin.akua_cliente.net;

import com.fenrolin.akua_cliente.resultados.Notificacion;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServicioNotificaciones {

    // Para Notificaciones
    @GET("wsakua/usuariosupdatetoken.php")
    Call<ResponseBody> updateToken(@Query("id") long id,
                                   @Query("token") String token);

    @GET("wsakua/enviarMensajes.php")
    Call<Notificacion> enviarmensaje(@Query("emisor") long emisor,
                                     @Query("receptor") long receptor,
                                     @Query("mensaje") String mensaje);

}
