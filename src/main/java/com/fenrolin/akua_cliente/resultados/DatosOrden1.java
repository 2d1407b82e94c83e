/*
 * Carries a service order across an Android Parcel: writeToParcel flattens every field, and
 * CREATOR rebuilds the object through the Parcel constructor, which reads them back. Both methods
 * must list the same fields in the same order with matching types, because a Parcel is read
 * sequentially with no field names. The driver rating is a float here, unlike the String in
 * DatosOrden.
 */
package com.fenrolin.akua_cliente.resultados;

import android.os.Parcel;
import android.os.Parcelable;

public class DatosOrden1 implements Parcelable {
    public int nroservi;
    public int transporte_id;
    public String fotoconductor;
    public String feini;
    public String marca;
    public String modelo;
    public String matricula;
    public String color;
    public String direccion;
    public String codstserv;
    public double latitudconductor;
    public double longitudconductor;
    public double latitudcliente;
    public double longitudcliente;
    public String distancia;
    public String tiempo;
    public float puntajeconductor;
    public String telefonoconductor;
    public  String nombreconductor;

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a read
     * without the matching write shifts every later value into the wrong field.
     */
    protected DatosOrden1(Parcel in) {
        nroservi = in.readInt();
        codstserv = in.readString();
        feini = in.readString();
        direccion = in.readString();
        latitudcliente = in.readDouble();
        longitudcliente = in.readDouble();
        distancia = in.readString();
        tiempo = in.readString();
        nombreconductor = in.readString();
        telefonoconductor = in.readString();
        fotoconductor = in.readString();
        puntajeconductor = in.readFloat();
        latitudconductor = in.readDouble();
        longitudconductor = in.readDouble();
        transporte_id = in.readInt();
        marca = in.readString();
        modelo = in.readString();
        matricula = in.readString();
        color = in.readString();
    }

    /**
     * Required by Parcelable so the framework can rebuild single instances and arrays of this
     * type.
     */
    public static final Creator<DatosOrden1> CREATOR = new Creator<DatosOrden1>() {
        @Override
        public DatosOrden1 createFromParcel(Parcel in) {
            return new DatosOrden1(in);
        }

        @Override
        public DatosOrden1[] newArray(int size) {
            return new DatosOrden1[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    /**
     * The flags argument is ignored; a new field must be appended here and read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(nroservi);
        parcel.writeString(codstserv);
        parcel.writeString(feini);
        parcel.writeString(direccion);
        parcel.writeDouble(latitudcliente);
        parcel.writeDouble(longitudcliente);
        parcel.writeString(distancia);
        parcel.writeString(tiempo);
        parcel.writeString(nombreconductor);
        parcel.writeString(telefonoconductor);
        parcel.writeString(fotoconductor);
        parcel.writeFloat(puntajeconductor);
        parcel.writeDouble(latitudconductor);
        parcel.writeDouble(longitudconductor);
        parcel.writeInt(transporte_id);
        parcel.writeString(marca);
        parcel.writeString(modelo);
        parcel.writeString(matricula);
        parcel.writeString(color);
    }
}
