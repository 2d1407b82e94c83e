/*
 * History record; idstserv and numdest are Integer, so they can be null, unlike nroservi.
 */
package com.fenrolin.akua_cliente.resultados;

import java.util.Date;

public class Historial {
    public Integer idstserv;
    public int nroservi;
    public Integer numdest;
    public Date feini;
    public String direccion;
    public  String monto;
    public String codstserv;
}
