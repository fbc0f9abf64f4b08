/*
 * Startup screen that measures the layout area and stores component positions for later screens.
 * On first run it writes the factory files, then shows a blocking "Iniciando..." dialog, and one
 * second later builds Obtenervista from the area's size and the display rotation. A Handler
 * message then schedules, five seconds later, a background task that saves each component's six
 * values for both orientations into "Componentes" and the screen size into "Pantalla". After that,
 * PruebaControl opens with a fade.
 */
package com.selronix.ilumialamp;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selronix.ilumialamp.Componentes.Componente;
import com.selronix.ilumialamp.Componentes.Componentes;
import com.selronix.ilumialamp.Componentes.Obtenervista;
import com.selronix.ilumialamp.Data.File;

import java.util.ArrayList;

public class Iniciarcomponentes extends AppCompatActivity {


    private Obtenervista obtenervista;
    private Display display;
    private FrameLayout areaT;
    private Componentes posiciones;
    private ArrayList<Componente> lista_componentesV;
    private ArrayList<Componente> lista_componentesH;
    private Dialog dialog;
    private int ancho, alto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iniciarcomponentes);
        display = getWindowManager().getDefaultDisplay();
        areaT = findViewById(R.id.area);
        // En la primera ejecución se escriben los archivos de fábrica
        File file = new File(this);
        if(!file.exist()) file.restablecer();


        dialog = new Dialog(Iniciarcomponentes.this, R.style.Tema_Dialogo);  //Ventana emergente de conexion
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogo_conectando);
        TextView texto =dialog.findViewById(R.id.titulo);
        texto.setText("Iniciando...           ");
        dialog.show();
        Handler espera = new Handler();
        // Views report a width and height of 0 until the first layout pass, so the measurement
        // waits one second after onCreate.
        espera.postDelayed(new Runnable() {
            @Override
            public void run() {




                ancho = areaT.getWidth();
                alto = areaT.getHeight();
                obtenervista= new Obtenervista(Iniciarcomponentes.this, ancho, alto, display.getRotation());
                Message mensaje = listo.obtainMessage();
                String msg = "ok";
                Bundle bundle = new Bundle();
                bundle.putString("componentes", msg);
                mensaje.setData(bundle);
                listo.sendMessage(mensaje);
            }
        }, 1000);
    }

    /**
     * Created with the main thread's looper, since the activity's field initializers run there, so
     * handleMessage runs on the UI thread.
     */
    private Handler listo = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // String.valueOf turns a missing value into "null", so an absent key fails the check
            // instead of throwing.
            String estado = String.valueOf(msg.getData().getString ("componentes"));
            if(estado.equals("ok")){
                System.out.println("Iniciando alamcenamiento de vistas...");
                Handler espera = new Handler();
                espera.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lista_componentesV = obtenervista.getComponentesV();
                        lista_componentesH = obtenervista.getComponentesH();
                        new Guardarposiciones().execute();
                    }
                }, 5000);
            }
        }
    };
    class Guardarposiciones extends AsyncTask<Void, Void, Void> {
        /**
         * Initialised when execute() builds the task on the main thread; the editor collects every
         * entry and commits once.
         */
        SharedPreferences preferencias = getSharedPreferences("Componentes", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        int [] valores;
        int [] valoresH;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (lista_componentesV != null && lista_componentesH != null){
                // The horizontal list is read at the same index, so it must hold at least as many
                // entries as the vertical one, and each values array at least six.
                for (int x = 0 ;x < lista_componentesV.size(); x++){
                    valores = lista_componentesV.get(x).getValores();
                    valoresH = lista_componentesH.get(x).getValores();
                    if (valores != null && valoresH != null){
                        String datos = "";
                        // Each entry is six values with a trailing comma and newline:
                        // {1,2,3,4,5,6} is stored as "1,2,3,4,5,6,\n" under the index key "0", "1"
                        // and so on.
                        for (int y = 0; y < 6; y++)
                            datos += valores[y] +",";
                        datos += "\n";
                        editor.putString(String.valueOf(x), datos);
                        System.out.println("Guardando en V "+datos);

                        datos = "";
                        for (int y = 0; y < 6; y++)
                            datos += valoresH[y]+",";
                        datos += "\n";
                        // The horizontal copy uses the same index plus "H", for example "2H".
                        editor.putString(String.valueOf(x)+"H",datos);
                        System.out.println("Guardando en H "+datos);
                    }else {
                        System.out.println("No se obtuvieron los valores");
                        // finish() only requests closing; the loop and the later steps still run.
                        finish();
                    }
                }
                editor.commit();
            }else{
                System.out.println("Esta vacia la lista de componentes");
            }

            SharedPreferences preferencias = getSharedPreferences("Pantalla",MODE_PRIVATE);
            // This local editor shadows the field and writes to the "Pantalla" file.
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putInt("ancho",ancho);
            editor.putInt("alto",alto);
            // Horizontal sizes swap the measured ones: ancho 1080 and alto 1920 store anchoH 1920
            // and altoH 1080.
            editor.putInt("anchoH",alto);
            editor.putInt("altoH",ancho);
            editor.commit();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                // Runs on the UI thread, so the 250 ms pause blocks it after the dialog is
                // dismissed.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent control =  new Intent(Iniciarcomponentes.this, PruebaControl.class);
            startActivity(control);
            finish();
            // Called right after startActivity and finish so the fade replaces the default
            // transition.
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);     //Transicion

        }
    }
}
