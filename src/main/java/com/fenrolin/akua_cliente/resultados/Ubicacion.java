/*
 * Position with an int id, coordinates and an int tiposervicio_id.
 */
package com.fenrolin.akua_cliente.resultados;

public class Ubicacion {
    public int id;
    public double latitud;
    public double longitud;
    public int tiposervicio_id;
}
