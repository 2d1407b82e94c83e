package com.fenrolin.akua_cliente.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenrolin.akua_cliente.controllers.UsuarioController;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceBuilder {

    public static ServicioGeneral ServicioGeneral() {
        final Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("akua.servidor", "http://backend.example/"))
                .build();
        return retrofit.create(ServicioGeneral.class);
    }

    public static ServicioCuenta ServicioCuenta(Context context) {
        final String baseIP = UsuarioController.getIP();
        final String baseUrl = baseIP.startsWith("http://") || baseIP.startsWith("https://") ? baseIP : "http://" + baseIP;

        final Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
        return retrofit.create(ServicioCuenta.class);
    }

    public static ServicioOrdenes ServicioOrdenes(Context context) {
        final Retrofit retrofit = retrofit(context, "dd-MM-yyyy HH:mm");

        return retrofit.create(ServicioOrdenes.class);
    }

    public static ServicioUbicacion ServicioUbicacion(Context context) {
        // Location responses parse dates year-first, while orders, history, notifications and chat
        // use a day-first pattern.
        final Retrofit retrofit = retrofit(context, "yyyy-MM-dd HH:mm");

        return retrofit.create(ServicioUbicacion.class);
    }

    public static ServicioHistorial ServicioHistorial(Context context) {
        final Retrofit retrofit = retrofit(context, "dd-MM-yyyy HH:mm");

        return retrofit.create(ServicioHistorial.class);
    }

    public static ServicioNotificaciones ServicioNotificaciones(Context context) {
        final Retrofit retrofit = retrofit(context, "dd-MM-yyyy HH:mm");

        return retrofit.create(ServicioNotificaciones.class);
    }

    public static ServicioChat ServicioChat(Context context) {
        final Retrofit retrofit = retrofit(context, "dd-MM-yyyy HH:mm");

        return retrofit.create(ServicioChat.class);
    }

    private static Retrofit retrofit(Context context, String dateFormat) {
        final String baseIP = UsuarioController.getIP();
        final String baseUrl = (baseIP != null && !baseIP.startsWith("http://") && !baseIP.startsWith("https://")) ? "http://" + baseIP : baseIP;

        final Gson gson = new GsonBuilder().setDateFormat(dateFormat).create();
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .build();
    }
}
