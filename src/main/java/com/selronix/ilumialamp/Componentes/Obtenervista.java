/*
 * Computes a screen layout for nine fixed UI elements from a given width, height and orientation,
 * storing each element's size and position in Componente objects. The constructor runs
 * inicializarComponentes, which splits the height into three control bands and three manual bands,
 * sizes each element from its band's height, then calls the matching pair of placement methods:
 * ubicarElementos_superioresV and ubicarElementos_inferioresV for orientation 0, or
 * ubicarElementos_izquierda and ubicarElementos_derecha otherwise. Each placement call needs the
 * sizes created just before it, because it reads them to compute positions. The finished elements
 * are copied into the list for that orientation, which the getters hand out once listo is set.
 */
package com.selronix.ilumialamp.Componentes;

import android.content.Context;

import java.util.ArrayList;

public class Obtenervista {
    private Context context;
    /**
     * Total width and height being laid out; orientacion 0 selects the stacked vertical layout,
     * and any other value selects the side-by-side one.
     */
    private int ancho,alto,orientacion;
    /**
     * control and manual hold the heights of the control and manual regions; they are set only in
     * the vertical branch, where each is half of alto.
     */
    private int control,manual;
    /**
     * Labels for the nine elements, indexed the same way as componentes and componentesH; its
     * length fixes the size of both arrays.
     */
    private String nombres[] = new String[]{
      "Icono alarma",
      "Lista colores",
      "Boton encender",
      "Boton sensor",
      "Icono brillo",
      "Seek brillo",
      "Switch manual",
      "Barras",
      "Boton guardar"
    };
    /**
     * Only the list for the orientation chosen at construction is filled; the other one stays
     * null.
     */
    private ArrayList<Componente> lista_componentesV = null, lista_componentesH = null;
    /**
     * componentes is used for orientation 0 and componentesH for any other orientation.
     */
    private Componente componentes[] = new Componente[nombres.length],
                componentesH[] = new Componente[nombres.length];
    /**
     * Each pair is the [top, bottom] of a band: control1 holds elements 0-1, control2 holds 2-3,
     * control3 holds 4-5, and manual1, manual2 and manual3 hold elements 6, 7 and 8. alto_espacios
     * stores the six band heights in that same order.
     */
    private int control1[] = new int[2],
                control2[] = new int[2],
                control3[] = new int[2],
                manual1[] = new int[2],
                manual2[] = new int[2],
                manual3[] = new int[2],
                alto_espacios[] = new int[6];
    /**
     * Set by the second placement method; the getters return null until then.
     */
    private boolean listo = false;
    public Obtenervista(Context context, int ancho, int alto, int orientacion){
        this.context = context;
        this.ancho = ancho;
        this.alto = alto;
        this.orientacion = orientacion;
        this.listo = false;
        this.inicializarComponentes();
    }
    /**
     * Places elements 0 to 5 two per control band, because pos advances after every second
     * element. Each element is centred vertically in its band, and the gap left above it
     * (restante) is reused as its side margin. Left items go at x = restante, and right items sit
     * the same distance from the right edge.
     */
    public void ubicarElementos_superioresV(){
        int auxcontrol, restante, posx, posy;
        int pos = 0, aux = 0;
        for (int x = 0; x <= 5; x++) {
            if (pos == 0) {
                auxcontrol = control1[0];
            } else {
                if (pos == 1) {
                    auxcontrol = control2[0];
                } else {
                    auxcontrol = control3[0];
                }
            }
            // Element height; this local shadows the screen-height field inside the loop.
            int alto = componentes[x].getAlto();
            // Element 4 sits at the top of control3 with no centring, so its restante is 0;
            // element 5 goes below it.
            if (x == 4) {
                posy = auxcontrol;
            } else {
                if (x == 5) {
                    // Element 5 is centred in the space between the bottom of element 4 and the
                    // end of control3, not in the whole band.
                    auxcontrol += componentes[x - 1].getAlto();
                    int espacio = control3[1] - auxcontrol;
                    posy = (espacio / 2) + auxcontrol - (alto / 2);
                } else posy = ((alto_espacios[pos] / 2) + auxcontrol) - (alto / 2);
            }
            // With alto 800, control1 spans 0 to 100 and element 0 is 80 tall, so posy = 50 + 0 -
            // 40 = 10. That makes restante 10, and element 0 gets x = 10.
            restante = posy - auxcontrol;
            componentes[x].setPosy(posy);
            switch (x) {
                case 0:
                    componentes[x].setPosx(restante);
                    break;
                case 1:
                    posx = ancho - (componentes[x].getAncho() + restante);
                    componentes[x].setPosx(posx);
                    break;
                case 2:
                    componentes[x].setPosx(restante);
                    break;
                case 3:
                    posx = ancho - (componentes[x].getAncho() + restante);
                    componentes[x].setPosx(posx);
                    break;
                case 4:
                    posx = (ancho / 2) - (componentes[x].getAncho() / 2);
                    componentes[x].setPosx(posx);
                    break;
                case 5:
                    // The slider is stretched to the full width minus the same margin on both
                    // sides.
                    componentes[x].setAncho(ancho - (restante * 2));
                    componentes[x].setPosx(restante);
                    break;
            }
            aux++;
            if (aux == 2) {
                pos++;
                aux = 0;
            }
        }
    }
    /**
     * Places elements 6 to 8, one per manual band. The switch and the save button are centred both
     * ways in manual1 and manual3, while the bars start at the left edge at the top of manual2. It
     * then sets listo, so it must run after elements 6 to 8 are created.
     */
    public void ubicarElementos_inferioresV(){
        int posx, posy;
        //switch manual
        posy = (manual1[0] + (alto_espacios[3] / 2)) - (componentes[6].getAlto() / 2);
        posx = (ancho / 2) - (componentes[6].getAncho() / 2);
        componentes[6].setPosy(posy);
        componentes[6].setPosx(posx);
        //manual seekcolor
        posy = manual2[0];
        posx = 0;
        componentes[7].setPosy(posy);
        componentes[7].setPosx(posx);
        //guardar
        posy = (manual3[0] + (alto_espacios[5] / 2)) - (componentes[8].getAlto() / 2);
        posx = (ancho / 2) - (componentes[8].getAncho() / 2);
        componentes[8].setPosy(posy);
        componentes[8].setPosx(posx);
        this.listo = true;
    }
    /**
     * Uses the same algorithm as ubicarElementos_superioresV, applied to componentesH and confined
     * to the left half. auxancho = ancho / 2 replaces the full width in every horizontal
     * calculation, so right-aligned items end at the middle of the screen.
     */
    public void ubicarElementos_izquierda(){
        int auxancho, auxcontrol, restante, posx, posy;
        int pos = 0, aux = 0;
        auxancho = ancho / 2;
        for (int x = 0; x <= 5; x++) {
            if (pos == 0) {
                auxcontrol = control1[0];
            } else {
                if (pos == 1) {
                    auxcontrol = control2[0];
                } else {
                    auxcontrol = control3[0];
                }
            }
            int alto = componentesH[x].getAlto();
            if (x == 4) {
                posy = auxcontrol;
            } else {
                if (x == 5) {
                    auxcontrol += componentesH[x - 1].getAlto();
                    int espacio = control3[1] - auxcontrol;
                    posy = (espacio / 2) + auxcontrol - (alto / 2);
                } else posy = ((alto_espacios[pos] / 2) + auxcontrol) - (alto / 2);
            }
            restante = posy - auxcontrol;
            componentesH[x].setPosy(posy);
            switch (x) {
                case 0:
                    componentesH[x].setPosx(restante);
                    break;
                case 1:
                    posx = auxancho - (componentesH[x].getAncho() + restante);
                    componentesH[x].setPosx(posx);
                    break;
                case 2:
                    componentesH[x].setPosx(restante);
                    break;
                case 3:
                    posx = auxancho - (componentesH[x].getAncho() + restante);
                    componentesH[x].setPosx(posx);
                    break;
                case 4:
                    posx = (auxancho / 2) - (componentesH[x].getAncho() / 2);
                    componentesH[x].setPosx(posx);
                    break;
                case 5:
                    componentesH[x].setAncho(auxancho - (restante * 2));
                    componentesH[x].setPosx(restante);
                    break;
            }
            aux++;
            if (aux == 2) {
                pos++;
                aux = 0;
            }
        }
    }
    /**
     * Horizontal counterpart of ubicarElementos_inferioresV for the right half: nancho / 2 +
     * nancho is the centre of that half, and the bars begin at x = nancho. It also sets listo.
     */
    public void ubicarElementos_derecha(){
            int nancho = ancho / 2, posx, posy;
            //switch manual
            posy = (manual1[0] + (alto_espacios[3] / 2)) - (componentesH[6].getAlto() / 2);
            posx = ((nancho / 2) + nancho) - (componentesH[6].getAncho() / 2);
            componentesH[6].setPosy(posy);
            componentesH[6].setPosx(posx);
            //manual seekcolor
            posy = manual2[0];
            posx = nancho;
            componentesH[7].setPosy(posy);
            componentesH[7].setPosx(posx);
            //guardar
            posy = (manual3[0] + (alto_espacios[5] / 2)) - (componentesH[8].getAlto() / 2);
            posx = ((nancho / 2) + nancho) - (componentesH[8].getAncho() / 2);
            componentesH[8].setPosy(posy);
            componentesH[8].setPosx(posx);
            this.listo = true;
    }
    /**
     * Rebuilds all band bounds and elements from the stored size and orientation, then fills that
     * orientation's list.
     */
    public void inicializarComponentes(){
        int nuevoAncho;
        if(orientacion == 0) {
            // Orientación vertical v = vertical, h = horizontal
            control = manual = alto / 2;
            control1[0] = 0;
            // Control bands take 1/4, 1/2 and 1/4 of the half; with alto 800 they span 0-100,
            // 100-300 and 300-400.
            control1[1] = control / 4;
            control2[0] = control1[1];
            control2[1] = control2[0] + control / 2;
            control3[0] = control2[1];
            control3[1] = control3[0] + control / 4;
            manual1[0] = alto / 2;
            // Manual bands take 1/8, 5/8 and 1/4 of the half; with alto 800 they span 400-450,
            // 450-700 and 700-800. Integer division can leave manual3 ending a few units short of
            // alto, as with alto 802, where it ends at 801.
            manual1[1] = manual1[0] + manual / 8;
            manual2[0] = manual1[1];
            manual2[1] = manual2[0] + manual / 2 + manual / 8;
            manual3[0] = manual2[1];
            manual3[1] = manual3[0] + manual /4;
            //obteniendo la distancia de los subespacios del control y manual
            alto_espacios[0] = control1[1] - control1[0];
            alto_espacios[1] = control2[1] - control2[0];
            alto_espacios[2] = control3[1] - control3[0];
            //manual
            alto_espacios[3] = manual1[1] - manual1[0];
            alto_espacios[4] = manual2[1] - manual2[0];
            alto_espacios[5] = manual3[1] - manual3[0];
            //bombillo
            componentes[0] = new Componente(nombres[0], alto_espacios[0] - (alto_espacios[0] / 5), alto_espacios[0] - (alto_espacios[0] / 5));
            //colores
            componentes[1] = new Componente(nombres[1], ancho / 2, alto_espacios[0] / 2);
            //boton encender
            componentes[2] = new Componente(nombres[2], alto_espacios[1] - (alto_espacios[1] / 3), alto_espacios[1] - (alto_espacios[1] / 3));
            componentes[3] = new Componente(nombres[3], alto_espacios[1] / 2, alto_espacios[1] / 2);
            //controles de brillo seekbar
            componentes[4] = new Componente(nombres[4], alto_espacios[2] / 2, alto_espacios[2] / 2);
            componentes[5] = new Componente(nombres[5], ancho, alto_espacios[2] / 2);
            this.ubicarElementos_superioresV();
            //manual
            //switch manual
            componentes[6] = new Componente(nombres[6], ancho/3, alto_espacios[3] / 2);
            //barras
            componentes[7] = new Componente(nombres[7], ancho, alto_espacios[4]);
            //guardar
            componentes[8] = new Componente(nombres[8], ancho / 3, alto_espacios[5]/2 + alto_espacios[5]/4);
            this.ubicarElementos_inferioresV();
            // Elements are copied in index order, so a position in the list matches its label in
            // nombres.
            this.lista_componentesV = new ArrayList<Componente>(componentes.length);
            for(int x = 0; x<componentes.length;x++){
                this.lista_componentesV.add(componentes[x]);
            }
        }else{
            // Orientacion horizontal,
            nuevoAncho = ancho / 2;
            //obteniendo linea de control, linea manual,
            control1[0] = 0;
            // In the horizontal layout, both regions span the full height, with control on the
            // left half and manual on the right. Each band is therefore a fraction of alto, and
            // control3 and manual3 end exactly at alto.
            control1[1] = alto / 4;
            control2[0] = control1[1];
            control2[1] = control2[0] + alto / 2;
            control3[0] = control2[1];
            control3[1] = alto;
            //lineas manual
            manual1[0] = 0;
            manual1[1] = alto / 8;
            manual2[0] = manual1[1];
            manual2[1] = manual2[0] + alto / 2 + alto / 8;
            manual3[0] = manual2[1];
            manual3[1] = alto;
            //obteniendo la distancia de los subespacios del control y manual
            alto_espacios[0] = control1[1] - control1[0];
            alto_espacios[1] = control2[1] - control2[0];
            alto_espacios[2] = control3[1] - control3[0];
            //manual
            alto_espacios[3] = manual1[1] - manual1[0];
            alto_espacios[4] = manual2[1] - manual2[0];
            alto_espacios[5] = manual3[1] - manual3[0];
            //bombillo
            componentesH[0] = new Componente(nombres[0], alto_espacios[0] - (alto_espacios[0] / 5), alto_espacios[0] - (alto_espacios[0] / 5));
            //colores
            componentesH[1] = new Componente(nombres[1], nuevoAncho / 2, alto_espacios[0] / 2);
            //boton encender
            componentesH[2] = new Componente(nombres[2], alto_espacios[1] - (alto_espacios[1] / 3), alto_espacios[1] - (alto_espacios[1] / 3));
            componentesH[3] = new Componente(nombres[3], alto_espacios[1] / 2, alto_espacios[1] / 2);
            //controles de brillo
            componentesH[4] = new Componente(nombres[4], alto_espacios[2] / 2, alto_espacios[2] / 2);
            componentesH[5] = new Componente(nombres[5], nuevoAncho, alto_espacios[2] / 2);
            this.ubicarElementos_izquierda();
            //manual
            //switch manual
            componentesH[6] = new Componente(nombres[6], nuevoAncho/2, alto_espacios[3] / 2);
            //barras
            componentesH[7] = new Componente(nombres[7], nuevoAncho, alto_espacios[4]);
            //guardar
            componentesH[8] = new Componente(nombres[8], nuevoAncho / 3, alto_espacios[5]/2 + alto_espacios[2]/4);
            this.ubicarElementos_derecha();
            lista_componentesH = new ArrayList<Componente>(componentesH.length);
            for (int x = 0; x < componentes.length; x++) {
                lista_componentesH.add(componentesH[x]);
            }
        }
    }
    /**
     * Returns the vertical list only once listo is set; after a horizontal construction it is null
     * either way.
     */
    public ArrayList<Componente> getComponentesV(){
        if(this.listo){
            return lista_componentesV;
        }
        return null;
    }
    /**
     * Mirrors getComponentesV: it is non-null only after a horizontal construction has finished
     * placement.
     */
    public ArrayList<Componente> getComponentesH(){
        if(this.listo){
            return lista_componentesH;
        }
        return null;
    }
    public int getAncho(){
        return this.ancho;
    }
    public int getAlto(){
        return this.alto;
    }
}
