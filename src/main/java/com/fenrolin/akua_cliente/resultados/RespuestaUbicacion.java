/*
 * Holds an array of Ubicacion entries under the posicion field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaUbicacion {
    public Ubicacion[] posicion;
}
