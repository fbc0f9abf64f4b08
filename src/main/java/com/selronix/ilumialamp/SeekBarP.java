package com.selronix.ilumialamp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.selronix.ilumialamp.Bluetooth.Conexion;

/**
 * Vertical slider whose level fills upward from the bottom of the track. Dragging sends the R, G
 * and B values together through Conexion.
 */
public class SeekBarP extends View {

    private int valor,color = Color.argb(255,0,255,255), niveltopleft,
            min = 0, max = 100, radio,cx,cy;
    private int widthseek,seekleft,seektopleft,seekright,seekbottomright,colorD = Color.argb(155,144,144,144);
    private int colorA = Color.argb(55,255,255,0);
    private boolean enabled = true,  ok = false, fueraderangon = false;
    private double [] uno = new double[2];
    private double [] dos = new double[2];
    private double m, b;
    private Paint seekBar,boton,nivel;
    private int ancho;
    private int alto;

    public SeekBarP(Context context, int ancho, int alto) {
        super(context);
        seekBar = new Paint();
        seekBar.setAntiAlias(true);
        boton = new Paint();
        boton.setAntiAlias(true);
        nivel = new Paint();
        nivel.setAntiAlias(true);
        this.ancho = ancho;
        this.alto = alto;
        this.iniciar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Dibujando el botón
        canvas.drawCircle(cx,cy,radio,boton);

        //Seekbar
        if(android.os.Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
            //Aqui se ocupa un RectF por el cambio en las API
            RectF mRectF = new RectF(seekleft, seektopleft, seekright, seekbottomright);
            // The level bar spans from niveltopleft down to the track bottom, so a higher knob
            // means a taller fill. The RectF form is needed below API 21.
            RectF mRectF2 = new RectF(seekleft, niveltopleft, seekright, seekbottomright);
            // The bars are drawn after the knob circle, so they cover it where they overlap.
            canvas.drawRoundRect(mRectF,15,15, seekBar);
            canvas.drawRoundRect(mRectF2, 15,15, nivel);
        }else {
            canvas.drawRoundRect(seekleft, seektopleft, seekright, seekbottomright,15,15, seekBar);
            canvas.drawRoundRect(seekleft, niveltopleft, seekright, seekbottomright,15,15, nivel);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(enabled){
            float getx = event.getX(); //Obteniendo la coordenada x de la accion en el boton
            float gety = event.getY(); //Obteniendo la coordenada y de la accion en el boton
            int accion = event.getAction(); //Obteniendo el evento que esta ocurriendo ahora

            //el press del boton
            if (accion == MotionEvent.ACTION_DOWN) {
                //Distancia del toque al centro del boton
                double aux = getx - cx, aux1 = gety - cy;
                float distancia = (float) Math.sqrt(aux * aux + aux1 * aux1);

                // A press within 1.5 radii of the knob centre grabs it without changing the value.
                if (distancia <= radio+radio/2) {
                    ok = true;
                    boton.setColor(colorA);
                    invalidate();
                //Va a ocurrir si se da click a cualquier de la seekbar
                }                else if (  getx >= seekleft-widthseek/2 && getx<= seekright+widthseek/2 && gety >= seektopleft && gety<= seekbottomright){
                    // The hit area here is widened by half the track width on each side. The knob
                    // jumps to the touched y and the values are sent.
                    ok = true;
                    boton.setColor(colorA);
                    cy= niveltopleft = (int) gety;
                    CalcularValor(cy);
                    invalidate();
                }
            }

            //Cuando el dedo se mueve en la pantalla
            if (accion == MotionEvent.ACTION_MOVE) {
                float aux = gety;
                if (ok) { //solo revocara cuando el press fue dado en alguna parte de la seekbar
                    //Revisando si el valor de y esta fuera del rango
                    if (aux < seekbottomright && aux > seektopleft) {
                        // Inside the track, every move event recomputes the value and sends it.
                        fueraderangon = false;
                        cy= niveltopleft = (int) aux;
                        CalcularValor(cy);
                        invalidate();
                    } else {
                        //esto evita que "execute" repetitivamente
                        if (!fueraderangon) {
                            // Outside the track, y is clamped to the nearer end once.
                            // fueraderangon blocks repeated sends until the finger returns.
                            if(aux > seekbottomright) {
                                cy = niveltopleft = seekbottomright;
                                CalcularValor(cy);
                                invalidate();
                            } else {
                                cy= niveltopleft = seektopleft;
                                CalcularValor(cy);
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
        // Returning true keeps MOVE and UP coming to this view. Touches are consumed while
        // disabled too.
        return true;
    }

    public void iniciar(){
        // Example with ancho 160 and alto 400: the track is 20 px wide from x 70 to 90 and runs
        // from y 20 to 380. The knob has radius 15 and is centred at x 80.
        widthseek = ancho/8;
        seekleft = (ancho/2-widthseek/2);
        seektopleft = widthseek;
        seekright = (ancho/2+(widthseek/2));
        seekbottomright = alto - widthseek;
        radio = widthseek-widthseek/4;
        cx = ancho/2;
        // The knob centre starts radio above the view bottom, while the level starts empty at the
        // track bottom.
        cy = alto - radio;
        niveltopleft = seekbottomright ;

        // Must follow the layout, since the line uses seektopleft and seekbottomright.
        this.Obtenervalores();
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
        this.enabled = enabled;
        // When disabled, everything is painted in grey colorD and touches are ignored. Enabling
        // restores color and colorA.
        if (!enabled) {
            System.out.println("Deshabilitando seekbar");
            seekBar.setColor(colorD);
            boton.setColor(colorD);
            nivel.setColor(colorD);

        } else {
            seekBar.setColor(colorA);
            boton.setColor(color);
            nivel.setColor(color);
        }
        invalidate();
    }

    /**
     * valor is set before the write, so this bar's new value is in the message when it is one of
     * the three bars in PruebaControl. Those three fields must be set before any drag.
     */
    public int CalcularValor(int y){
        valor = (int) (m*y+b);

        Conexion.write("m"+String.valueOf(PruebaControl.seekbarR.getValue())+","
                +String.valueOf(PruebaControl.seekbarG.getValue())+","
                +String.valueOf(PruebaControl.seekbarB.getValue())+"\n");
        return valor;
    }

    public int getValue(){
        return this.valor;
    }
    public void setMin(int min){
    this.min = min;
    Obtenervalores();}
    /**
     * Places the fill for a value by inverting the line, y = (valor - b) / m, without sending it.
     * 50 gives y 200 in the example.
     */
    public void setValue(int valor){
        this.valor = valor;
        double ncy;
        ncy = ((valor)-b)/m;
        cy=niveltopleft = (int)ncy;
        invalidate();
    }
    public void setMax(int max){
        this.max = max;
        Obtenervalores();
    }
    /**
     * Line through (seektopleft, max) and (seekbottomright, min), so values grow upward. Example:
     * m = -100/360 ≈ -0.278 and b ≈ 105.6, so y 200 gives 50.
     */
    public void Obtenervalores(){
        uno[0] = seektopleft;
        uno[1] = max;
        dos[0] = seekbottomright;
        dos[1] = min;
        m = ((dos[1]-uno[1])/(dos[0]-uno[0]));
        b = ((dos[1])-(m*dos[0]));
    }
}
