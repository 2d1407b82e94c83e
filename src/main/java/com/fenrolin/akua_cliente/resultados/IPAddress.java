/*
 * Holds an array of IP entries under the ipaddress field.
 */
package com.fenrolin.akua_cliente.resultados;

public class IPAddress {
    public IP [] ipaddress;
}
