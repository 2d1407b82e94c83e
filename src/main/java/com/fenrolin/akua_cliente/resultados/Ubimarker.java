/*
 * Position with an int id, coordinates and an icono string.
 */
package com.fenrolin.akua_cliente.resultados;

public class Ubimarker {
    public int id;
    public double latitud;
    public double longitud;
    public  String icono;
}
