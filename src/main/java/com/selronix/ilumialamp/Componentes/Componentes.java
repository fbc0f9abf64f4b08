package com.selronix.ilumialamp.Componentes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws one black rounded rectangle for each of nine components. Every position and size is a
 * proportion of the ancho and alto given to the constructor.
 */
public class Componentes extends View {

    //Los componentes
    private String[] nombres={"Icono alarma","Lista colores","Boton encender","Boton sensor",
                                "Icono brillo","Seek brillo","Switch manual","Barras","Boton guardar"};


    private ArrayList<Componente> lista_componentesV = null;
    private ArrayList<Componente> lista_componentesH = null;
    /**
     * Slot x of componentes and componentesH matches nombres[x]. The layout methods switch on
     * these fixed indices, so reordering nombres moves components.
     */
    private Componente[] componentes=new Componente[nombres.length];//arreglo de los componentes para manejar la lista


    //Arreglos que definirán las posiciones iniciales y finales de cada panel (para el esquemático de la app)
    private Componente[] componentesH=new Componente[nombres.length];//arreglo de los componentes para manejar la lista
    private int[] control1=new int[2];
    private int[] control2=new int[2];
    private int[] control3=new int[2];
    private int[] manual1=new int[2];
    private int[] manual2=new int[2];
    private int[] manual3=new int[2];
    /**
     * Indices 0-2 hold the heights of the control1..control3 bands and 3-5 those of
     * manual1..manual3. The landscape layout fills only 0-2.
     */
    private int[] alto_espacios=new int[6];
    private boolean listo=false;

    private Context context;
    private int control,manual;

    //propiedades de la vista
    private int ancho,alto;
    private int orientacion;


    /**
     * orientacion 0 draws componentes and any other value draws componentesH. For 0 the view must
     * start taller than wide, and for other values wider than tall, so the array being drawn gets
     * filled.
     */
    public Componentes(Context context,int ancho,int alto,int orientacion) {
        super(context);
        this.context=context;
        this.ancho=ancho;
        this.alto=alto;
        this.orientacion=orientacion;
        System.out.println("Tamaño recibido: ancho = "+ancho+", alto = "+alto);

    }

    @Override
    protected void onDraw(Canvas canvas){

        // Layout is rebuilt on every draw. After the first portrait pass, ancho and alto stay
        // swapped, so later passes take the landscape branch and refresh only componentesH.
        inicializarComponentes();
        Paint pincel=new Paint();
        pincel.setAntiAlias(true);
        pincel.setColor(Color.rgb(0,0,0));
        if(orientacion==0) {
            for(int x=0;x<=8;x++)
                canvas.drawRoundRect(componentes[x].getPosx(),componentes[x].getPosy(),componentes[x].getPosxf(),componentes[x].getPosyf(),15,15,pincel);
        }
        else {
            for(int x=0;x<=8;x++)
                canvas.drawRoundRect(componentesH[x].getPosx(),componentesH[x].getPosy(),componentesH[x].getPosxf(),componentesH[x].getPosyf(),15,15,pincel);
        }

    }

