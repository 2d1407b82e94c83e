/*
 * Stores the client app's settings and session values under fixed string keys through SimpleStore,
 * always passing the application context from AkuaClienteApplication. Nothing is cached in memory,
 * so every getter reads the store and every setter writes to it straight away. Latitude and
 * longitude, for both the user and the driver, are kept as longs holding micro-degrees. String
 * getters fall back to "" or "0" (or null for the last order) when a key is missing, and Boolean
 * getters fall back to false.
 */
package com.fenrolin.akua_cliente.controllers;

import com.fenrolin.akua_cliente.main.AkuaClienteApplication;
import com.fenrolin.akua_cliente.utils.SimpleStore;

public class UsuarioController {


    // Coordinates are stored as micro-degrees in a long.
    public static double getLat() {
        // Dividing by the double 1e6 forces floating-point division; a stored 40416775 reads back
        // as 40.416775.
        return SimpleStore.getLong(AkuaClienteApplication.getAppContext(), "lat")/1e6;
    }

    public static double getLng() {
        return SimpleStore.getLong(AkuaClienteApplication.getAppContext(), "lng")/1e6;
    }

    public static void setLat(double lat) {
        // The cast truncates toward zero, so anything past the sixth decimal is dropped;
        // -3.7037902 is stored as -3703790.
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "lat", (long) (lat*1e6));
    }

    public static void setLng(double lng) {
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "lng", (long) (lng*1e6));
    }


    /**
     * Holds -1 after removeId, and the logged-in user's id after setId.
     */
    public static long getId() {
        return SimpleStore.getLong(AkuaClienteApplication.getAppContext(), "id");
    }

    public static long getIdconductor() {
        return SimpleStore.getLong(AkuaClienteApplication.getAppContext(), "idconductor");
    }

    public static String getAppId() {
        // Defaults to "0" until setAppid has written a value; getTipoAppId uses the same default.
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "appid", "0");
    }
    public static String getTipoAppId() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "tipoappid", "0");
    }
    /**
     * Defaults to "0" until setLocalidad has run.
     */
    public static String getLocalidad() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "localidad", "0");
    }

    public static void setRegister(long register) {
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "register", register);
    }

    public static long getRegister() {
        return SimpleStore.getLong(AkuaClienteApplication.getAppContext(), "register");
    }

    public static void setAppfacebook(String appfacebook) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(), "facebook", appfacebook);
    }

    public static String getAppfacebook() {
        // Stored under the key "facebook" and read as an empty string when never set.
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "facebook","");
    }

    public static Boolean getCerrar() {
        return SimpleStore.getBoolean(AkuaClienteApplication.getAppContext(), "cerrar",false);
    }

    public static Boolean getLocal() {
        return SimpleStore.getBoolean(AkuaClienteApplication.getAppContext(), "local",false);
    }

    public static String getPathImagen() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "pathimagen","");
    }

    public static String getFotoUrl() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "fotourl","");
    }

    public static Boolean getProcesado() {
        return SimpleStore.getBoolean(AkuaClienteApplication.getAppContext(), "procesado",false);
    }

    public static Boolean getRecordarme() {
        return SimpleStore.getBoolean(AkuaClienteApplication.getAppContext(), "recordarme",false);
    }

    public static String getMail() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "email","");
    }

    public static String getFotoconductor() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "fotoconductor","");
    }

    public static String getPass() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "pass","");
    }

    /**
     * Signs out by writing -1 instead of deleting the key; the saved email, pass and recordarme
     * values stay in the store.
     */
    public static void  removeId () {
         SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "id", -1);
    }

    /**
     * Writes the id, email, password and remember flag as four separate puts, one key after
     * another.
     */
    public static void setId(long id, String email, String pass, boolean recordarme) {
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "id", id);
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"email",email);
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"pass",pass);
        SimpleStore.putBoolean(AkuaClienteApplication.getAppContext(),"recordarme",recordarme);
    }

    public static String getLastOrden () {
        // Defaults to null, so callers must handle a missing last order.
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(),"ordenes",null);
    }

    public static void setLastOrden (String ordenesActive) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"ordenes", ordenesActive);
    }

    public static boolean getInitedOrder () {
        return SimpleStore.getBoolean(AkuaClienteApplication.getAppContext(),"initOrder",false);
    }

    public static void setInitedOrder (boolean initOrder) {
         SimpleStore.putBoolean(AkuaClienteApplication.getAppContext(),"initOrder",initOrder);
    }



    public static void setLocalidad(String localidad) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"localidad", localidad);
    }

    /**
     * Writes both keys in one call, so appid and tipoappid are always updated together.
     */
    public static void setAppid(String appid, String tipoappid ) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"appid", appid);
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"tipoappid", tipoappid);

    }

    public static void setCerrar(boolean cerrar) {
        SimpleStore.putBoolean(AkuaClienteApplication.getAppContext(),"cerrar", cerrar);
    }
    public static void setLocal(boolean local) {
        SimpleStore.putBoolean(AkuaClienteApplication.getAppContext(),"local", local);
    }

    public static void setPathImagen(String pathImagen) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"pathimagen", pathImagen);
    }

    public static void setFotoUrl(String fotoUrl) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(),"fotourl", fotoUrl);
    }

    public static void setProcesado(boolean procesado) {
        SimpleStore.putBoolean(AkuaClienteApplication.getAppContext(),"procesado", procesado);
    }

    public static void setRecordarme(boolean recordarme) {
        SimpleStore.putBoolean(AkuaClienteApplication.getAppContext(),"recordarme", recordarme);
    }

    public static void setOrden (long orden) {
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(),"orden",orden);
    }

    public static long getOrden () {
        // If the store gives back null for "orden", the method returns 0 instead.
        Long orden = SimpleStore.getLong(AkuaClienteApplication.getAppContext(),"orden");
        if(orden == null) return 0L;
        else return orden.longValue();
    }

    public static double getLatConductor() {
        // Driver coordinates use the same micro-degree scaling as getLat but separate keys, so
        // they never overwrite the user's position.
        return SimpleStore.getLong(AkuaClienteApplication.getAppContext(), "latconductor")/1e6;
    }

    public static double getLngConductor() {
        return SimpleStore.getLong(AkuaClienteApplication.getAppContext(), "lngconductor")/1e6;
    }

    public static void setLatConductor(double lat) {
        // The same truncation as setLat applies here: digits past the sixth decimal are lost.
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "latconductor", (long) (lat*1e6));
    }

    public static void setLngConductor(double lng) {
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "lngconductor", (long) (lng*1e6));
    }

    public static void setIdconductor(long idconductor) {
        SimpleStore.putLong(AkuaClienteApplication.getAppContext(), "idconductor", idconductor);
    }

    public static void setFotoconductor(String fotoconductor) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(), "fotoconductor", fotoconductor);
    }

    public static void setDirecciones(int direcciones) {
        SimpleStore.putInt(AkuaClienteApplication.getAppContext(), "direcciones", direcciones);
    }

    public static int getDirecciones() {
        return SimpleStore.getInt(AkuaClienteApplication.getAppContext(), "direcciones");
    }

    public static void setValorTiempotax(float valortiempotax) {
        // Fare values are stored as floats under their own keys and read back with getFloat.
        SimpleStore.putFloat(AkuaClienteApplication.getAppContext(), "valortiempotax", valortiempotax);
    }

    public static float getValorTiempotax() {
        return SimpleStore.getFloat(AkuaClienteApplication.getAppContext(), "valortiempotax");
    }
    public static void setValorDistanciatax(float valordistanciatax) {
        SimpleStore.putFloat(AkuaClienteApplication.getAppContext(), "valordistanciatax", valordistanciatax);
    }

    public static float getValorDistanciatax() {
        return SimpleStore.getFloat(AkuaClienteApplication.getAppContext(), "valordistanciatax");
    }

    public static void setGpsEnabled(boolean gpsenabled) {
        SimpleStore.putBoolean(AkuaClienteApplication.getAppContext(), "gpsenabled", gpsenabled);
    }

    public static Boolean getGpsEnabled() {
        return SimpleStore.getBoolean(AkuaClienteApplication.getAppContext(), "gpsenabled", false);
    }
    public static void setArranque(float arranque) {
        SimpleStore.putFloat(AkuaClienteApplication.getAppContext(), "arranque", arranque);
    }

    public static float getArranque() {
        return SimpleStore.getFloat(AkuaClienteApplication.getAppContext(), "arranque");
    }
    public static void setCostominimo(float costominimo) {
        SimpleStore.putFloat(AkuaClienteApplication.getAppContext(), "costominimo", costominimo);
    }

    public static float getCostominimo() {
        return SimpleStore.getFloat(AkuaClienteApplication.getAppContext(), "costominimo");
    }
    public static void setTarifadesde(String tarifadesde) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(), "tarifadesde", tarifadesde);
    }

    public static String getTarifadesde() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "tarifadesde","");
    }
    public static void setTarifahasta(String tarifahasta) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(), "tarifahasta", tarifahasta);
    }

    public static String getTarifahasta() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "tarifahasta","");
    }
    public static void setIdTarifa(String idtarifa) {
        SimpleStore.putString(AkuaClienteApplication.getAppContext(), "idtarifa", idtarifa);
    }

    public static String getIdTarifa() {
        // Defaults to "0" rather than an empty string, unlike the tarifadesde and tarifahasta
        // getters.
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "idtarifa","0");
    }

    public static void setZoom(float Zoom) {
        SimpleStore.putFloat(AkuaClienteApplication.getAppContext(), "zoom", Zoom);
    }

    public static float getZoom() {
        return SimpleStore.getFloat(AkuaClienteApplication.getAppContext(), "zoom");
    }

    public static void setIP(String IP) {
        // Stored under "ip" and read as an empty string when never set.
        SimpleStore.putString(AkuaClienteApplication.getAppContext(), "ip", IP);
    }

    public static String getIP() {
        return SimpleStore.getString(AkuaClienteApplication.getAppContext(), "ip","");
    }

}
