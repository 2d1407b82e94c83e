/*
 * Holds one shared string constant, CLIENTE, whose value is "3".
 */
package com.fenrolin.akua_cliente.main;

public class constants {

    public static final String  CLIENTE = "3";      //cliente

}