    /**
     * Places components 0-5 two per band, because pos advances after every second one: 0-1 go in
     * control1, 2-3 in control2, 4-5 in control3. Even indices sit at the left edge and odd ones
     * at the right, each inset by restante. Example: band 0-200 and alarm icon 160 high gives posy
     * 20 and x 20. The list is 100 high, so posy is 50, and with ancho 900 it sits at x 900-450-50
     * = 400.
     */
    public void ubicarElementos_superioresV(){
        int posx,posy,pos=0,aux=0,auxcontrol;
        for (int x=0;x<=5;x++){
            if(pos==0)
                auxcontrol=control1[0];
            else if(pos==1)
                auxcontrol=control2[0];
            else auxcontrol=control3[0];
            int alto=componentes[x].getAlto();
            if (x==4)
                posy =auxcontrol;
            else if(x==5) {//para el seek brillo, ubicaremos en el espacio disponible
                // The seek bar is centred in what is left of control3 below the brightness icon.
                // Example: control3 600-800, icon 100 high, so the space is 700-800. Bar 50 high
                // gives posy 725, restante 25 and width ancho-50.
                auxcontrol+=componentes[x-1].getAlto();//cambiamos el control la posición inicial
                int espacio=control3[1]-auxcontrol;
                posy =espacio/2+auxcontrol-alto/2;

            }
            else
                posy =alto_espacios[pos]/2+auxcontrol-alto/2;//ubicando la pos. y del componente para que queden desde
                                                            //donde está el control y queden centrados
            int restante=posy-auxcontrol;//restante es para centrar los  componentes en los x de los controles, tanto
            componentes[x].setPosy(posy);//derecha como izquierda
            switch(x) {
                case 0://icono  alarma
                    componentes[x].setPosx(restante);
                    break;
                case 1://lista colores
                    posx=ancho-(componentes[x].getAncho()+restante);
                    componentes[x].setPosx(posx);
                    break;
                case 2://boton encender
                    componentes[x].setPosx(restante);
                    break;
                case 3://boton sensor
                    posx=ancho-(componentes[x].getAncho()+restante);
                    componentes[x].setPosx(posx);
                    break;
                case 4://icono brillo centrado en horizontal
                    posx=ancho/2-componentes[x].getAncho()/2;
                    componentes[x].setPosx(posx);
                    break;
                case 5://seek brillo
                    componentes[x].setAncho(ancho-restante*2);
                    componentes[x].setPosx(restante);
                    break;
            }
            if(++aux==2) {
                aux = 0;
                pos++;
            }
        }//fin del for
    }

    /**
     * Components 6 and 8 are centred in the manual1 and manual3 bands. Component 7 fills manual2
     * starting at x 0.
     */
    public void ubicarElementos_inferioresV(){
        int posx,posy;

        //switch para edicion manual
        posy=manual1[0]+alto_espacios[3]/2-componentes[6].getAlto()/2;//ubicando la pos. y del componente para que queden desde
        posx=ancho/2-componentes[6].getAncho()/2;
        componentes[6].setPosy(posy);
        componentes[6].setPosx(posx);

//----------//
        posy=manual2[0];
        posx=0;
        componentes[7].setPosy(posy);
        componentes[7].setPosx(posx);

//----------//
        posy=manual3[0]+alto_espacios[5]/2-componentes[8].getAlto()/2;
        posx=ancho/2-componentes[8].getAncho()/2;
        componentes[8].setPosy(posy);
        componentes[8].setPosx(posx);

        // Builds the landscape set once by swapping ancho and alto and running
        // inicializarComponentes again. The dimensions are not swapped back afterwards.
        if(orientacion==0 && lista_componentesH==null){
            int auxancho=ancho;
            ancho=alto;
            alto=auxancho;
            inicializarComponentes();
        }

    }

    /**
     * Same placement as ubicarElementos_superioresV, but inside the left half (auxancho =
     * ancho/2), so right-hand items align to the centre line.
     */
    public void ubicarElementos_izquierda(){
        int posx,posy,pos=0,aux=0,auxcontrol;
        int auxancho=ancho/2;
        for (int x=0;x<=5;x++){
            if(pos==0)
                auxcontrol=control1[0];
            else if(pos==1)
                auxcontrol=control2[0];
            else auxcontrol=control3[0];
            int alto=componentesH[x].getAlto();
            if (x==4)
                posy =auxcontrol;
            else if(x==5) {//para el seek brillo, ubicaremos en el espacio disponible
                auxcontrol+=componentesH[x-1].getAlto();//cambiamos el control la posicion inicial
                int espacio=control3[1]-auxcontrol;
                posy =espacio/2+auxcontrol-alto/2;

            }
            else
                posy =alto_espacios[pos]/2+auxcontrol-alto/2;//ubicando la pos. y del componente para que queden desde
            //donde está el control y queden centrados
            int restante=posy-auxcontrol;//restante es para centrar los  componentes en los x de los controles, tanto
            componentesH[x].setPosy(posy);//derecha como izquierda
            switch(x) {
                case 0://icono  alarma
                    componentesH[x].setPosx(restante);
                    break;
                case 1://lista colores
                    posx=auxancho-(componentesH[x].getAncho()+restante);
                    componentesH[x].setPosx(posx);
                    break;
                case 2://boton encender
                    componentesH[x].setPosx(restante);
                    break;
                case 3://boton sensor
                    posx=auxancho-(componentesH[x].getAncho()+restante);
                    componentesH[x].setPosx(posx);
                    break;
                case 4://icono brillo centrado en horizontal
                    posx=auxancho/2-componentesH[x].getAncho()/2;
                    componentesH[x].setPosx(posx);
                    break;
                case 5://seek brillo
                    componentesH[x].setAncho(auxancho-restante*2);
                    componentesH[x].setPosx(restante);
                    break;
            }
            if(++aux==2) {
                aux = 0;
                pos++;
            }
        }//fin del for
    }

