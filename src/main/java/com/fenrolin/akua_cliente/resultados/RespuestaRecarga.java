/*
 * Holds an array of Recarga records under the recargas field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaRecarga {
    public Recarga [] recargas;
}
