/*
 * Holds an array of Orden records under the servicios field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaServicios {
    public Orden [] servicios;
}
