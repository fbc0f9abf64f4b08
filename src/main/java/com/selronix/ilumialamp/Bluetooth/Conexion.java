/*
 * Holds the app's one Bluetooth link as static state shared by every caller: the adapter, the
 * output stream, a connected flag, the device address and a Context used for toasts, dialogs and
 * reading the config file. write sends a string only while the flag is set; on an IOException it
 * shows a toast and schedules cerrar, which shuts the app down. cerrar reads config.txt, and when
 * its second entry is "si" and a link is open, it runs DesactiBt to turn Bluetooth off before
 * exiting. Otherwise it closes the stream and exits at once. context, outputStream and myBT must
 * be set before these paths run.
 */
package com.selronix.ilumialamp.Bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.ilumialamp.Data.File;
import com.selronix.ilumialamp.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class Conexion {
    public static Context context;
    public static boolean conectado;
    public static BluetoothAdapter myBT;
    public static OutputStream outputStream;
    public static String direccionBT;
    private static Dialog personalizado;
    private static File file;

    /**
     * Returns true even when not connected, because then nothing is written and no exception can
     * occur; getBytes uses the platform default charset.
     */
    public static boolean write(String palabra) {
        boolean exito = true;
        byte[] msgBuffer = palabra.getBytes();
        try {
            if (conectado) {
                outputStream.write(msgBuffer);
            }
        } catch (IOException e) {
            Toast.makeText(context, "Ocurrió un error en la conexión", Toast.LENGTH_LONG).show();
            // A Handler built with no arguments binds to the calling thread's Looper, so write
            // must be called from a thread that has one, such as the UI thread.
            Handler espera = new Handler();
            espera.postDelayed(new Runnable() {
                  public void run() {
                      cerrar();
                      }
                  }, 2000);
            // write returns false right away; cerrar runs 2000 ms later.
            exito = false;
        }
        return exito;
    }

    public static void setOutputStream(OutputStream out) {
        outputStream = out;
    }

    public static void setBluetooth(BluetoothAdapter bt) {
        myBT = bt;
    }

    public static BluetoothAdapter getBluetooth() {
        return myBT;
    }

    public static void setConnect(boolean connect) {
        conectado = connect;
    }

    public static boolean isConnected() {
        return conectado;
    }

    /**
     * Leaves the conectado flag unchanged, so callers follow it with setConnect(false).
     */
    public static boolean closeConnection() {
        boolean exito = true;
        try {
            outputStream.close();
        } catch (IOException e) {
            exito = false;
            e.printStackTrace();
        }
        return exito;
    }

    public static void setDireccionBT(String direccion) {
        direccionBT = direccion;
    }

    public static String getDireccionBT() {
        return direccionBT;
    }

    public static void cerrar() {
        file=new File(context);
        ArrayList<String> datos_archivos = file.getData("config.txt");
        // Index 1 is the config file's second entry, so the list must hold at least two items.
        if (datos_archivos.get(1).equals("si")) {
            if (isConnected()) {
                new DesactiBt().execute();
            } else {
                if (isConnected()) {
                    closeConnection();
                    setConnect(false);
                }
                System.exit(0);
            }
        } else {
            if (isConnected()) {
                closeConnection();
                setConnect(false);
            }
            System.exit(0);
        }
    }
    /**
     * Turns the adapter off on a background thread, blocking the UI with a dialog until the
     * adapter reports it is off, then closes the stream and exits.
     */
    static class DesactiBt extends AsyncTask<Void,Void,Void> {

        boolean btactivo=true;

        @Override
        protected void onPreExecute(){

            personalizado = new Dialog(Conexion.context,R.style.Tema_Dialogo);
            personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
            personalizado.setCancelable(false);
            personalizado.setContentView(R.layout.dialogo_conectando);
            TextView titulo = personalizado.findViewById(R.id.titulo);
            titulo.setText("Finalizando aplicación...          ");
            personalizado.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // disable() only starts the shutdown, so the loop polls isEnabled until the adapter
            // reports it is off; btactivo is cleared only after that.
            Conexion.myBT.disable();
            while(Conexion.myBT.isEnabled()){
                btactivo = true;
            }
            btactivo=false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, so the stream is closed only
            // once the adapter is off.
            closeConnection();
            setConnect(false);
            personalizado.dismiss();
            if (!btactivo) {
                System.exit(0);
            }
        }
    }
}
