/*
 * One GET call reading the server IP record for an id, built against the akua.servidor base URL.
 */
package com.fenrolin.akua_cliente.net;

import com.fenrolin.akua_cliente.resultados.IPAddress;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServicioGeneral {

    // Para IP del servidor
    @GET("wsakua/ipserverleer.php")
    Call<IPAddress> ipserverLeer(@Query("id") long id);

}
