/*
 * Holds an array of Tarifa records under the tarifas field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaTarifas {
    public Tarifa [] tarifas;
}
