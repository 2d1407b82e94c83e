/*
 * Plain data holder for one service order, with driver, vehicle, address, coordinate and status
 * fields; its only behavior is getnamecompleto.
 */
package com.fenrolin.akua_cliente.resultados;

public class DatosOrden {
    public int nroservi;
    public int transporte_id;
    public String fotoconductor;
    public String feini;
    public int idconductor;
    public String nombreconductor;
    public String apellidoconductor;
    public String marca;
    public String modelo;
    public String matricula;
    public String color;
    public String direccion;
    public String codstserv;
    public String importe;
    public double latitudconductor;
    public double longitudconductor;
    public double latitudcliente;
    public double longitudcliente;
    public String distancia;
    public String tiempo;
    public String puntajeconductor;
    public String telefonoconductor;
    public String tiposervicio_id;


    /**
     * Joins first and last name with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz"; a null part
     * appears as the text "null".
     */
    public String getnamecompleto(){
        return nombreconductor+" "+apellidoconductor;
    }

}
