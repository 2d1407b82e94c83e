package com.fenrolin.akua_cliente.resultados;

/**
 * Clase para recibir respuesta general
 *
 */

public class Respuesta {
    /**
     * Starts at 0, so an unset value reads the same as 0.
     */
    public int respuesta;
}
