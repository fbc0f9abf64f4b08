/*
 * Sounds the alarm when started with an "alarma" extra of "si", and silences it on "no" or when
 * reading the extra fails. On "si" it loads settings from "valoresAlarma", posts a tap-to-stop
 * notification if Conexion has no link, and prepares a looping MediaPlayer. Conectar then opens an
 * RFCOMM socket to the stored lamp address through chained AsyncTasks and hands the stream to
 * Conexion. Playback, the volume ramp and vibration start in EncenderLampara or, after a failed
 * link, in ConnectBT. isRunning carries state between start commands, while the static flags and
 * stream are public and shared.
 */
package com.selronix.ilumialamp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.selronix.ilumialamp.Bluetooth.Conexion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ActivaAlarma extends Service {


    public InputStream inputStream = null;
    public BluetoothSocket btSocket = null;
    public static OutputStream outputStream = null;
    /**
     * Well-known Serial Port Profile UUID for the RFCOMM socket.
     */
    private static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static BluetoothAdapter myBluetooth;
    public static boolean bt_conectado = false;

    private boolean vibrar = false;
    private boolean subirvolumen = false;
    private int vvolumen = 0, vbrillo = 0, vol = 0;
    //Para saber si hay o no una notificacion derante en pantalla
    public static boolean lanzarnotificacion = true;
    public static boolean alarmaActiva;
    private String direccionLampara,colorLampara;

    private boolean isRunning;
    private int startId;
    private int sonidoAlarma;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private MediaPlayer mMediaPlayer;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {



        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        int startid;
        String estado = "no";
        try{
            // A null intent or missing extras throw here and are caught, which leaves estado as
            // "no", so the start counts as a stop.
            estado = intent.getExtras().getString("alarma");
        }catch (Exception e){
            System.out.println("No se pudo recuperar");
        }

        if(estado.equals("si")){
            RecuperarConfig();
            // True when Conexion has no live link; it later decides whether onStartCommand drives
            // the lamp itself.
            lanzarnotificacion = !Conexion.isConnected();
            if(lanzarnotificacion){
                NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent actividaP = new Intent(getApplicationContext(), Alarma.class);
                // The tap opens Alarma without extras, so that screen falls back to finalizar =
                // true.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, actividaP, 0);
                Notification mNotify = new Notification.Builder(this)
                        .setContentTitle("¡Alarma!")
                        .setContentText("¡Toca para detener!")
                        .setSmallIcon(R.drawable.icon_alarma)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true).build();
                mNM.notify(0, mNotify);
            }
        }



        // "no" clears both loop flags, so running Vibrar and aumentarVolumen threads exit at their
        // next check.
        switch (estado){
            case "si":
                subirvolumen = true;
                guardarPreferencias();
                startid = 1;
                break;
            case "no":
                subirvolumen = false;
                vibrar = false;
                startid = 0;
                break;
            default:
                startid = 0;
                break;
        }

        // Cases on (isRunning, startid): a first "si" builds the player; "no" while idle and "si"
        // while ringing change nothing else; "no" while ringing stops it. Two "si" starts in a row
        // therefore create one player.
        if (!this.isRunning && startid == 1){
            // Every value of sonidoAlarma, unknown ones included, loads R.raw.alarma1.
            switch (sonidoAlarma){
                case 0:
                    mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
                    break;
                case 1:
                    mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
                    break;
                case 2:
                    mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
                    break;
                default:
                    mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
                    break;
            }
            // Once playback starts, aumentarVolumen overwrites this level step by step, starting
            // from vol + 1.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vvolumen, 0);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mMediaPlayer.setLooping(true);
            isRunning = true;
            this.startId = 0;

            // Only when a link is already up: lamp and sound start here and Alarma opens. A stored
            // "Stop" in Estado/ultimo makes Alarma open with finalizar = true, and the value is
            // then cleared, so it applies once.
            if (!lanzarnotificacion){
                SharedPreferences ultimoestado = getSharedPreferences("Estado", MODE_PRIVATE);
                EncenderLampara();
                Intent apagar = new Intent(getApplicationContext(), Alarma.class);
                if("Stop".equals(ultimoestado.getString("ultimo", null))){
                    apagar.putExtra("finalizar", true);
                    SharedPreferences.Editor editor = ultimoestado.edit();
                    editor.putString("ultimo", null);
                    editor.putBoolean("sonandoalarma", isRunning);
                    editor.commit();
                }else{
                    apagar.putExtra("finalizar", false);
                }

                // NEW_TASK is required to start an activity from a Service; CLEAR_TOP reuses an
                // existing Alarma and drops the activities above it.
                apagar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                apagar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(apagar);
            }

        }else if (!this.isRunning && startid == 0){
            this.isRunning = false;
            this.startId = 0;
        }else if (this.isRunning && startid == 1){
            this.isRunning = true;
            this.startId = 0;
        }else {
            //stop ringtone
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            this.isRunning = false;
            this.startId = 0;
        }


        // Runs after the player is prepared because ConnectBT.onPostExecute starts playback
        // whether or not the link succeeds.
        if(estado.equals("si")){
            Conectar();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("JSLog", "on destroy called");

        super.onDestroy();
        this.isRunning = false;
    }

    /**
     * Uses the "Preferencias" file, not the "Alarma" file that Alarma.desactivarAlarma sets to
     * false.
     */
    public void guardarPreferencias() {
        System.out.println("Se guardo que alarma = true");
        SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putBoolean("alarma", true);
        editor.commit();
    }

    public void recuperaLamp() {
        SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
        direccionLampara = preferencias.getString("lampActual","");
    }

    /**
     * Reads "valoresAlarma" keys "1" sound, "3" colour, "4" volume, "5" brightness and "6"
     * vibration. Brightness is stored offset by 10, so 50 becomes 60. The volume default needs
     * audioManager, which is set at the top of onStartCommand.
     */
    public void RecuperarConfig(){
        SharedPreferences preferences = getSharedPreferences("valoresAlarma",MODE_PRIVATE);
        sonidoAlarma = preferences.getInt("1", 0);
        vbrillo = (preferences.getInt("5", 0)+10);
        System.out.println("Brillo = "+vbrillo);
        vvolumen = preferences.getInt("4", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        colorLampara = preferences.getString("3","255,255,255");
        System.out.println("Color = "+ colorLampara);
        vibrar =  preferences.getBoolean("6", false);
        System.out.println("Vibrar = "+ vibrar);
    }

    /**
     * Each call starts a thread that pulses 300 ms about once a second until vibrar is cleared,
     * for example by a "no" start.
     */
    public void Vibrar(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (vibrar){
                    vibrator.vibrate(300);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Raises the music stream one step per second while playing: vol 0 and vvolumen 3 give 1, 2,
     * 3, then the failed test clears subirvolumen and the thread ends. vol is not reset, so a
     * later call resumes from it.
     */
    public void aumentarVolumen(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (subirvolumen){
                    if (mMediaPlayer.isPlaying() && vol < vvolumen){
                        vol++;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,vol, 0);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        subirvolumen = false;
                    }
                }
            }
        }).start();

    }

    /**
     * Without an adapter no task runs. A disabled adapter goes through ActivandoBT, which chains
     * to ConnectBT, and an enabled one without a link goes straight to ConnectBT. An existing link
     * only sets the flags, because onStartCommand calls EncenderLampara itself on that path.
     */
    public void Conectar() {
        myBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (myBluetooth != null) {

            if (!myBluetooth.isEnabled()) {
                new ActivandoBT().execute();
            } else {
                if(!Conexion.isConnected()){
                    new ConnectBT().execute();
                }else{
                    // ya conectado
                    bt_conectado= true;
                    lanzarnotificacion= false;
                }
            }
        }
    }

    /**
     * Commands are newline-terminated text: brightness 60 goes out as "b60\n", the default colour
     * as "c255,255,255\n", then "Alarm\n". mMediaPlayer must already exist.
     */
    public void EncenderLampara() {
        Conexion.write("b"+String.valueOf(vbrillo)+"\n");
        Conexion.write("c"+colorLampara+"\n");
        Conexion.write("Alarm\n");
        mMediaPlayer.start();
        System.out.println("Volumen = "+vvolumen);
        aumentarVolumen();
        Vibrar();
    }

    class ActivandoBT extends AsyncTask<Void, Void, Void>
    {

        boolean btactivo = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            myBluetooth.enable();
            // Polls until the adapter reports enabled, spinning the worker thread; btactivo is
            // then set true.
            while (!myBluetooth.isEnabled())
                btactivo = false;
            if(myBluetooth.isEnabled())
                btactivo = true;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(btactivo)
                new ConnectBT().execute();
        }

    }


    class ConnectBT extends AsyncTask<Void, Void, Void> {
        private boolean conexion_exitosa = true;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so direccionLampara is loaded before
            // the socket opens.
            recuperaLamp();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
        protected Void doInBackground(Void... devices)
        {
            try {

                if (btSocket == null || !bt_conectado) {
                    myBluetooth = BluetoothAdapter.getDefaultAdapter();// obtener adaptador
                    BluetoothDevice dispositivo = myBluetooth.getRemoteDevice(direccionLampara); // conectar con dispositivo
                    // The insecure variant, available from API 10 as annotated, connects without
                    // requiring an authenticated link key.
                    btSocket = dispositivo.createInsecureRfcommSocketToServiceRecord(myUUID);
                    // An ongoing discovery scan slows connection attempts, so it is cancelled
                    // first.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    btSocket.connect();
                    inputStream = btSocket.getInputStream();
                    outputStream = btSocket.getOutputStream();
                }
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException: no lamp address stored yet ("")
                conexion_exitosa = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            super.onPostExecute(result);
            // On success the streams are handed to Conexion so other screens write through it;
            // on failure the alarm still sounds and vibrates without the lamp.
            if (conexion_exitosa) {
                // conexion_exitosa starts true, so a run that skipped the socket step because a
                // link existed also lands here.
                bt_conectado = true;
                Conexion.setBluetooth(myBluetooth);
                Conexion.setOutputStream(outputStream);
                Conexion.setConnect(true);
                EncenderLampara();
            }else{
                mMediaPlayer.start();
                System.out.println("Volumen = "+vvolumen);
                aumentarVolumen();
                Vibrar();
            }
        }
    }

}
