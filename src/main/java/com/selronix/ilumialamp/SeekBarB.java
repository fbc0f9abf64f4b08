/*
 * Draws a horizontal slider as a rounded track, a filled level bar and a bitmap knob, and turns
 * touch positions into values on a straight line running from min at the track's left end to max
 * at its right end. The constructor calls iniciar, which lays out the geometry from the given size
 * and then calls Obtenervalores to fit the slope m and offset b. CalcularValor and setValue use
 * that line in opposite directions. Every touch-driven value is written to Conexion, while
 * setValue only moves the knob.
 */
package com.selronix.ilumialamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.selronix.ilumialamp.Bluetooth.Conexion;

/**
 * Horizontal brightness slider with a bitmap knob over a rounded track. Every value change made by
 * touch is sent through Conexion as "b<value>\n".
 */
public class SeekBarB extends View{

    /**
     * Idle colour of the knob and level bar, restored on ACTION_UP.
     */
    private int color = Color.argb(255,0,255,255);
    /**
     * Track colour, also used for the knob while a drag is active.
     */
    private int colorA = Color.argb(55,255,255,0);
    /**
     * Pixel geometry filled by iniciar; cx and nivelright (knob centre and level bar end) are
     * always set together, and imgleft is always cx minus radio.
     */
    private int min = 0, max = 100, valor, heightseek, widthseek,radio , imgtopleft,imgleft,cx,cy,
            imgwidth, seekleft,seektopleft,seekright,seekbottomright,nivelright;
    /**
     * ok marks a drag that began on the knob or track; fueraderangon records that the finger has
     * already left the track, so the clamped value is sent once and not on every move.
     */
    private boolean enabled = true,  ok = false, fueraderangon = false;
    /**
     * Two (x, value) points, the left end with min and the right end with max, from which
     * Obtenervalores derives m and b.
     */
    private double [] uno = new double[2];
    private double [] dos = new double[2];
    /**
     * The -1 start values are replaced before any use, because the constructor ends with iniciar,
     * which calls Obtenervalores.
     */
    private double m = -1, b = -1;
    private Paint seekBar,boton,nivel;
    private Bitmap imgbrillo;
    private Context context;
    private int ancho;
    private int alto;

