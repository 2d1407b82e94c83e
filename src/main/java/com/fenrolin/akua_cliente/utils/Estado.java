package com.fenrolin.akua_cliente.utils;

/**
 * Trip states, each paired with a display name; fromString maps a display name back to its
 * constant ignoring case, and returns null when nothing matches, including for null input.
 */
public enum Estado {
    LIBRE("Disponible"),
    ASIGNADO("Asignado"),
    EN_PUERTA("En Puerta"),
    EN_RUTA("Ocupado"),
    FINALIZADO("Finalizado");

    public final String nombre;

    Estado(String nombre) {
        this.nombre = nombre;
    }

    /**
     * @return el enum basado en el nombre mostrado (case insensitive)
     */
    public static Estado fromString(String nombre) {
        for (Estado estado : Estado.values()) {
            if (estado.nombre.equalsIgnoreCase(nombre)) {
                return estado;
            }
        }
        return null;
    }
}
