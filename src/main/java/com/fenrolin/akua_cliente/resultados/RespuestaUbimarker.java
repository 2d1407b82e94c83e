/*
 * Holds an array of Ubimarker entries under the posicion field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaUbimarker {
    public Ubimarker[] posicion;
}
