/*
 * Declares the order calls: a courier set under appmensajeria/ that lists pending orders, loads
 * and accepts one, and moves it through at-door, en-route, per-destination and closing steps with
 * photos, and a client set under wsakua/ that inserts, cancels and reads a service and its route.
 * All paths are relative to the one base URL ServiceBuilder chooses. Most calls identify the order
 * by the user id together with nroservi.
 */
package com.fenrolin.akua_cliente.net;

import com.fenrolin.akua_cliente.resultados.RespuestaDatosOrden;
import com.fenrolin.akua_cliente.resultados.RespuestaDatosRuta;
import com.fenrolin.akua_cliente.resultados.RespuestaServicios;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Calls typed ResponseBody return the raw body; the others are decoded by Gson, with any Date
 * fields read using the day-first pattern ServiceBuilder sets for this interface.
 */
public interface ServicioOrdenes {

    // Para servicios
    @GET("appmensajeria/_ordenesnodesp.php")
    Call<RespuestaServicios> getOrdenes(@Query("id") long id);

    @GET("appmensajeria/_ordenesgetdata.php")
    Call<RespuestaDatosOrden> getOrden(@Query("id") long id,
                                       @Query("nroservi") long nroservi,
                                       @Query("todo") String todo);

    /**
     * Accepting sends the current coordinates along with the user id and service number.
     */
    @GET("appmensajeria/_ordenesaceptar.php")
    Call<ResponseBody> aceptar_orden(@Query("id") long id,
                                     @Query("nroservi") long nroservi,
                                     @Query("latitud") double latitud,
                                     @Query("longitud") double longitud);

    /**
     * The Java parameter orden is sent under the query name destino and identifies which
     * destination of the service is being started.
     */
    @GET("appmensajeria/_ordenesiniciardestino.php")
    Call<ResponseBody> iniciarDestino(@Query("id") long id,
                                      @Query("nroservi") long nroservi,
                                      @Query("destino") long orden,
                                      @Query("latitud") double latitud,
                                      @Query("longitud") double longitud);

    /**
     * Same parameter layout as iniciarDestino, with orden again sent as destino, to mark that
     * destination finished.
     */
    @GET("appmensajeria/_ordenesfinalizardestino.php")
    Call<ResponseBody> finalizarDestino(@Query("id") long id,
                                        @Query("nroservi") long nroservi,
                                        @Query("destino") long orden,
                                        @Query("latitud") double latitud,
                                        @Query("longitud") double longitud);

    /**
     * Closing an order sends the final position, distancia, tiempo and puntaje as doubles;
     * Retrofit writes them with Double.toString, so a whole value like 5 goes out as 5.0.
     */
    @GET("appmensajeria/_ordenesfinalizar.php")
    Call<ResponseBody> finalizarOrden(@Query("id") long id,
                                      @Query("nroservi") long nroservi,
                                      @Query("latitud") double latitud,
                                      @Query("longitud") double longitud,
                                      @Query("distancia") double distancia,
                                      @Query("tiempo") double tiempo,
                                      @Query("puntaje") double puntaje);

    /**
     * The photo is passed as a String in the query string, so its whole encoded text becomes part
     * of the request URL.
     */
    @GET("appmensajeria/_ordenesupfoto.php")
    Call<ResponseBody> subirFoto(@Query("id") long id,
                                 @Query("nroservi") long nroservi,
                                 @Query("destino") long orden,
                                 @Query("foto") String foto);

    /**
     * Sets the at-door state, using the same id, nroservi and coordinate layout as pasar_enruta.
     */
    @GET("appmensajeria/_ordenesenpuertaset.php")
    Call<ResponseBody> pasar_enpuerta(@Query("id") long id,
                                      @Query("nroservi") long nroservi,
                                      @Query("latitud") double latitud,
                                      @Query("longitud") double longitud);

    /**
     * Sets the en-route state with the same four parameters as pasar_enpuerta.
     */
    @GET("appmensajeria/_ordenesenrutaset.php")
    Call<ResponseBody> pasar_enruta(@Query("id") long id,
                                    @Query("nroservi") long nroservi,
                                    @Query("latitud") double latitud,
                                    @Query("longitud") double longitud);

    // Para nuevo servicio
    @GET("wsakua/servicioInsert.php")
    Call<ResponseBody> servicioInsert(@Query("id") long id,
                                      @Query("formapago_id") String formapago,
                                      @Query("tarifa_id") String tarifa,
                                      @Query("origen") String origen,
                                      @Query("destino") String destino,
                                      @Query("numdest") int numdest,
                                      @Query("fechaprog") String fechaprog,
                                      @Query("latitud_origen") double latitud_origen,
                                      @Query("longitud_origen") double longitud_origen,
                                      @Query("latitud_destino") double latitud_destino,
                                      @Query("longitud_destino") double longitud_destino,
                                      @Query("nota") String nota,
                                      @Query("distancia") double distancia,
                                      @Query("importepactado") double importepactado);

    // Para cancelar servicio
    @GET("wsakua/servicioCancelar.php")
    Call<ResponseBody> servicioCancelar(@Query("nroservi") long nroservi);

    // Para obtener datos de servicio
    @GET("wsakua/serviciogetdatauser.php")
    Call<RespuestaDatosOrden> getServicio(@Query("id") long id,
                                          @Query("nroservi") long nroservi);
    // Para cargar ruta
    @GET("wsakua/serviciogetruta.php")
    Call<RespuestaDatosRuta> getRuta(@Query("id") long id,
                                     @Query("nroservi") long nroservi,
                                     @Query("todo") String todo);

}
