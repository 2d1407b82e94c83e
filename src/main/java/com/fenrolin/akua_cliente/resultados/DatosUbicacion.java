/*
 * Holds a single latitude and longitude pair as doubles.
 */
package com.fenrolin.akua_cliente.resultados;

public class DatosUbicacion {
    public double latitud;
    public double longitud;
}
