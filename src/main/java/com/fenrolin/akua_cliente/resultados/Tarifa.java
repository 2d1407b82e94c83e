/*
 * Keeps identifiers, the desde and hasta bounds and icono as strings, and five pricing values as
 * floats.
 */
package com.fenrolin.akua_cliente.resultados;

public class Tarifa {
    public String id;
    public String tiposervicio_id;
    public String ds;
    public String desde;
    public String hasta;
    public float arranque;
    public float costodistancia;
    public float distanciaminima;
    public float costotiempo;
    public float costominimo;
    public String icono;
}
