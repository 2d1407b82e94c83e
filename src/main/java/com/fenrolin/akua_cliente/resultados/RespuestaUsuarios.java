/*
 * Holds an array of Usuario records under the usuario field.
 */
package com.fenrolin.akua_cliente.resultados;

public class RespuestaUsuarios {
    public Usuario[] usuario;
}
