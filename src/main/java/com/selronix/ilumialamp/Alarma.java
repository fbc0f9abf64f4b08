/*
 * Full-screen stop screen shown while the alarm rings, displaying the current time. Its stop
 * handler records the alarm as off, broadcasts alarma="no" to RecibeAlarma, cancels the matching
 * scheduled alarm and turns the lamp off. finalizarapp then resets stored flags. Depending on
 * finalizar from the launching intent, it either just finishes or ends the process, first
 * disabling Bluetooth and closing Conexion when the second entry of config.txt is "si".
 */
package com.selronix.ilumialamp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.ilumialamp.Bluetooth.Conexion;
import com.selronix.ilumialamp.Data.File;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Alarma extends Activity {

    private MediaPlayer mMediaPlayer;
    private TextView hora;
    private File archivo;
    private Toast toast;
    private Intent intentAlarma = null;
    private Context context;
    private BluetoothAdapter myBluetooth;
    private OutputStream outputStream = null;

    public static boolean finalizar = true;
    private boolean activarAlarma;

    private Dialog personalizado;

    Calendar calendar;

    private boolean AlarmaSonando = false;
    private PendingIntent intentoPendiente;
    AlarmManager alarmManager;

    private static Alarma inst;
    public static boolean alarmaActiva;

    //Variables para configurar la alarma
    private  int sonidoAlarma = 0, vvolumen=0, vbrillo=0;
    private  String colorLampara;
    private  boolean vibrar=false,subirvolumen = false;
    private int vol=0;
    private Vibrator vibrator;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarma);
        context = this;
        archivo = new File(this);
        intentAlarma = new Intent(context, RecibeAlarma.class);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        hora = findViewById(R.id.horaAlarma);
        try{
            // A missing extra yields true, as when the screen is opened from the notification; if
            // reading fails, the static keeps its previous value.
            finalizar = getIntent().getBooleanExtra("finalizar", true);
        }catch (Exception e){
            System.out.println("No se pudo recuperar el valor de finalizar, finalizar = "+ finalizar);
        }
        mostrarhora();
    }

    @Override
    public void onStart() {
        super.onStart();
        inst = this ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MyActivity", "on Destroy");
    }

    public void detener(View view){
        desactivarAlarma();
        intentAlarma.putExtra("alarma", "no");
        // Extras are ignored when matching PendingIntents, so this one with request code 0 matches
        // any broadcast PendingIntent for RecibeAlarma with code 0. FLAG_UPDATE_CURRENT swaps in
        // the "no" extra, and cancel then removes that PendingIntent from AlarmManager.
        intentoPendiente = PendingIntent.getBroadcast(this, 0, intentAlarma, PendingIntent.FLAG_UPDATE_CURRENT);
        // The direct broadcast delivers the stop at once, separately from cancelling the scheduled
        // one.
        sendBroadcast(intentAlarma);
        alarmManager.cancel(intentoPendiente);
        // "D\n" is written only over a live link.
        if(Conexion.isConnected()) Conexion.write("D\n");   //Apagar la lampara
        finalizarapp();
    }

    /**
     * Shows the current time truncated to the minute in 12-hour form, for example 07:05 PM; the
     * AM/PM marker follows the default locale.
     */
    public void mostrarhora(){
        Calendar Cactual = Calendar.getInstance();  /*obtener hora actual*/
        Cactual.setTimeInMillis(System.currentTimeMillis());
        Cactual.set(Calendar.SECOND, 0);
        Cactual.set(Calendar.MILLISECOND, 0);
        Date dateAlarm = Cactual.getTime();
        SimpleDateFormat formateador = new SimpleDateFormat("hh:mm a");
        hora.setText(formateador.format(dateAlarm));
    }

    public void desactivarAlarma(){
        SharedPreferences preferenciasAlarma = getSharedPreferences("Alarma", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferenciasAlarma.edit();
        editor.putBoolean("alarma", false);
        editor.commit();
    }

    /**
     * Writes three flags to three files: Estado/sonandoalarma false, Alarma/sonoAlarma true, and
     * valores key "1" reset to 0.
     */
    public void finalizarapp(){
        SharedPreferences ultimoestado = getSharedPreferences("Estado", MODE_PRIVATE);
        SharedPreferences.Editor editor = ultimoestado.edit();
        editor.putBoolean("sonandoalarma", false);
        editor.commit();


        SharedPreferences preferenciasAlarma = getSharedPreferences("Alarma", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferenciasAlarma.edit();
        editor2.putBoolean("sonoAlarma", true);
        editor2.commit();

        SharedPreferences preferencias = getSharedPreferences("valores", MODE_PRIVATE);
        SharedPreferences.Editor editor21 = preferencias.edit();
        editor21.putInt("1", 0);
        editor21.commit();


        // When finalizar is false, only this screen closes. When it is true, the process ends, via
        // DesactiBt when config.txt's second entry is "si" and at once otherwise.
        if (finalizar){
            //desconectar de bluetooth y finalizar app
            if (String.valueOf(archivo.getData("config.txt").get(1)).equals("si"))
                new DesactiBt().execute();
            else
                System.exit(0);
        }else{
            finish();
        }
    }


    class DesactiBt extends AsyncTask<Void, Void, Void> {

        boolean btactivo = true;

        @Override
        protected void onPreExecute() {
            // Read on the main thread; the background step falls back to the default adapter when
            // this is null.
            myBluetooth = Conexion.getBluetooth();
            personalizado = new Dialog(Alarma.this, R.style.Tema_Dialogo);
            personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
            personalizado.setCancelable(false);
            personalizado.setContentView(R.layout.dialogo_conectando);
            TextView texto =personalizado.findViewById(R.id.titulo);
            texto.setText("Finalizando aplicación...          ");
            personalizado.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Falls back to the default adapter when Conexion holds none.
            if(myBluetooth == null)
                myBluetooth = BluetoothAdapter.getDefaultAdapter();

            myBluetooth.disable(); //Intentar desactivar el bluetooth
            while (myBluetooth.isEnabled()) btactivo = true;//esperando a que se desactive el bluetooth
            btactivo = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The link is closed and marked down before the dialog is dismissed and the process
            // exits.
            Conexion.closeConnection();
            Conexion.setConnect(false);

            if (!btactivo){
                personalizado.dismiss();
                System.exit(0);
                                                                        //Esto no se debe de llegar a ejecutar
                System.out.println("Ya debió de haberla matado para siempre");
            }
        }
    }
}
