/*
 * Holds an array of Historial records under the servicios field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaHistorial {
    public Historial [] servicios;
}
