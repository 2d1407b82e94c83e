/*
 * App-wide keys, status codes and display settings shared by the other classes. Order status
 * values are held as numeric strings, and several intent or result keys are built by prefixing
 * PACKAGE_NAME.
 */
package com.fenrolin.akua_cliente.utils;

/**
 * Defines app-wide constants
 */
public class Constants {

    private static final String PACKAGE_NAME = "com.fenrolin.nowtaxi_cliente.services";
    //Nombre (ID) de la orden
    public static final String DATOS_ORDEN = "com.ruedaexpress.datos_orden";
    public static final String ID_ORDEN = "com.ruedaexpress.idorden";
    public static final String ORDEN = "com.ruedaexpress.orden";

    /**
     * Status codes are strings, not ints, so compare them with equals against text that arrives as
     * strings; DatosGenerales.getcodEstado defaults to 9, the same value as BUSCANDO.
     */
    public static final String BUSCANDO = "9";
    public static final String ASIGNADO = "2";
    public static final String CANCELADO = "8";
    public static final String OCUPADO = "3";
    public static final String ENPUERTA = "4";
    public static final String FINALIZADO = "7";
    public static final String TIMEOUT = "11";
    public static final String CONSULTANDO = "5";

    /**
     * Built by concatenation, so this key is PACKAGE_NAME followed by ".LOCATION_DATA_EXTRA", and
     * RECEIVER and the result keys follow the same pattern.
     */
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String SOMETHING_WENT_WRONG = "OOPs!!! Something went wrong...";
    public static final String API_NOT_CONNECTED = "Google API connected";

    /**
     * These three are not final, so any code can reassign them at runtime and later readers see
     * the new value.
     */
    public static String PlacesTag = "Google Places Auto Complete", COUNTRY_CODE = "PY",
            MONEY_SIM = "$";
    public static final String WS = "wsakua";
    /**
     * Not final and starts at 0, so money formatting that reads it shows no fraction digits unless
     * something changes it first.
     */
    public static int MONEY_FRACCIONDIG = 0;
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String RESULT_DATA_KEY2 = PACKAGE_NAME + ".RESULT_DATA_KEY2";
}
