/*
 * Service order summary that can travel through an Android Parcel. Only nroservi, codstserv,
 * direccion, zona and stserv are written and read, in that order; feini and numdest are not, so
 * after a round trip they come back null.
 */
package com.fenrolin.akua_cliente.resultados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Orden implements Parcelable {
    public int nroservi;
    public Date feini;
    public Integer numdest;
    public String codstserv;
    public String direccion;
    public String zona;
    public String stserv;

    /**
     * Must read in the same order writeToParcel writes, or later fields receive shifted values.
     */
    protected Orden(Parcel in) {
        nroservi = in.readInt();
        codstserv = in.readString();
        direccion = in.readString();
        zona = in.readString();
        stserv = in.readString();
    }

    public static final Creator<Orden> CREATOR = new Creator<Orden>() {
        @Override
        public Orden createFromParcel(Parcel in) {
            return new Orden(in);
        }

        @Override
        public Orden[] newArray(int size) {
            return new Orden[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(nroservi);
        parcel.writeString(codstserv);
        parcel.writeString(direccion);
        parcel.writeString(zona);
        parcel.writeString(stserv);
    }
}
