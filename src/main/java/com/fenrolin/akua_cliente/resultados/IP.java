/*
 * Wraps a single IP address string in the ip field.
 */
package com.fenrolin.akua_cliente.resultados;

public class IP {
    public String ip;
}
