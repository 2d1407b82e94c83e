package com.fenrolin.akua_cliente.main;

import android.app.Application;
import android.content.Context;

/**
 * Application class; keeps the application context for the static controllers.
 */
public class AkuaClienteApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
