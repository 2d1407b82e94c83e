/*
 * Persists the app's device, location and trip state in SharedPreferences and pushes the stored
 * coordinates to a server over a raw socket. EnviarCoordenadas starts Enviarcmd, which reads the
 * server address and location fields through the getters, sends one pipe-separated line and reads
 * one reply line. Back on the main thread, the reply's fields are written into the same
 * preferences, so the getters reflect the server's latest answer.
 */
package com.fenrolin.akua_cliente.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class DatosGenerales {
    /**
     * prefs holds every value these accessors use; sp points at a separate file named
     * "preferencias".
     */
    SharedPreferences prefs,sp;
    LocationManager locationManager;
    String provider;
    Context cntx;
    SharedPreferences.Editor editor;
    public DatosGenerales(Context context){
        cntx = context;
        // Every instance built with any Context opens the same file named after this class, which
        // is why Enviarcmd can create a fresh instance and see the same server value.
        prefs = context.getSharedPreferences(DatosGenerales.class.getSimpleName(),Context.MODE_PRIVATE);
        sp = context.getSharedPreferences("preferencias",Context.MODE_PRIVATE);
        editor = sp.edit();
    }
    public String getdevice(){
        return prefs.getString("device","");
    }
    public void setdevice(String device){
        // commit writes synchronously, so each setter blocks until the value is stored and later
        // reads see it.
        prefs.edit().putString("device", device).commit();
    }
    public double getLatitud(){
        // Coordinates are stored as float, so a double set here comes back rounded to float
        // precision, and 0 is returned when nothing was set.
        return prefs.getFloat("Latitud",0);
    }
    public void setLatitud(double latitud){
        prefs.edit().putFloat("Latitud", (float) latitud).commit();
    }
    public double getLongitud(){
        return prefs.getFloat("Longitud",0);
    }
    public void setLongitud(double longitud){
        prefs.edit().putFloat("Longitud", (float) longitud).commit();
    }
    public String getTipoUbicacion(){
        // Missing string fields default to the literal text "Null", not a null reference, so
        // callers must test for that text.
        return prefs.getString("TipoUbicacion","Null");
    }
    public void setTipoUbicacion(String TipoUbicacion){
        prefs.edit().putString("TipoUbicacion", TipoUbicacion).commit();
    }
    public String getIMEI(){
        return prefs.getString("IMEI", "Null");
    }
    public void setIMEI(String IMEI){
        prefs.edit().putString("IMEI", IMEI).commit();
    }
    public String getRegId(){
        return prefs.getString("REG_ID", "Null");
    }
    public void setRegId(String REG_ID){
        prefs.edit().putString("REG_ID", REG_ID).commit();
    }
    public String getFechaUbi(){
        return prefs.getString("FECHA_UBI", "Null");
    }
    public void setFechaUbi(String FECHA_UBI){
        prefs.edit().putString("FECHA_UBI", FECHA_UBI).commit();
    }
    public void setUsuario(String USUARIO){
        prefs.edit().putString("USUARIO", USUARIO).commit();
    }
    public String getUsuario(){
        return prefs.getString("USUARIO", "Null");
    }

    public String getEnviando(){
        return prefs.getString("ENVIANDO", "Null");
    }
    public void setEnviando(String ENVIANDO){
        prefs.edit().putString("ENVIANDO", ENVIANDO).commit();
    }
    public String getZona(){
        // Defaults to the word "BUSCANDO", not to Constants.BUSCANDO, which is "9".
        return prefs.getString("ZONA", "BUSCANDO");
    }
    public void setZona(String ZONA){
        prefs.edit().putString("ZONA", ZONA).commit();
    }

    public String getEstado(){
        return prefs.getString("ESTADO", "BUSCANDO");
    }
    public void setEstado(String ESTADO){
        prefs.edit().putString("ESTADO", ESTADO).commit();
    }
    public String getNuTaxi(){
        return prefs.getString("NUTAXI", "BUSCANDO");
    }
    public void setNuTaxi(String NUTAXI){
        prefs.edit().putString("NUTAXI", NUTAXI).commit();
    }

    public String getTarifas(){
        return prefs.getString("TARIFAS", "NINGUNA");
    }

    public void setTarifas(String TARIFAS){
        prefs.edit().putString("TARIFAS", TARIFAS).commit();
    }
    public String getOcupado(){
        return prefs.getString("OCUPADO", "NO");
    }

    public void setOcupado(String OCUPADO){
        prefs.edit().putString("OCUPADO", OCUPADO).commit();
    }

    public String getTaximetroDis(){
        return prefs.getString("TAXIMETRODIS", "0");
    }

    public void setTaximetroDis(String TAXIMETRODIS){
        prefs.edit().putString("TAXIMETRODIS", TAXIMETRODIS).commit();
    }

    public String getTaximetroTiem(){
        return prefs.getString("TAXIMETROTIEM", "0");
    }

    public void setTaximetroTiem(String TAXIMETROTIEM){
        prefs.edit().putString("TAXIMETROTIEM", TAXIMETROTIEM).commit();
    }
    public String getInicio(){
        return prefs.getString("INICIO", "");
    }

    public void setInicio(String INICIO){
        prefs.edit().putString("INICIO", INICIO).commit();
    }

    public void setServidor(String servidor){
        prefs.edit().putString("servidor", servidor).commit();
    }

    public String getServidor(){
        return prefs.getString("servidor","");
    }

    public int getcodEstado(){
        // Defaults to 9, matching Constants.BUSCANDO.
        return prefs.getInt("CODESTADO", 9);
    }
   public void setcodEstado(int codEstado){
        prefs.edit().putInt("CODESTADO",codEstado).commit();
    }

    /**
     * Returns immediately; results only show up in the stored fields once onPostExecute runs.
     */
    public void EnviarCoordenadas(){
        try {
            new Enviarcmd().execute("");
        }catch (Exception e){
            Log.e("EnviarCoordenadas enviar coord.",""+ e.getMessage());
        }
    }
    public class Enviarcmd extends AsyncTask<String, String, String> {
        String inMsg;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                Socket sock = null;
                // Re-reads the server address at send time, so a setServidor call before
                // EnviarCoordenadas takes effect; an empty address passes straight to the Socket
                // constructor.
                String Ip = new DatosGenerales(cntx).getServidor();
                try{
                    sock = new Socket(Ip, 9001);
                    // Limits each read to 10 seconds; a slow reply throws an IOException that is
                    // logged, leaving inMsg null.
                    sock.setSoTimeout(10000);
                    BufferedReader mensajesServidor = new BufferedReader(new
                            InputStreamReader(sock.getInputStream()));
                    BufferedWriter mensajesServer = new BufferedWriter
                            (new OutputStreamWriter(sock.getOutputStream()));
                    // Field order is IMEI, latitude, longitude, location type, registration id,
                    // location date, and the line is written with no trailing line separator.
                    String loginmsg = ("UPDATE_COOR|" + getIMEI() + "|" +  getLatitud() + "|" + getLongitud() + "|"+ getTipoUbicacion() +"|" + getRegId() + "|" + getFechaUbi());
                    mensajesServer.write(loginmsg);
                    mensajesServer.flush();
                    Log.i("EnviarCoordenadas", "sent: " + loginmsg);
                    inMsg = mensajesServidor.readLine();
                    // Appends a separator to a non-null reply, so the last split token carries it
                    // and needs trimming.
                    if (inMsg != null) inMsg += System.getProperty("line.separator");
                    Log.i("Enviarcmd Mensaje return", "" + inMsg);
                    return null; }
                catch (UnknownHostException e){ Log.e("Enviarcmd UnknownHostException", ""+e.getMessage());}
                catch (IOException ioe){
                    Log.e("Enviarcmd IOException", ""+ ioe.getMessage()); }
                finally { if (sock != null) sock.close(); }
            }catch (Exception e){
                Log.e("Enviarcmd exception", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String params) {
            try {
                // Skips the update when the read failed, timed out or the server closed without a
                // line.
                if(inMsg != null && !inMsg.equals("")) {
                    final String delims = "\\|";
                    // The pipe is escaped because split takes a regular expression.
                    String[] tokens = inMsg.split(delims);
                    // Expected order is taxi number, state, zone, then status code; with fewer
                    // than four tokens an exception is logged after the earlier setters have
                    // already committed.
                    setNuTaxi(tokens[0]);
                    setEstado(tokens[1]);
                    Log.i("Enviarcmd onPostExecute msg", tokens[1]);
                    setZona(tokens[2]);
                    // trim removes the appended separator before parsing; a non-numeric value
                    // throws and leaves the previous code in place.
                    setcodEstado(Integer.parseInt(tokens[3].trim()));
                }

            }catch (Exception e){
                Log.e("Enviarcmd onPostExecute", "" + e.getMessage());
            }
        }
    }
}
