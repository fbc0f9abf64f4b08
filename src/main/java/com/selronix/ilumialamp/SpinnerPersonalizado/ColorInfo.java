/*
 * Holds a mutable pair of strings, a name and an icon value, which the constructor sets together
 * and setters can change afterwards.
 */
package com.selronix.ilumialamp.SpinnerPersonalizado;

public class ColorInfo {

    public ColorInfo(String nombre, String icono) {
        this.nombre = nombre;
        this.icono = icono;
    }

    private String nombre;
    private String icono;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }


}
