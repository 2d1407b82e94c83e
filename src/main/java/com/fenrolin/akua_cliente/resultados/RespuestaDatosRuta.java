/*
 * Holds an array of DatosRuta records under the servicio field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaDatosRuta {

    public DatosRuta [] servicio;
}
