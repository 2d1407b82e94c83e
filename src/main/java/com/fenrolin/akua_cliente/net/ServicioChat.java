/*
 * Retrofit interface with one GET call returning chat data for a user id; ServiceBuilder builds it
 * with day-first Gson dates.
 */
package com.fenrolin.akua_cliente.net;

import com.fenrolin.akua_cliente.resultados.DatosUsuarioChat;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServicioChat {

    // Para chat
    @GET("appmensajeria/_usuariosgetchat.php")
    Call<DatosUsuarioChat.DatosUsuarioChatWrapper> getChatData(@Query("id") long id);

}
