/*
 * Represents a chat contact with an id, name, photo, a long last value, an int count and an
 * optional lastText, and moves it across an Android Parcel. The Parcel constructor reads fields in
 * the same order writeToParcel writes them: id, nombre, foto, last, count, lastText; changing one
 * side alone misaligns the rest.
 */
package com.fenrolin.akua_cliente.resultados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DatosUsuarioChat implements Parcelable {
    public long id;

    public String foto;

    public String nombre;

    public int count;

    public long last;

    public String lastText;

    /**
     * Leaves lastText null, so the Parcel carries a null string for it.
     */
    public DatosUsuarioChat(long id, String nombre, String foto, long last, int count) {
        this.id=id;
        this.nombre=nombre;
        this.foto=foto;
        this.last=last;
        this.count=count;
    }

    public DatosUsuarioChat(long id, String nombre, String foto, long last, int count, String lastText) {
        this.id=id;
        this.nombre=nombre;
        this.foto=foto;
        this.last=last;
        this.count=count;
        this.lastText=lastText;
    }

    /**
     * Leaves last and count at zero and lastText null.
     */
    public DatosUsuarioChat(long id, String nombre, String foto) {
        this.id=id;
        this.nombre=nombre;
        this.foto=foto;
    }

    /**
     * Every field keeps its default of zero or null.
     */
    public DatosUsuarioChat() {
    }

    protected DatosUsuarioChat(Parcel in) {
        id = in.readLong();
        nombre = in.readString();
        foto = in.readString();
        last = in.readLong();
        count = in.readInt();
        lastText = in.readString();
    }

    public static final Creator<DatosUsuarioChat> CREATOR = new Creator<DatosUsuarioChat>() {
        @Override
        public DatosUsuarioChat createFromParcel(Parcel in) {
            return new DatosUsuarioChat(in);
        }

        @Override
        public DatosUsuarioChat[] newArray(int size) {
            return new DatosUsuarioChat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(nombre);
        parcel.writeString(foto);
        parcel.writeLong(last);
        parcel.writeInt(count);
        parcel.writeString(lastText);
    }

    @Override
    public String toString() {
        return "DatosUsuarioChat{" +
                "id=" + id +
                ", nombre='" + nombre + '\'' +
                ", foto='" + foto + '\'' +
                ", last=" + last +
                '}';
    }

    /**
     * Non-static inner class, so creating one in code needs an enclosing DatosUsuarioChat
     * instance; it only groups an array of entries.
     */
    public class DatosUsuarioChatWrapper{
        public DatosUsuarioChat [] usuario;

        @Override
        public String toString() {
            return "DatosUsuarioChatWrapper{" +
                    "usuario=" + Arrays.toString(usuario) +
                    '}';
        }
    }

}