    /**
     * Components 6-8 go in the right half and use the control bands. Their centre is x = nancho/2
     * + nancho, three quarters of the width. Example: ancho 1600 gives centre x 1200.
     */
    public void ubicarElementos_derecha(){
        int nancho=ancho/2;
        int posx,posy;
        //switch para edicion manual
        posy=control1[0]+alto_espacios[0]/2-componentesH[6].getAlto()/2;//ubicando la pos. y del componente para que queden desde
        posx=nancho/2+nancho-componentesH[6].getAncho()/2;
        componentesH[6].setPosy(posy);
        componentesH[6].setPosx(posx);

//----------//
        posy=control2[0];
        posx=nancho;
        componentesH[7].setPosy(posy);
        componentesH[7].setPosx(posx);

//----------//
        posy=control3[0]+alto_espacios[2]/2-componentesH[8].getAlto()/2;
        posx=nancho/2+nancho-componentesH[8].getAncho()/2;
        componentesH[8].setPosy(posy);
        componentesH[8].setPosx(posx);
        // This is the mirror of the swap in ubicarElementos_inferioresV. It builds the portrait
        // set once for orientacion 1.
        if(orientacion==1 && lista_componentesV==null){
            int auxancho=ancho;
            ancho=alto;
            alto=auxancho;
            inicializarComponentes();
        }
    }

