/*
 * Fetches a user's order history between feini and fefin; both bounds are sent as strings the
 * caller formats, since the Gson date pattern only governs decoded bodies.
 */
package com.fenrolin.akua_cliente.net;

import com.fenrolin.akua_cliente.resultados.RespuestaHistorial;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServicioHistorial {

    // Para ordenes en historial
    @GET("wsakua/serviciohistorial.php")
    Call<RespuestaHistorial> ordenes_historial(@Query("id") long id,
                                               @Query("feini") String feini,
                                               @Query("fefin") String fefin);

}
