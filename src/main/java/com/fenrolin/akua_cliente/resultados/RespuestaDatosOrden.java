/*
 * Holds an array of DatosOrden records under the servicio field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaDatosOrden {
    public DatosOrden[] servicio;
}
