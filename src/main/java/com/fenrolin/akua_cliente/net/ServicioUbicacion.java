/*
 * Location calls: posting a user's position with its time and provider, and reading vehicle
 * positions, a driver's position for a service, and business markers.
 */
package com.fenrolin.akua_cliente.net;

import com.fenrolin.akua_cliente.resultados.RespuestaDatosUbicacion;
import com.fenrolin.akua_cliente.resultados.RespuestaUbicacion;
import com.fenrolin.akua_cliente.resultados.RespuestaUbimarker;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * ServiceBuilder gives this interface a year-first pattern for Date fields in decoded responses.
 */
public interface ServicioUbicacion {

    // Para cargar las ubicaciones
    @GET("appmensajeria/_motosupdateposicion.php")
    Call<ResponseBody> actualizar_ubicacion(@Query("id") long id,
                                            @Query("latitud") double latitud,
                                            @Query("longitud") double longitud,
                                            @Query("fecha") String fecha,
                                            @Query("proveedor") String proveedor);

    /**
     * Takes no parameters and decodes the vehicle positions into RespuestaUbicacion.
     */
    @GET("wsakua/getPosicionvehicles.php")
    Call<RespuestaUbicacion> getPosicionVehicles();

    @GET("wsakua/conductorgetposicion.php")
    Call<RespuestaDatosUbicacion> getPosicion(@Query("id") long id,
                                               @Query("nroservi") long nroservi);

    /**
     * Also takes no parameters; the markers are decoded into RespuestaUbimarker.
     */
    @GET("wsakua/getComercios.php")
    Call<RespuestaUbimarker> getComercios();

}
