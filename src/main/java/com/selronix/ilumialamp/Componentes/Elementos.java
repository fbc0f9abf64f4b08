/*
 * Loads the positions and sizes of screen components and of the logo from SharedPreferences, and
 * prepares bitmaps scaled to those sizes. Component records sit in the "ComponentesV" or
 * "ComponentesH" files, picked by orientation 0 or any other value, under the keys "0", "1" and so
 * on. Each record is a string of comma-separated integers. getSize counts the records,
 * ObtenerValores splits one record, and RecuperarValores and getValues build a table of rows by
 * six columns. The icon getters return bitmaps cached by RecuperarValores and getValuesLogo, so
 * they are null until those have run. Every method overwrites the shared static preferencias, and
 * the loaders replace valores.
 */
package com.selronix.ilumialamp.Componentes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.selronix.ilumialamp.R;
import com.selronix.ilumialamp.RedimensionarImg;

public class Elementos {
    private static Bitmap iconSensor[]=new Bitmap[3];
    private static Bitmap iconBrillo;
    private static Bitmap logo;
    private static SharedPreferences preferencias;
    /**
     * The table is replaced on each load, so a caller holding an earlier result still sees the old
     * array.
     */
    private static int[][] valores=new int[9][6];//la primera dimension es para saber de que componente es y lo demás
                                                 //es parte de la forma del componente (x,y,ancho,alto,borde.redondez)
    public static boolean exist(Context context,String llave){
        preferencias = context.getSharedPreferences(llave, Context.MODE_PRIVATE);
        // Only key "0" is checked; a file whose records start at any other key counts as missing.
        return preferencias.getString(String.valueOf(0), null) != null;//en la posicion 0 siempre habrá un dato
    }

    public static int[][] RecuperarValores(Context context,int orientacion){
        String llave;
        if(orientacion==0)
            llave="ComponentesV";
        else
            llave="ComponentesH";
         // The row count is the number of consecutive keys from "0"; keys 0 to 8 are then read,
         // and a key with no value leaves its row as zeros.
         valores=new int[getSize(context,llave)][6];//arreglo para guardar los valores del archivo
        preferencias = context.getSharedPreferences(llave, Context.MODE_PRIVATE);
        for(int x=0;x<=8;x++){
            String datos = preferencias.getString(String.valueOf(x), null);
            if (datos!=null) {//Datos tendrá "x,y,ancho,alto,borde,redondez" del componente i
                int []aux=ObtenerValores(datos);//quitando las comas y metiéndolas en un arreglo
                for(int y=0;y<aux.length;y++){
                    valores[x][y]=aux[y];
                }
            }
        }

        //Preparando los iconos que ocuparemos para la alarma
        iconSensor[0] = RedimensionarImg.Redimensiona(context, R.drawable.sensorhab, valores[3][0], valores[3][1]);
        // Column 0 and column 1 of row 3, the sensor button, and of row 4, the brightness icon,
        // give the bitmap width and height; iconSensor keeps one bitmap per sensor state, indexes
        // 0, 1 and 2.
        iconSensor[1] = RedimensionarImg.Redimensiona(context, R.drawable.sensordesh, valores[3][0], valores[3][1]);
        iconSensor[2] = RedimensionarImg.Redimensiona(context, R.drawable.sensordeshab, valores[3][0], valores[3][1]);
        iconBrillo=RedimensionarImg.Redimensiona(context,R.drawable.icon_brillo,valores[4][0],valores[4][1]);
        return valores;
    }

    public static boolean existLogo(Context context,int orientacion){
        String llave;
        if(orientacion==0)
            llave="LogoV";
        else
            llave="LogoH";
        preferencias = context.getSharedPreferences(llave, Context.MODE_PRIVATE);
        // -1 is the default that marks a missing entry, so a stored width of -1 would also read as
        // absent.
        int dato=preferencias.getInt(String.valueOf(0), -1);
        return dato != -1;//en la posicion 0 siempre habrá un dato
    }