    //Para ubicar los elementos segun el factor de escala, se hacen proporciones
    public void inicializarComponentes(){
        // Taller than wide builds componentes (portrait). Otherwise it builds componentesH
        // (landscape).
        if(alto>ancho) {//vista vertical
            System.out.println("Configurando la vista vertical. Ancho = "+ancho+", Alto = "+alto);
            //switch de edición automática
            control=alto/2;//la parte superior de la alarma es la mitad de la pantalla. da igual lo ancho que sea
            manual=alto/2;

            //control en componentes superiores
            control1[0]=0;//pos incial control1
            control1[1]=control/4;//pos final control1
            control2[0]=control1[1];//pos incial control2
            control2[1]=control2[0]+control/2;//pos final control2
            control3[0]=control2[1];//pos incial control3
            control3[1]=control3[0]+control/4;//pos final control3

            //Manual en componentes inferiores
            manual1[0]=alto/2;//pos incial manual1
            manual1[1]=manual1[0]+manual/4;//pos final manual1
            manual2[0]=manual1[1];//pos incial manual2
            manual2[1]=manual2[0]+manual/2;//pos final manual2
            manual3[0]=manual2[1];//pos incial manual3
            manual3[1]=manual3[0]+manual/4;//pos final manual3

            //Arreglo del alto de los espacios
            alto_espacios[0]=control1[1]-control1[0];
            alto_espacios[1]=control2[1]-control2[0];
            alto_espacios[2]=control3[1]-control3[0];
            alto_espacios[3]=manual1[1]-manual1[0];
            alto_espacios[4]=manual2[1]-manual2[0];
            alto_espacios[5]=manual3[1]-manual3[0];
            System.out.println("Ancho = "+ancho);


            //pos incial y final de los componenetes superiores
            System.out.println("Ancho de la lista = "+String.valueOf(ancho/2));

            //------CONTROL 1
            componentes[0]=new Componente(nombres[0],alto_espacios[0]-alto_espacios[0]/5,alto_espacios[0]-alto_espacios[0]/5);//icono alarma
            componentes[1]=new Componente(nombres[1],ancho/2,alto_espacios[0]/2);//lista de colores

            //------CONTROL 2
            componentes[2]=new Componente(nombres[2],alto_espacios[1]-alto_espacios[1]/3,alto_espacios[1]-alto_espacios[1]/3);//boton de encender
            componentes[3]=new Componente(nombres[3],alto_espacios[1]/2,alto_espacios[1]/2);//Boton del sensor

            //------CONTROL 3
            componentes[4]=new Componente(nombres[4],alto_espacios[2]/2,alto_espacios[2]/2);//icono de brillo
            componentes[5]=new Componente(nombres[5],ancho,alto_espacios[2]/4);//barra de brillo

            //llamando a la funcion que coloca los componentes superiores
            ubicarElementos_superioresV();

            //-------COMPONENTES INFERIORES
            componentes[6]=new Componente(nombres[6],ancho/3,alto_espacios[3]/3);//boton de edición manual
            componentes[7]=new Componente(nombres[7],ancho,alto_espacios[4]);// Barras de los colores
            componentes[8]=new Componente(nombres[8],ancho/3,alto_espacios[5]/2);//boton Guardar

            //Llamando a la función que coloca los componentes inferiores
            ubicarElementos_inferioresV();
            lista_componentesV=new ArrayList<Componente>(componentes.length);
            for(int x=0;x<componentes.length;x++){
                lista_componentesV.add(componentes[x]);
            }

        }
        else {//vista horizontal
            System.out.println("Configurando la vista Horizotal. Ancho = "+ancho+", Alto = "+alto);
            //la izq esta destinado a los componentes izquiedos de la vista horizontal, la der para sus
            //derechos
            int nuevoAncho=ancho/2;
            //control en componentes izquierdos (como si la pantalla estuviera acostada)
            control1[0]=0;//pos incial control1
            control1[1]=alto/4;//pos final control1
            control2[0]=control1[1];//pos incial control2
            control2[1]=control2[0]+alto/2;//pos final control2
            control3[0]=control2[1];//pos incial control3
            // control3 ends exactly at alto, so it absorbs any pixels lost to integer division.
            control3[1]=alto;//pos final control3

            //Arreglo del alto de los espacios
            alto_espacios[0]=control1[1]-control1[0];
            alto_espacios[1]=control2[1]-control2[0];
            alto_espacios[2]=control3[1]-control3[0];

            //Colocar las pos y los tamaños de los componentes

            //------CONTROL 1
            componentesH[0]=new Componente(nombres[0],alto_espacios[0]-alto_espacios[0]/5,alto_espacios[0]-alto_espacios[0]/5);//icono alarma
            componentesH[1]=new Componente(nombres[1],nuevoAncho/2,alto_espacios[0]/2);//lista de colores

            //------CONTROL 2
            componentesH[2]=new Componente(nombres[2],alto_espacios[1]-alto_espacios[1]/3,alto_espacios[1]-alto_espacios[1]/3);//boton de encender
            componentesH[3]=new Componente(nombres[3],alto_espacios[1]/2,alto_espacios[1]/2);//Boton del sensor

            //------CONTROL 3
            componentesH[4]=new Componente(nombres[4],alto_espacios[2]/2,alto_espacios[2]/2);//icono de brillo
            componentesH[5]=new Componente(nombres[5],nuevoAncho,alto_espacios[2]/4);//barra de brillo

            //Llamando a la función que coloca los componentes izquierdos
            ubicarElementos_izquierda();

            //-------COMPONENTES DERECHOS
            componentesH[6]=new Componente(nombres[6],nuevoAncho/2,alto_espacios[0]/3);//boton de edición manual
            componentesH[7]=new Componente(nombres[7],nuevoAncho,alto_espacios[1]);// Barras de los colores
            componentesH[8]=new Componente(nombres[8],nuevoAncho/3,alto_espacios[2]/2);//boton Guardar

            //Llamando a la función que coloca los componentes derechos
            ubicarElementos_derecha();
            lista_componentesH=new ArrayList<Componente>(componentesH.length);
            // componentes.length equals componentesH.length, since both are sized by
            // nombres.length.
            for(int x=0;x<componentes.length;x++){
                lista_componentesH.add(componentesH[x]);
            }
        }
    }

    /**
     * Stays null until the portrait branch of inicializarComponentes has run.
     */
    public ArrayList<Componente> getComponentesV(){
        return lista_componentesV;
    }
    public ArrayList<Componente> getComponentesH(){
        return lista_componentesH;
    }
    /**
     * Returns the current value, which the layout swap may have exchanged with alto.
     */
    public int getAncho(){
        return ancho;
    }
    public int getAlto(){
        return alto;
    }

    public boolean ready(){
        return listo;
    }


}
