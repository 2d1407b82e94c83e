/*
 * Declares the account calls a Retrofit proxy sends to the address from UsuarioController,
 * covering login, registration, profile and password changes, ratings, fares and driver balance
 * and transfers. Each method is a GET whose arguments go into the query string under the name in
 * its @Query annotation. Each returns a Call that runs once through execute() or enqueue(). Calls
 * typed ResponseBody return the raw body for the caller to read, and the others are decoded by
 * Gson into the named result class.
 */
package com.fenrolin.akua_cliente.net;

import com.fenrolin.akua_cliente.resultados.RespuestaRecarga;
import com.fenrolin.akua_cliente.resultados.RespuestaSaldo;
import com.fenrolin.akua_cliente.resultados.RespuestaTarifas;
import com.fenrolin.akua_cliente.resultados.RespuestaUsuarios;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit implements these methods at runtime; a null String argument makes it leave that
 * parameter out of the URL, while primitive ids, coordinates and amounts are always sent.
 */
public interface ServicioCuenta {

    // Para Login
    @GET("wsakua/login.php")
    Call<ResponseBody> login(@Query("username") String username,
                             @Query("clave") String clave,
                             @Query("tipologin") String tipologin);

    /**
     * Logout sends only the numeric user id, and the caller reads the raw response body.
     */
    @GET("wsakua/logout.php")
    Call<ResponseBody> logout(@Query("id") long id);

    // Para Registro
    @GET("wsakua/usuariosadd.php")
    Call<ResponseBody> registrar(@Query("nombre") String nombre,
                                 @Query("apellido") String apellido,
                                 @Query("celular") String celular,
                                 @Query("clave") String clave,
                                 @Query("foto") String foto,
                                 @Query("username") String username,
                                 @Query("latitud") double latitud,
                                 @Query("longitud") double longitud,
                                 @Query("tipouser") String tipouser,
                                 @Query("tipologin") String tipologin,
                                 @Query("mail") String mail);

    // Para Recuperar clave
    @GET("wsakua/usuariosrecuperapassw.php")
    Call<ResponseBody> recuperarPassword(@Query("mail") String mail);

    // Para Datos del Usuario
    @GET("wsakua/usuariosgetdata.php")
    Call<RespuestaUsuarios> getDatosUsuario(@Query("id") long id);

    /**
     * Returns the same RespuestaUsuarios shape as getDatosUsuario but from the orders script,
     * keyed by both the user id and the service number nroservi.
     */
    @GET("wsakua/ordenesgetdatacliente.php")
    Call<RespuestaUsuarios> getDatosCliente(@Query("id") long id,
                                            @Query("nroservi") long nroservi);

    // Para Actualizar datos del Usuario
    @GET("wsakua/usuariosupdate.php")
    Call<ResponseBody> actualizarUsuario(@Query("id") long id,
                                         @Query("nombre") String nombre,
                                         @Query("apellido") String apellido,
                                         @Query("celular") String celular);

    // Para Actualizar clave
    @GET("wsakua/usuariosupdatepassw.php")
    Call<ResponseBody> actualizarPass(@Query("id") long id,
                                      @Query("clave") String clave,
                                      @Query("clavenueva") String clavenueva);

    // Para Actualizar foto
    @GET("wsakua/usuariosupdatefoto.php")
    Call<ResponseBody> updatefoto(@Query("id") long id,
                                  @Query("foto") String foto);

    // Para puntaje
    @GET("wsakua/usuariosaddpuntaje.php")
    Call<ResponseBody> puntajeupdate(@Query("id") long id_calificado,
                                     @Query("usuario_califica") long id_califica,
                                     @Query("puntaje") float puntaje,
                                     @Query("nroservi") long nroservi);

    // Para cargar tarifas
    @GET("wsakua/getTarifasloc.php")
    Call<RespuestaTarifas> getTarifas(@Query("id") long id,
                                      @Query("latitud") double latitud,
                                      @Query("longitud") double longitud);

    // Para conductores
    @GET("wsakua/conductorgetsaldo.php")
    Call<RespuestaSaldo> saldorecarga(@Query("id") long id);

    /**
     * Reads the recharge transfer record for a user id into RespuestaRecarga.
     */
    @GET("wsakua/getTransferencia.php")
    Call<RespuestaRecarga> getTransferencia(@Query("id") long id);

    /**
     * Registers a transfer: iddoc goes as text and monto as a double, so an amount of 12.5 is sent
     * as monto=12.5.
     */
    @GET("wsakua/setTransferencia.php")
    Call<ResponseBody> newTransferencia(@Query("id") long id,
                                        @Query("iddoc") String iddoc,
                                        @Query("monto") double monto);

}
