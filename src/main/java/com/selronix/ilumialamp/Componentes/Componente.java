package com.selronix.ilumialamp.Componentes;

/**
 * Un componente de la vista: nombre, tamaño y posición. getValores da
 * {ancho, alto, posx, posy, posxf, posyf}, donde posxf y posyf son los bordes derecho e inferior.
 */
public class Componente {
    private String nombre;
    private int ancho, alto, posx, posy;

    public Componente(String nombre, int ancho, int alto) {
        this.nombre = nombre;
        this.ancho = ancho;
        this.alto = alto;
    }

    public int getAncho() {
        return ancho;
    }

    public void setAncho(int ancho) {
        this.ancho = ancho;
    }

    public int getAlto() {
        return alto;
    }

    public int getPosx() {
        return posx;
    }

    public void setPosx(int posx) {
        this.posx = posx;
    }

    public int getPosy() {
        return posy;
    }

    public void setPosy(int posy) {
        this.posy = posy;
    }

    public int getPosxf() {
        return posx + ancho;
    }

    public int getPosyf() {
        return posy + alto;
    }

    public int[] getValores() {
        return new int[]{ancho, alto, posx, posy, getPosxf(), getPosyf()};
    }
}
