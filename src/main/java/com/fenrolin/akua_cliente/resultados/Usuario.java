/*
 * User profile record; every field, puntaje included, is kept as a String.
 */
package com.fenrolin.akua_cliente.resultados;

public class Usuario {
    public String puntaje;
    public String celular;
    public String nombrec;
    public String nombre;
    public String apellido;
    public String mail;
    public String foto;
    public String moto;
    public String placa;
}
