/*
 * Runs the alarm screen. On creation it goes full screen, reads the stored alarm settings, starts
 * a looping sound, and sends brightness, colour and an alarm command through Conexion. It then
 * starts two background threads, one vibrating and one raising the music volume step by step. Both
 * threads loop on the vibrar and subirvolumen flags, which onDestroy clears before stopping and
 * releasing the player.
 */
package com.selronix.ilumialamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.selronix.ilumialamp.Bluetooth.Conexion;

/**
 * Full-screen alarm screen. It plays a looping sound, sends the stored brightness and colour
 * through Conexion, and can vibrate.
 */
public class SuenaAlarma extends AppCompatActivity {
    private MediaPlayer mMediaPlayer;
    private AudioManager audioManager;
    private int volumen,brillo;
    private Vibrator vibrator;
    private boolean vibrar, subirvolumen;
    /**
     * Volume step reached by the ramp thread, starting at 0.
     */
    private int vol = 0;
    private String color;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Ponemos a la activity en modo pantalla completa
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request and fullscreen flags come before setContentView, because Android
        // rejects window features requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suena_alarma);
        // audioManager must exist before ActivarAlarma, since RecuperarConfig reads the default
        // volume from it and the ramp thread sets volume through it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        System.out.println("Ya pasó por el onCreate");
        // Suena la alarma
        ActivarAlarma();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Al cerrarse la pantalla se detienen la vibración, la subida de volumen y el sonido
        vibrar = false;
        subirvolumen = false;
        // Clearing the two flags lets both worker threads leave their loops; the player is then
        // stopped and released.
        mMediaPlayer.stop();
        mMediaPlayer.release();
    }

    public void ActivarAlarma(){
        RecuperarConfig();
        // The stream jumps to the stored level first, but the ramp thread started below sets it
        // back to 1 on its first pass and climbs from there.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumen, AudioManager.FLAG_VIBRATE);
        subirvolumen = true;
        System.out.println("Activando la alarma");

        // The intent must carry a "sonido" string extra; every branch, including unknown values,
        // loads the same alarma1 resource.
        String sonidoAlarma = getIntent().getExtras().getString("sonido");
        if(sonidoAlarma.equals("0")) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
        }
        else if (sonidoAlarma.equals("1")) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
        }
        else if (sonidoAlarma.equals("2")){
            mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
        }
        else{
            mMediaPlayer = MediaPlayer.create(this, R.raw.alarma1);
        }

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();

        // Written in the order brightness, colour string, alarm command; with the defaults this
        // gives "b50", "c255,255,255" and "Alarm", each ending in a newline.
        Conexion.write("b"+String.valueOf(brillo)+"\n");
        Conexion.write("c"+color+"\n");
        Conexion.write("Alarm\n");
        Vibrar();
        aumentarVolumen();

    }

    public void RecuperarConfig(){
        SharedPreferences preferences= getSharedPreferences("valoresAlarma",
                Context.MODE_PRIVATE);
        // Keys "5", "4", "3" and "6" hold brightness, volume, colour and vibrate; missing keys
        // fall back to 50, the stream maximum, "255,255,255" and false.
        brillo = preferences.getInt("5",50);
        System.out.println("Brillo = "+brillo);
        volumen = preferences.getInt("4",audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        color = preferences.getString("3","255,255,255");
        System.out.println("Color = "+color);
        vibrar = preferences.getBoolean("6",false);
        System.out.println("Vibrar = "+vibrar);
    }

    public void Vibrar() {
        Thread thread = new Thread(new Runnable() {
                @Override
                public void run() { while(vibrar) {
                     // Gives a 300 ms pulse about once per second while vibrar stays true; if
                     // vibrar is false at start, the thread ends at once.
                     vibrator.vibrate(300);
                     try {Thread.sleep(1000); } catch (InterruptedException e) {e.printStackTrace(); }
                }
                }
        });
        thread.start();
    }

    public void aumentarVolumen(){
        Thread vol = new Thread(new Runnable() {
            @Override
            public void run() {
                while (subirvolumen) {
                    // Raises vol by one step per second up to volumen, so a volumen of 7 takes
                    // seven steps and about seven seconds; once the target is reached or the
                    // player stops, the flag is cleared and the loop ends.
                    if (mMediaPlayer.isPlaying() && SuenaAlarma.this.vol < volumen) {
                        SuenaAlarma.this.vol++;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                SuenaAlarma.this.vol, 0);
                        try {
                            System.out.println("Volumen = " + SuenaAlarma.this.vol);
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        subirvolumen = false;
                    }
                }
            }
        });
        vol.start();
    }

}
