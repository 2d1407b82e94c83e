package com.fenrolin.akua_cliente.resultados;

/**
 * One address of a request: dir1 is the short text shown (street), dir2 the full address line.
 */
public class Direccion {
    public String dir1;
    public String dir2;
    public double latitude;
    public double longitude;

    public Direccion(String dir1, String dir2, double latitude, double longitude) {
        this.dir1 = dir1;
        this.dir2 = dir2;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }
}
