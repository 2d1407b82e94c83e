/*
 * Record with two int ids plus nombres, monto and feing kept as strings.
 */
package com.fenrolin.akua_cliente.resultados;

public class Recarga {
    public int id;
    public int usuario_id;
    public  String nombres;
    public  String monto;
    public  String feing;
}
