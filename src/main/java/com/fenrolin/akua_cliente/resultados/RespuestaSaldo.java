/*
 * Pairs an int result code with a float saldo value.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaSaldo {
    public int resultado;
    public float saldo;
}
