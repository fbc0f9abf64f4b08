/*
 * Stores and reads three text files in the app's private internal storage: a list of named
 * colours, a three-line configuration and a lamp entry. exist reports whether all three are
 * present, restablecer writes their default contents through setData, and getData returns a file's
 * lines. Failures are logged and reported as false or null rather than thrown.
 */
package com.selronix.ilumialamp.Data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class File {
    private String colores= "colores.txt";
    private String configuraciones= "config.txt";
    private String lampara= "lamp.txt";
    private Context context;

    public File(Context context){
        this.context = context;
    }
    /**
     * Returns true only when all three files exist; any exception is logged and leaves the result
     * false.
     */
    public boolean exist(){
        boolean exist = false;
        try {
            java.io.File colors = context.getFileStreamPath(colores);
            java.io.File configuracion = context.getFileStreamPath(configuraciones);
            java.io.File lamp = context.getFileStreamPath(lampara);
            if(colors.exists() && configuracion.exists() && lamp.exists()){
                exist = true;
            }

        }catch(Exception e){
            Log.e("Ficheros", "Error al escribir fichero a memoria interna");
        }
        return exist;
    }
    /**
     * Writes the factory contents of the three files: five colors, "no/si/no" in config.txt and
     * "no" (no saved lamp) in lamp.txt.
     */
    public void restablecer(){
        setData("Azul#0000ff\nBlanco#ffffff\nRojo#ff0000\nRosa#ff00aa\nVerde#00ff00\n",colores);
        setData("no\nsi\nno\n",configuraciones);
        setData("no\n",lampara);
    }
    /**
     * Replaces the named file's whole contents with data, since MODE_PRIVATE truncates the file.
     * It returns true only if the write and close both finished.
     */
    public boolean setData(String data, String name_file){
        boolean set=false;
        // The file stream itself is closed even when writing fails
        try (FileOutputStream salida = context.openFileOutput(name_file, Context.MODE_PRIVATE)) {
            OutputStreamWriter fout = new OutputStreamWriter(salida);
            fout.write(data);
            fout.close();
            set=true;
        }
        catch (Exception e)
        {
            Log.d("Error"," Error al escribir en archivo");

        }
        return set;
    }
    /**
     * Returns each line without its line terminator, an empty list for an empty file, and null if
     * the file cannot be opened or read.
     */
    public ArrayList<String> getData(String name_file){
        ArrayList<String> config;
        String texto;
        try (BufferedReader fin =
                    new BufferedReader(
                            new InputStreamReader(
                                    context.openFileInput(name_file)))) {
            config = new ArrayList<String>();
            do {
                texto = fin.readLine();
                if(texto == null){
                    break;
                }
                config.add(texto);
            }while (true);
            return config;
        }catch (Exception e){
            Log.d("Error"," Error al leer en archivo");
        }
        return null;
    }

}