    public static int[] getValuesLogo(Context context,int orientacion){
        int[] tamlogo=new int[2];
        String llave;
        if(orientacion==0)
            llave="LogoV";
        else
            llave="LogoH";
        preferencias = context.getSharedPreferences(llave, Context.MODE_PRIVATE);

        for(int x=0;x<=1;x++){
            // Key "0" is the width and key "1" the height; a missing key gives 0.
            tamlogo[x] = preferencias.getInt(String.valueOf(x), 0);
        }

        logo=RedimensionarImg.Redimensiona(context,R.drawable.baum,tamlogo[0],tamlogo[1]);

        return tamlogo;
    }

    public static Bitmap getIconLogo(){
        return logo;
    }

    public static Bitmap getIconSensor(int estado){
        Bitmap img=null;
        try{
            // An index outside 0 to 2 throws, which is caught and logged, so the method returns
            // null.
            img=iconSensor[estado];

        }catch (Exception e){
            System.out.println("No se encontro el estado del sensor");
        }
        return img;
    }

    public static Bitmap getIconBrillo(){
        return iconBrillo;
    }

    public static int[][] getValues(Context context,String llave){
        preferencias = context.getSharedPreferences(llave, Context.MODE_PRIVATE);
        int []aux;//arreglo para guardar los valores del archivo
        int numderegistros=getSize(context,llave);
        valores=new int[numderegistros][6];
            for(int x=0;x<numderegistros;x++){
                String datos = preferencias.getString(String.valueOf(x), null);
                if (datos!=null) {//Datos tendrá "x,y,ancho,alto,borde,redondez" del componente i
                    aux=ObtenerValores(datos);//quitando las comas y metiéndolas en un arreglo
                    for(int y=0;y<aux.length;y++){
                        valores[x][y]=aux[y];
                    }
                }
            }

        return valores;
    }

    /**
     * A number is stored only when a comma follows it and newlines are skipped, so
     * "10,20,30,40,5,8," gives [10,20,30,40,5,8], while "1,2,3" drops the last value and gives
     * [1,2,0,0,0,0]; empty or non-numeric text between commas throws NumberFormatException.
     */
    public static int[] ObtenerValores(String datos){
        char []arreglo=datos.toCharArray();
        int []valores=new int[6];
        int p=0;
        String valor="";
            for(int x=0;x<arreglo.length;x++){
                if(arreglo[x]!=',' && arreglo[x] !='\n')
                    valor=valor+String.valueOf(arreglo[x]);
                if(arreglo[x]==','){
                    valores[p]=Integer.parseInt(valor);
                    valor="";
                    p++;
                }
            }
        return valores;
    }

    public static int getSize(Context context,String llave){
        preferencias = context.getSharedPreferences(llave, Context.MODE_PRIVATE);
        int tam=0;
        int x=0;
        while(true){
            // Counting stops at the first missing key, so with keys 0, 1, 2 and 4 stored the size
            // is 3 and key 4 is never read by getValues.
            if (preferencias.getString(String.valueOf(x),null)!=null) {//si el primer elemento viene vacio significa que el archivo está vacio
                x++;
                tam++;
            }
            else
                break;
        }
        return tam;
    }

    public static int[] getSizeScreen(Context context,String llave){
        int[] medidas=new int[2];
        preferencias = context.getSharedPreferences(llave, Context.MODE_PRIVATE);
        // Both keys must exist; otherwise the result stays {0,0}. Index 0 holds the width and
        // index 1 the height.
        if(preferencias.getInt("alto",-1)!=-1 && preferencias.getInt("ancho",-1)!=-1){
            medidas[0]=preferencias.getInt("ancho",-1);
            medidas[1]=preferencias.getInt("alto",-1);
            System.out.println("Ancho de pantalla guardado = "+medidas[0]+", alto = "+medidas[1]);
        }

        return medidas;

    }
}
