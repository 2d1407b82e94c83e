/*
 * Holds an array of DatosUbicacion entries under the posicion field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaDatosUbicacion {
    public DatosUbicacion[] posicion;
}