    public SeekBarB(Context context, int ancho, int alto) {
        super(context);
        seekBar = new Paint();
        seekBar.setAntiAlias(true);
        boton = new Paint();
        boton.setAntiAlias(true);
        nivel = new Paint();
        nivel.setAntiAlias(true);
        this.context = context;
        this.ancho = ancho;
        this.alto = alto;
        iniciar();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //Seekbar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The float overload exists only from API 21, so older devices build RectF objects
            // instead; both branches draw the full track first and then the level over it from
            // seekleft to nivelright.
            canvas.drawRoundRect(seekleft, seektopleft, seekright, seekbottomright, 15, 15, seekBar);
            canvas.drawRoundRect(seekleft, seektopleft, nivelright, seekbottomright, 15, 15, nivel);
        } else {
            RectF mRectF = new RectF(seekleft, seektopleft, seekright, seekbottomright);
            RectF mRectF2 = new RectF(seekleft, seektopleft, nivelright, seekbottomright);
            canvas.drawRoundRect(mRectF, 15, 15, seekBar);
            canvas.drawRoundRect(mRectF2, 15, 15, nivel);
        }
        //Boton
        canvas.drawBitmap(imgbrillo,imgleft,imgtopleft,boton);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (enabled) {
            float getx = event.getX(); //Obteniendo la coordenada x de la accion en el boton
            float gety = event.getY(); //Obteniendo la coordenada y de la accion en el boton
            int accion = event.getAction(); //Obteniendo el evento que esta ocurriendo ahora

            //el press del boton
            if (accion == MotionEvent.ACTION_DOWN) {
                //Distancia del toque al centro del boton
                double aux = getx - cx, aux1 = gety - cy;
                float distancia = (float) Math.sqrt(aux * aux + aux1 * aux1);

                // Integer maths gives a grab distance of one and a half radii, so radio 30 accepts
                // touches up to 45 px from the centre; grabbing the knob only highlights it and
                // sends nothing.
                if (distancia <= radio+radio/2) {
                    boton.setColor(colorA);
                    ok = true;
                    invalidate();
                //Va a ocurrir si se da click a cualquier de la seekbar
                } else if (getx >= seekleft && getx<= seekright && gety >= seektopleft && gety<= seekbottomright) {
                    // A tap anywhere on the track jumps the knob there and sends the new value at
                    // once.
                    ok = true;
                    boton.setColor(colorA);
                    cx=nivelright =  (int) getx;
                    imgleft = ((int)getx)-radio;
                    CalcularValor(cx);
                    invalidate();
                }
            }

            //Cuando el dedo se mueve en la pantalla
            if (accion == MotionEvent.ACTION_MOVE) {
                float aux = getx;
                if (ok) {
                    //Revisando si el valor de x esta fuera del rango
                    if (aux < seekright && aux > seekleft) {
                        // The bounds are strict, so a position exactly on an end falls to the
                        // clamping branch.
                        fueraderangon = false;
                        cx=nivelright =  (int) aux;
                        imgleft = ((int)aux)-radio;
                        CalcularValor(cx);
                        invalidate();
                    } else {
                        //esto evita que "execute" repetitivamente
                        if (!fueraderangon) {
                            // Past either end, the knob pins to that end and CalcularValor sends
                            // min or max once.
                            if(aux > seekright) {
                                cx=nivelright =  seekright;
                                imgleft = nivelright-radio;
                                CalcularValor(cx);
                                invalidate();
                            } else {
                                cx=nivelright =  seekleft;
                                imgleft = nivelright-radio;
                                CalcularValor(cx);
                                invalidate();
                            }
                            fueraderangon = true;
                        }
                    }

                }
            }

            //cuando levanta el dedo
            if (accion == MotionEvent.ACTION_UP) {
                ok = false;
                boton.setColor(color);
                invalidate();
            }
        }
        return true;
    }

    /**
     * Example with ancho 400 and alto 80: heightseek 20, imgwidth 60, radio 30, track x 50 to 320
     * and y 30 to 50, knob centre (50, 40) and bitmap corner (20, 10), so half the knob hangs past
     * the left end.
     */
    public void iniciar(){
        heightseek = alto/4;
        widthseek = ancho-alto;

        imgwidth = (alto/4)*3;
        radio = imgwidth/2;

        seekleft = (heightseek + (imgwidth/2));
        seektopleft = alto/2 -heightseek/2;
        seekright = ancho - (seekleft +imgwidth/2);
        seekbottomright = alto/2+heightseek/2;

        cx = seekleft;
        cy = alto/2;
        nivelright = seekleft;


        imgleft = seekleft-imgwidth/2;
        imgtopleft = alto/2 - imgwidth/2;

        // Obtenervalores must run after the layout because it reads seekleft and seekright.
        imgbrillo = RedimensionarImg.Redimensiona(context,R.drawable.boton_brillo_amar,imgwidth,imgwidth);
        Obtenervalores();
    }

    public int CalcularValor(int x){
        // With the example track, m is 100/270 and b is about -18.5, so x 185 gives 50 and sends
        // "b50\n"; the result is truncated toward zero.
        valor =  (int) (m*x+b);
        Conexion.write("b"+ String.valueOf(valor)+"\n");
        return valor;
    }

    public void Obtenervalores(){
        uno[0] = seekleft;
        uno[1] = min;
        dos[0] = seekright;
        dos[1] = max;
        // Doubles throughout, so the slope keeps its fraction; b puts the line through the
        // right-end point.
        m = ((dos[1]-uno[1])/(dos[0]-uno[0]));
        b = ((dos[1])-m*dos[0]);
    }

    public void setcolor(int color, int colorA) {
        this.color = color;
        boton.setColor(color);
        nivel.setColor(color);

        this.colorA = colorA;
        seekBar.setColor(colorA);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The track keeps colorA in both states, while the knob and level switch between colorA
        // and color; nothing is invalidated here, so the change shows at the next draw.
        this.enabled = enabled;
        if (!enabled) {
            seekBar.setColor(colorA);
            boton.setColor(colorA);
            nivel.setColor(colorA);

        } else {
            seekBar.setColor(colorA);
            boton.setColor(color);
            nivel.setColor(color);
        }
    }

    /**
     * Refits m and b without moving the knob, so its current position may now map to a different
     * value.
     */
    public void setMin(int min){
        this.min = min;
        Obtenervalores();
    }
    public void setMax(int max){
        this.max = max;
        Obtenervalores();
    }

    /**
     * Inverse of CalcularValor, x = (valor - b) / m, with nothing written to Conexion; with the
     * example line, 50 gives x 185, while 0 and 255 pin the knob to the track's ends.
     */
    public void setValue(int valor){
        this.valor = valor;
        double ncx;
        if(valor==0){
            cx=nivelright = seekleft;
            imgleft = cx-radio;

        }else if(valor == 255){
            cx=nivelright = seekright;
            imgleft = cx-radio;
        }else {
            ncx = (valor - b) / m;
            cx=nivelright = (int) ncx;
            imgleft = cx-radio;

        }
        invalidate();
        System.out.println("El botón está en + "+cx+", el tope mínimo esta en "+ imgleft);
    }

    public int getValue(){
        return this.valor;
    }


}
