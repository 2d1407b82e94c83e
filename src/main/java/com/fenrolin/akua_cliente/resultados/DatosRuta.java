/*
 * Holds one route stop for a service: ids, coordinates, address, and distance and time as text.
 */
package com.fenrolin.akua_cliente.resultados;

public class DatosRuta {
    public int nroservi;
    public int destinoactual;
    public int iddestino;
    public double latitud;
    public double longitud;
    public String direccion;
    public String distancia;
    public String tiempo;
}
