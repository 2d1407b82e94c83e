/*
 * Holds one chat message as it passes between the network code and the two local databases: its
 * id, text, type code and time, plus the sender's name and photo. Its id is used as the chat id,
 * both to find the chat summary and as the idchat column of stored messages.
 */
package com.fenrolin.akua_cliente.db;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage {

    private long id;
    private String mensaje;
    private int tipoMensaje;
    private Date HoraDelMensaje;
    private String nombre;
    private String foto;

    public ChatMessage() {
    }

    public ChatMessage(long id, String mensaje, Date fecha, int tipo) {
        this.id = id;
        this.mensaje = mensaje;
        this.HoraDelMensaje = fecha;
        this.tipoMensaje = tipo;
    }

    public ChatMessage(long id, String mensaje, Date fecha, int tipo, String nombre, String foto) {
        this.id = id;
        this.mensaje = mensaje;
        this.HoraDelMensaje = fecha;
        this.tipoMensaje = tipo;
        this.nombre = nombre;
        this.foto = foto;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getTipoMensaje() {
        return tipoMensaje;
    }

    public String getNombre() {
        return nombre;
    }

    public String getFoto() {
        return foto;
    }

    public void setTipoMensaje(int tipoMensaje) {
        this.tipoMensaje = tipoMensaje;
    }

    public Date getHoraDelMensaje() {
        return HoraDelMensaje;
    }

    public void setHoraDelMensaje(Date horaDelMensaje) {
        HoraDelMensaje = horaDelMensaje;
    }

    public String getHora(){
        // Needs the time to be set. Formats it as 24-hour hours and minutes in the default time
        // zone, so 2:05 pm gives 14:05.
        return new SimpleDateFormat("HH:mm").format(HoraDelMensaje);
    }
}
