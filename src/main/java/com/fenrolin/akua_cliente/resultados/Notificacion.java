/*
 * Carries a single int result code in the resultado field.
 */
package com.fenrolin.akua_cliente.resultados;

public class Notificacion {
    public int resultado;
}
