/*
 * Runs a settings screen whose list has four entries: the saved lamp, the color list, Bluetooth
 * auto on/off and factory reset. Each entry opens a chain of dialogs. The string dialogo records
 * which step of that chain is open, and mostrando records whether any step is open. On rotation,
 * onSaveInstanceState closes the open dialogs and writes dialogo and any unsaved values to the
 * "Opciones" preferences; ColocarElementos then calls Actualizar to reopen the same chain. Colors
 * are lines of colores.txt kept in two parallel arrays, and the list's sizes are computed once per
 * orientation by CrearVista and cached in preferences.
 */
package com.selronix.ilumialamp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.ilumialamp.Bluetooth.Conexion;
import com.selronix.ilumialamp.Componentes.Componente;
import com.selronix.ilumialamp.Componentes.Elementos;
import com.selronix.ilumialamp.Data.File;
import com.selronix.ilumialamp.SpinnerPersonalizado.AdaptadorListadeColores;
import com.selronix.ilumialamp.SpinnerPersonalizado.ColorInfo;
import com.selronix.ilumialamp.SpinnerPersonalizado.ListadeColores;
import com.selronix.ilumialamp.SpinnerPersonalizado.ListviewPersonalizado;

import java.util.ArrayList;
import java.util.List;

public class Configuraciones extends AppCompatActivity {
    /**
     * Preferences key for the cached layout of this screen, "ConfiguracionesV" for ROTATION_0 and
     * "ConfiguracionesH" otherwise.
     */
    private String llave;
    /**
     * Screen size read from the other screen's stored values, of which index 1 is used as the
     * height; while it stays {0,0}, CrearVista measures padre instead.
     */
    private int[] screenSize = new int[2];
    /**
     * Layout values loaded from Elementos for the current orientation; only valores[0][0] is read,
     * as the size handed to ListviewPersonalizado.
     */
    private int[][] valores;
    /**
     * hexaColores and nombresColores are parallel: index i of each is the same line of
     * colores.txt; EditarColor changes hexaColores in memory before anything is saved.
     */
    private String[] hexaColores;
    private String[] nombresColores;
    private ArrayList<String>[] listColors;//0 son los nombres y 1 los hexadecimales
    /**
     * iconos and opcionesTitulos are parallel, and their order 0..3 is the order the click switch
     * in ColocarElementos and the first character of dialogo rely on.
     */
    private int[] iconos = {R.drawable.icono_lamparaguardada, R.drawable.icono_colores, R.drawable.icono_bluetooth, R.drawable.icono_restablecer};
    private String[] opcionesTitulos = {"Lampara guardada", "Colores", "Bluetooth", "Restablecer valores de fábrica"};
    private ListView opciones;
    private LinearLayout padre;
    private Context context;
    private int rotacion;
    private Toast toast;
    private File file;
    private String direccionLamp;
    /**
     * Index of the color currently in use, taken from the intent extra "color"; actualizarLista
     * keeps it pointing at the same color when colors are deleted.
     */
    private int colorActual=0;
    private Dialog personalizado,confirmar,editarcolor,guardaNombre,dialogoopciones;
    private EditText name;
    /**
     * First character is the list entry that opened the chain; each later character is one step
     * deeper, e.g. "1" color list, "13" options for color 3, "130" editing it, "1301" naming it,
     * "131" deleting it, "01" confirming the lamp removal, "210" Bluetooth with only activate
     * checked.
     */
    private String dialogo="0";
    /**
     * mostrando is true while some dialog of a chain is open, and only then does
     * onSaveInstanceState save the chain; huborotacion is set on restore and cleared at the end of
     * ColocarElementos, so Actualizar runs once per restore.
     */
    private boolean mostrando=false,huborotacion=false;
    /**
     * Index of the color the options, edit, delete and name dialogs act on; Actualizar sets it
     * from the second character of dialogo.
     */
    private int posicion=0;
    private SeekBar Red,Gre,Blu;
    /**
     * Checkbox states as they stand in the Bluetooth dialog; on accept they are compared with the
     * first two lines of config.txt.
     */
    private boolean selectActivar,selectDesactivar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    /**
     * Bluetooth flags read either from config.txt on a click or from dialogo characters 1 and 2 in
     * Actualizar, then passed to abrircuadroConfiBT.
     */
    boolean ac=false,des=false;
    @Override
    protected void onResume(){
        super.onResume();
        // The layout and every view reference are rebuilt on each resume, so the fields below are
        // set again whenever the screen returns.
        setContentView(R.layout.activity_configuraciones);
        context=this;
        padre=findViewById(R.id.padre);
        opciones=findViewById(R.id.opciones);
        file=new File(context);
        // The first line of lamp.txt is the saved lamp address; the value "no" makes the click on
        // entry 0 show a message instead of the dialog.
        direccionLamp=file.getData("lamp.txt").get(0);
        ObtenerColores();
        Display display = getWindowManager().getDefaultDisplay();
        String keyaux = null;
        // Only ROTATION_0 counts as vertical; 90, 180 and 270 all use the horizontal keys.
        if (display.getRotation() == Surface.ROTATION_0) {
            rotacion=0;
            llave="ConfiguracionesV";
            keyaux="ComponentesV";
        }else{
            rotacion=1;
            llave="ConfiguracionesH";
            keyaux="ComponentesH";
        }
        file = new File(this);
        // When sizes for this orientation are already cached, the list is placed at once and
        // CrearVista is skipped.
        if (Elementos.exist(context, llave)) {
            valores = Elementos.getValues(context, llave);
            ColocarElementos();
        }else {
            try{
                // Sizes stored under the Componentes key let CrearVista work from that stored
                // height.
                if(Elementos.exist(context,keyaux)){
                    screenSize=Elementos.getSizeScreen(context,keyaux);
                    new CrearVista().execute();
                }else{
                    // Without stored sizes, CrearVista falls back to padre.getHeight(), which is 0
                    // until a layout pass has run, so the task is started 250 ms later.
                    Handler esperar=new Handler();
                    esperar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new CrearVista().execute();
                        }
                    },250);
                }
            } catch (Exception e) {
                System.out.println("No se pudieron recuperar las medidas de la pantalla almacenadas");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle salvar){
        // The saved state goes to the "Opciones" preferences, not the Bundle, and Actualizar reads
        // it back after the activity is recreated.
        super.onSaveInstanceState(salvar);
            System.out.println("Guardando2..." + dialogo+"mostrando = "+mostrando);
            SharedPreferences preferencias = getSharedPreferences("Opciones", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            // Open dialogs are dismissed here so they don't outlive the activity's window; dialogo
            // and mostrando are written as they stand before any dismiss listener runs.
            if(mostrando) {
                switch (dialogo.charAt(0)) {
                    // Lamp chain: "0" is the lamp dialog alone, "01" also has the removal
                    // confirmation open.
                    case '0':
                        if(cerrarDialogo(personalizado)) {
                            if (dialogo.length() > 1) {
                                cerrarDialogo(confirmar);
                            }
                            editor.putString("dialogo", dialogo);
                            editor.putBoolean("mostrando", mostrando);
                            editor.commit();
                        }
                        break;
                    // Color chain: more than two characters means the edit, name or delete step
                    // ("130", "1301", "131"); otherwise the list or the options dialog is open.
                    case '1':
                        if(dialogo.length() > 2){
                            cerrarDialogo(confirmar);
                            cerrarDialogo(editarcolor);
                            cerrarDialogo(guardaNombre);
                        }else{
                            cerrarDialogo(personalizado);
                            cerrarDialogo(dialogoopciones);
                        }
                        editor.putString("dialogo", dialogo);
                        editor.putBoolean("mostrando", mostrando);
                        // The seekbars exist only after EditarColor has run; their progress lets
                        // EditarColor(true) bring back the unsaved color.
                        if(Red != null && Gre != null && Blu != null){
                            System.out.println("Guardando progresos de los seekbar");
                            editor.putInt("R", Red.getProgress());
                            editor.putInt("G", Gre.getProgress());
                            editor.putInt("B", Blu.getProgress());
                        }
                        // name exists only after guardarNombre has run; the typed text and the
                        // edited hex value are restored by guardarNombre(true).
                        if(name != null){
                            editor.putString("nombre",name.getText().toString());
                            editor.putString("hexa", hexaColores[posicion]);
                        }
                        editor.commit();
                        break;
                    // Bluetooth chain: dialogo already holds both checkbox states, e.g. "201", so
                    // nothing else needs saving.
                    case '2':
                        if(cerrarDialogo(personalizado)) {
                            editor.putString("dialogo",dialogo);
                            editor.putBoolean("mostrando",mostrando);
                            editor.commit();
                        }
                        break;
                    case '3':
                        if (cerrarDialogo(personalizado)) {
                            editor.putString("dialogo", dialogo);
                            editor.putBoolean("mostrando", mostrando);
                            editor.commit();
                        }
                        break;
                }
            }else {
                System.out.println("Mostrando = false");
                editor.putBoolean("mostrando", mostrando);
                editor.commit();
            }

    }
    @Override
    public void onRestoreInstanceState(Bundle salvar){
        super.onRestoreInstanceState(salvar);
        // Only marks the restore; the dialogs are reopened by ColocarElementos once the list is
        // placed.
        huborotacion=true;
    }
    /*
    Este método se usa para colocar los elementos en la actividad una vez que se obtienen sus posiciones y tamaño
     */
    public void ColocarElementos(){
        // valores[0][0] is the size computed by CrearVista for this orientation.
        ListviewPersonalizado lista=new ListviewPersonalizado(this,opcionesTitulos,iconos,valores[0][0]);
        opciones.setAdapter(lista);
        // After a restore, the chain saved in onSaveInstanceState is reopened only if a dialog was
        // showing at that moment.
        if(huborotacion){
            SharedPreferences preferencias = getSharedPreferences("Opciones", Context.MODE_PRIVATE);
            if(preferencias.getBoolean("mostrando",false)){
                Actualizar();
            }
        }
        opciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click starts a new chain, so dialogo is reset to the entry's index before the
                // dialog methods append to it.
                dialogo=String.valueOf(position);
                switch (position){
                    case 0:
                        if(!direccionLamp.equals("no")){
                            lamparaGuardada();
                        }else{
                            mostrarMensaje("No hay lampara guardada");
                        }
                        break;
                    case 1:
                        administrarColores();
                        break;
                    case 2:
                        ArrayList<String> confBT=file.getData("config.txt");
                        if(confBT.get(0).equals("si")){
                            ac=true;
                        }else{
                            ac=false;
                        }
                        if(confBT.get(1).equals("si")){
                            des=true;
                        }else{
                            des=false;
                        }
                       abrircuadroConfiBT(ac,des);
                        break;
                    case 3:
                        RestablecerAjustes();
                        break;
                }
            }
        });
        try {
            // Defaults to 0, the first color, when the extra is absent.
            colorActual = getIntent().getIntExtra("color",0);
        } catch (Exception e) {
            System.out.println("No se pudo recibir el color actual");
        }
        // Cleared so a later placement of the list doesn't reopen saved dialogs again.
        huborotacion=false;
    }
    /**
     * Rebuilds both arrays from colores.txt; callers use it to drop in-memory edits or pick up a
     * saved change.
     */
    public void ObtenerColores(){
        listColors=obtenerColores();
        nombresColores=new String[listColors[0].size()];
        hexaColores= new String[listColors[1].size()];
        for (int x = 0; x < listColors[0].size(); x++) {
            nombresColores[x] = listColors[0].get(x);
            hexaColores[x]=listColors[1].get(x);
        }

    }
    public void lamparaGuardada(){
        mostrando=true;
        String[] nombres= new String[1];
        int[] img={R.drawable.lamp};
        // Reads characters 12–13 and 15 onward of the address; with a 17-character address in the
        // XX:XX:XX:XX:XX:XX form that is the last two pairs without the colon between them. A
        // shorter address throws here.
        nombres[0]="Cocay Ilumináre "+direccionLamp.substring(12,14)+direccionLamp.substring(15,direccionLamp.length());
        personalizado=new Dialog(this, R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.setCancelable(true);
        personalizado.setContentView(R.layout.dialogo_lampara_guardada);
        ListView listaLamparas=personalizado.findViewById(R.id.listView);
        ListviewPersonalizado adapter=new ListviewPersonalizado(this,nombres,img);
        listaLamparas.setAdapter(adapter);
        listaLamparas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the one lamp row opens the removal confirmation, which turns dialogo "0"
                // into "01".
                eliminarLampara();
            }
        });
        Button aceptar= personalizado.findViewById(R.id.aceptar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
            }
        });
        personalizado.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the lamp dialog ends the chain, so there is nothing left to restore.
                dialogo=null;
                mostrando=false;
            }
        });
        personalizado.show();
    }
    public void abrircuadroConfiBT(boolean activarbt,boolean desactivarbt){
        mostrando=true;
        personalizado=new Dialog(this,R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.setCancelable(true);
        personalizado.setContentView(R.layout.dialogo_config_bt);
        TextView titulo=personalizado.findViewById(R.id.titulo);
        CheckBox activar=personalizado.findViewById(R.id.activarBT);
        CheckBox desactivar=personalizado.findViewById(R.id.desactivarBT);
        titulo.setText("Configuración Bluetooth");
        // Appends the two checkbox states to the "2" set by the click, e.g. activar on and
        // desactivar off gives "210".
        if(activarbt){
            dialogo=dialogo+"1";
            activar.setChecked(true);
            selectActivar=true;
        }else {
            selectActivar=false;
            dialogo=dialogo+"0";
        }
       if(desactivarbt){
           dialogo=dialogo+"1";
           desactivar.setChecked(true);
           selectDesactivar=true;
       }else {
           selectDesactivar=false;
           dialogo=dialogo+"0";
       }
        activar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rewrites only character 1 of dialogo and keeps characters 0 and 2, so "210"
                // becomes "200" when unchecked.
                String antes=String.valueOf(dialogo.charAt(0));
                String despues=String.valueOf(dialogo.charAt(2));
                if(isChecked){
                    dialogo=antes+"1"+despues;
                    selectActivar=isChecked;
                }else{
                    dialogo=antes+"0"+despues;
                    selectActivar=isChecked;
                }
            }
        });
        desactivar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rewrites only character 2 and keeps the first two, e.g. "210" becomes "211".
                String antes=String.valueOf(dialogo.charAt(0))+String.valueOf(dialogo.charAt(1));
                if(isChecked){
                    dialogo=antes+"1";
                    selectDesactivar=isChecked;
                }else{
                    dialogo=antes+"0";
                    selectDesactivar=isChecked;
                }
            }
        });
        Button aceptar= personalizado.findViewById(R.id.aceptar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrando=false;
                ArrayList<String> confBT=file.getData("config.txt");
                String temp=confBT.get(2)+"\n";
                // The file is written only when a checkbox differs from what config.txt holds.
                if (confBT.get(0).equals("si")!=selectActivar || confBT.get(1).equals("si") != selectDesactivar){
                    // The four branches map the two checkboxes onto "si"/"no" in line order, e.g.
                    // activar only gives "si\nno\n".
                    if(selectActivar && selectDesactivar){
                        file.setData("si\nsi\n"+temp,"config.txt");
                    }else if(selectActivar && !selectDesactivar){
                        file.setData("si\nno\n"+temp,"config.txt");
                    }else if(!selectActivar && selectDesactivar) {
                        file.setData("no\nsi\n"+temp,"config.txt");
                    }else{
                        file.setData("no\nno\n"+temp,"config.txt");
                    }
                }
                personalizado.dismiss();
            }
        });
        personalizado.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogo=null;
                mostrando=false;
            }
        });
        personalizado.show();
    }
    /*
    Este método convierte un valor decimal a uno hexadecimal
     */
    public static String convert(int n){
        String hexa;
        if(n>15){
            hexa = Integer.toHexString(n);
        }else if(n>9){
            hexa="0"+Integer.toHexString(n);
        }else{
            hexa ="0"+ String.valueOf(n);
        }
        return hexa;
    }
    /**
     * Expects "#rrggbb" with '#' at index 0; "#ff8000" gives {255, 128, 0}.
     */
    public int[] hextodec(String color){
        int[] colors = {Integer.parseInt(color.substring(1,3),16), Integer.parseInt(color.substring(3,5),16), Integer.parseInt(color.substring(5,color.length()),16)};
        return colors;
    }
    /**
     * Same parsing as hextodec, returned as the comma-separated text sent to the lamp, e.g.
     * "#ff8000" gives "255,128,0".
     */
    public String hextodec1(String color){
        String dec=String.valueOf(Integer.parseInt(color.substring(1,3),16))+","+String.valueOf(Integer.parseInt(color.substring(3,5),16))+","+String.valueOf(Integer.parseInt(color.substring(5,color.length()),16));
        return dec;
    }
    /**
     * Each line of colores.txt is a name immediately followed by its hex color, as in
     * "Azul#0000ff". The split is at the last '#', so every line must contain one and a name may
     * hold one too. Index 0 of the result holds the names, index 1 the hex values.
     */
    public ArrayList<String>[] obtenerColores(){
        ArrayList<String> lista=file.getData("colores.txt");
        ArrayList<String>[] datos= new ArrayList[2];
        ArrayList<String> listHexadecimales=new ArrayList<String>();
        ArrayList<String> listnomColores=new ArrayList<String>();
        for(int x=0; x<lista.size(); x++){
            int p=lista.get(x).lastIndexOf('#');
            listnomColores.add(lista.get(x).substring(0,p));
            listHexadecimales.add(lista.get(x).substring(p,lista.get(x).length()));
        }
        datos[0]=listnomColores;
        datos[1]=listHexadecimales;
        return datos;
    }
    public void actualizarLista(boolean eliminado,int pos){
        // The arrays of this screen are refreshed first, then the list shown by PruebaControl gets
        // a fresh adapter built from the same file.
        ObtenerColores();
        ArrayList<String> colores=file.getData("colores.txt");
        List<ColorInfo> items = new ArrayList<>(colores.size());
        int p;
        for(int x=0; x<colores.size(); x++){
            String temp=colores.get(x);
            p=temp.lastIndexOf('#');
            items.add(new ColorInfo(temp.substring(0,p),temp.substring(p,temp.length())));
        }
        PruebaControl.listaColores.setAdapter(new AdaptadorListadeColores(this, items));
        // If the deleted color was the one in use, the selection falls back to the first color;
        // deleting one before it moves it up one. The intent keeps it too for a recreated screen.
        if(colorActual == pos && eliminado){
            colorActual=0;
        }else if(colorActual > pos && eliminado){
            colorActual--;
        }
        getIntent().putExtra("color",colorActual);
        PruebaControl.listaColores.setSelection(colorActual);
        System.out.println("Se supone que ya actualizó la lista de control");
    }
    public void mostrarMensaje(String msg){
        // Cancelling the previous toast makes a new message replace it instead of queueing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is consumed here so the screen closes with the right-slide animation instead of the
        // default transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    public void eliminarLampara(){
        confirmar=new Dialog(this,R.style.Tema_Dialogo);
        confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmar.setCancelable(true);
        confirmar.setContentView(R.layout.dialogo_eliminar);

        ((TextView) confirmar.findViewById(R.id.titulo)).setText("Eliminar Lampara                ");
        TextView mensaje=confirmar.findViewById(R.id.mensaje);
        mensaje.setText("Se eliminará ésta lampara para realizar autoconexión.\n\nPodrás agregar otra lampara para autoconectar al iniciar la aplicación");
        Button eliminar= confirmar.findViewById(R.id.eliminar);
        eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogo=null;
                // Rewrites config.txt with its first two lines kept and a third line "no", so the
                // Bluetooth settings survive the removal.
                ArrayList<String> aux=file.getData("config.txt");
                String nuevo=aux.get(0)+"\n";
                nuevo=nuevo+aux.get(1)+"\n";
                if(file.setData(nuevo+"no\n","config.txt"))
                    mostrarMensaje("Se eliminó la lampara de manera exitosa");
                else
                    mostrarMensaje(":-( No se pudo eliminar");
                confirmar.dismiss();
                // Closing the lamp dialog too, since it lists the lamp that was just removed.
                cerrarDialogo(personalizado);
            }
        });
        Button cancelar=confirmar.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar.dismiss();
            }
        });
        confirmar.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the confirmation returns the chain to "0", the lamp dialog alone.
                dialogo="0";
            }
        });
        // Marks the confirmation step, making "01" for onSaveInstanceState and Actualizar.
        dialogo=dialogo+"1";
        confirmar.show();
    }
    public boolean cerrarDialogo(Dialog dialog){
        // Returns false only when dismiss throws; a null dialog or one not showing counts as
        // closed.
        boolean cerrado=true;
        if(dialog != null){
            if(dialog.isShowing())
                try {
                    dialog.dismiss();
                    System.out.println("Cerrado con exito");
                } catch (Exception e) {
                    System.out.println("No se pudo ocultar");
                    cerrado=false;
                }
        }else{
            System.out.println("No existe el dialogo");
        }
        return cerrado;
    }
    public void Actualizar(){
        SharedPreferences preferencias = getSharedPreferences("Opciones", Context.MODE_PRIVATE);
        // Replays the chain saved by onSaveInstanceState by calling the same dialog methods a
        // click would, in the same order.
        String s =preferencias.getString("dialogo",null);
        dialogo=s;
        System.out.println("Entró a actualizar");
        if(s != null && s.length() >0){
            char[] dialog=s.toCharArray();
            int tam=dialog.length;
            switch (dialog[0]){
                case '0':
                    // "01" reopens the lamp dialog with its removal confirmation on top.
                    if(tam > 1){
                        lamparaGuardada();
                        eliminarLampara();
                    }else{
                        lamparaGuardada();
                    }
                    break;
                case '1':
                    // Four or more characters, e.g. "1301", means the name step; the position is
                    // read from the single character after the '1'.
                    if(tam > 3){
                        posicion=Integer.parseInt(String.valueOf(dialog[1]));
                        dialogo=s;
                        guardarNombre(true);
                    }else if(tam > 2){
                        posicion=Integer.parseInt(String.valueOf(dialog[1]));
                        dialogo=s;
                        if(dialog[2]=='0'){
                            EditarColor(true);
                        }else{
                            EliminarColor();
                        }
                    }else if(tam > 1){
                        posicion=Integer.parseInt(String.valueOf(dialog[1]));
                        dialogo="1"+String.valueOf(dialog[1]);
                        administrarColores();
                        Mostraropcionescolor();
                    }else{
                        dialogo="1";
                        administrarColores();
                    }
                    break;
                case '2':
                    // Characters 1 and 2 are the checkbox states saved by abrircuadroConfiBT, e.g.
                    // "201" restores only desactivar as checked.
                    if(s.charAt(1) == '1'){
                       ac=true;
                    }else{
                       ac=false;
                    }
                    if(s.charAt(2) == '1'){
                        des=true;
                    }else{
                        des=false;
                    }
                    abrircuadroConfiBT(ac,des);
                    break;
                case '3':
                    RestablecerAjustes();
                    break;
            }
        }
    }
    public void administrarColores(){
        mostrando=true;
        personalizado=new Dialog(this, R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.setCancelable(true);
        personalizado.setContentView(R.layout.dialogo_listdecolores);
        ((TextView) personalizado.findViewById(R.id.titulo)).setText("Colores                              ");
        ListView listaDeColores=personalizado.findViewById(R.id.listView);
        // Built from the arrays as they are now, so ObtenerColores must have run after the last
        // change to colores.txt.
        ListadeColores adaptadorListadeColores=new ListadeColores(this,nombresColores,hexaColores);
        listaDeColores.setAdapter(adaptadorListadeColores);
        listaDeColores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                posicion=position;
                // Appends the tapped index, e.g. "1" becomes "13", before the options dialog
                // opens.
                dialogo=dialogo+String.valueOf(posicion);
                Mostraropcionescolor();
            }
        });
        Button aceptar= personalizado.findViewById(R.id.aceptar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
            }
        });
        personalizado.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               // A longer dialogo means a color was picked and a later dialog follows, so
               // mostrando stays set.
               if(dialogo.length()==1){
                   mostrando=false;
               }
                System.out.println("Mostrando = " + mostrando);
            }
        });
        personalizado.show();
    }
    public void Mostraropcionescolor(){
        System.out.println("Se mostro el dialogo opciones");
        mostrando=true;
        String[] opcs={"Editar color","Eliminar color"};
        dialogoopciones= new Dialog(context,R.style.Tema_Dialogo);
        dialogoopciones.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoopciones.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogoopciones.setCancelable(true);
        dialogoopciones.setContentView(R.layout.dialogo_opcionescolor);
        ((TextView)dialogoopciones.findViewById(R.id.titulo)).setText("¿Qué quieres hacer?");
        ListView opciones=dialogoopciones.findViewById(R.id.opciones);
        ArrayAdapter<String> adaptador=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,opcs);
        opciones.setAdapter(adaptador);
        opciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss listeners are delivered through a posted message, so both listeners see
                // dialogo after the digit is appended, e.g. "130", and keep mostrando set.
                personalizado.dismiss();
                dialogoopciones.dismiss();
                if(position == 0) {
                    dialogo=dialogo+"0";
                    EditarColor(false);
                }else {
                    // Deletion is offered only while more than one color remains.
                    if(nombresColores.length > 1){
                        dialogo=dialogo+"1";
                        EliminarColor();
                    }else{
                        // Back to "1", so both dismiss listeners see the list closed
                        dialogo=String.valueOf(dialogo.charAt(0));
                        personalizado.dismiss();
                        mostrarMensaje("¡No puedes quedarte sin colores!");
                    }
                }
            }
        });
        Button cancelar= dialogoopciones.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoopciones.dismiss();
            }
        });
        dialogoopciones.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("El tamaño de la cadena dialogo es; "+dialogo.length());
                // "13" means options were cancelled with the list still open: back to "1". "130"
                // or "131" means a further dialog follows. Anything else ends the chain.
                if (dialogo.length() == 2) {
                    char anterior = dialogo.charAt(0);
                    dialogo = String.valueOf(anterior);
                    mostrando=true;
                }else if(dialogo.length() == 3){
                    mostrando=true;
                }else {
                    dialogo = null;
                    mostrando=false;
                }
            }
        });
        dialogoopciones.show();
    }

    /**
     * With rotacion true, seekbar values saved in onSaveInstanceState are used instead of the
     * stored color. Changes go to hexaColores[posicion] in memory only; the file is written by
     * guardarNombre, and cancelling either dialog reloads the colors from the file.
     */
    public void EditarColor(boolean rotacion){
        mostrando=true;
        editarcolor=new Dialog(this, R.style.Tema_Dialogo);
        editarcolor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editarcolor.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        editarcolor.setCancelable(true);
        editarcolor.setContentView(R.layout.agregar_color);
        final String[] color={""};
        // One-element arrays let the anonymous listeners below update the three channels.
        final int[] valueR = {0},valueG={0},valueB={0};
        final View vistaColor=editarcolor.findViewById(R.id.color);
        Red=editarcolor.findViewById(R.id.barra_rojo);
        Gre=editarcolor.findViewById(R.id.barra_verde);
        Blu=editarcolor.findViewById(R.id.barra_azul);
        // A 255 maximum keeps every channel within the two hex digits produced by convert.
        Red.setMax(255);
        Gre.setMax(255);
        Blu.setMax(255);
        int[] rgb= hextodec(hexaColores[posicion]);
        valueR[0]=rgb[0];
        valueG[0]=rgb[1];
        valueB[0]=rgb[2];
        color[0]=hexaColores[posicion];
        // After a rotation the saved seekbar values win over the stored color, which restores an
        // unsaved edit.
        if(rotacion){
            SharedPreferences preferencias = getSharedPreferences("Opciones", Context.MODE_PRIVATE);
            valueR[0]=preferencias.getInt("R", 0);
            valueG[0]=preferencias.getInt("G", 0);
            valueB[0]=preferencias.getInt("B", 0);
            Red.setProgress(valueR[0]);
            Gre.setProgress(valueG[0]);
            Blu.setProgress(valueB[0]);
            hexaColores[posicion]="#"+convert(Red.getProgress())+convert(Gre.getProgress())+convert(Blu.getProgress());
            vistaColor.setBackgroundColor(Color.parseColor(hexaColores[posicion]));
        }else {
            // Progress is set before the listeners are attached, so this first placement doesn't
            // rewrite hexaColores.
            Red.setProgress(valueR[0]);
            Gre.setProgress(valueG[0]);
            Blu.setProgress(valueB[0]);
            vistaColor.setBackgroundColor(Color.parseColor(color[0]));
        }
        Red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                valueR[0]=progress;
                // Rebuilds the hex from all three channels, e.g. R 255, G 128, B 0 gives
                // "#ff8000", and shows it in the preview.
                hexaColores[posicion]="#"+convert(valueR[0])+convert(valueG[0])+convert(valueB[0]);
                vistaColor.setBackgroundColor(Color.parseColor(hexaColores[posicion]));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Gre.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueG[0]=progress;
                hexaColores[posicion]="#"+convert(valueR[0])+convert(valueG[0])+convert(valueB[0]);
                vistaColor.setBackgroundColor(Color.parseColor(hexaColores[posicion]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Blu.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueB[0]=progress;
                hexaColores[posicion]="#"+convert(valueR[0])+convert(valueG[0])+convert(valueB[0]);
                vistaColor.setBackgroundColor(Color.parseColor(hexaColores[posicion]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Button cancelar=editarcolor.findViewById(R.id.cancel);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editarcolor.dismiss();
            }
        });
        Button aceptar=editarcolor.findViewById(R.id.acep);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting moves on to the name step; guardarNombre appends to dialogo, so the
                // dismiss listener below finds four characters and keeps the edit.
                editarcolor.dismiss();
                guardarNombre(false);
            }
        });
        editarcolor.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("Tamaño del dialogo es igual a "+dialogo.length());
                // Fewer than four characters means the dialog was cancelled, e.g. "130": the chain
                // ends and the colors are reloaded from the file.
                if (dialogo.length() < 4) {
                    dialogo=null;
                    mostrando=false;
                    ObtenerColores();//se descartan los cambios sin guardar
                }
            }
        });
        editarcolor.show();
    }
    public void EliminarColor(){
        mostrando=true;
        System.out.println("Se mostro el dialogo eliminar");
        confirmar=new Dialog(context,R.style.Tema_Dialogo);
        confirmar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmar.setCancelable(true);
        confirmar.setContentView(R.layout.dialogo_eliminar);
        ((TextView) confirmar.findViewById(R.id.titulo)).setText("Eliminar color                ");
        TextView mensaje=confirmar.findViewById(R.id.mensaje);
        mensaje.setText("¿Quieres eliminar el color "+nombresColores[posicion]+"?\n");
        Button eliminar= confirmar.findViewById(R.id.eliminar);
        eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color list is closed because it still shows the color being deleted.
                if(personalizado != null){
                    personalizado.dismiss();
                }
                ArrayList<String> lista=file.getData("colores.txt");
                // Removes the line at posicion from the file's lines and writes the rest back, one
                // per line.
                lista.remove(posicion);
                String actualizarColores="";
                System.out.println("Se encontraron "+lista.size()+" colores");
                for(int x=0; x<lista.size(); x++) {
                    actualizarColores= actualizarColores + lista.get(x) + "\n";
                    System.out.println("Color "+ x +" = "+lista.get(x));
                }
                    if(file.setData(actualizarColores, "colores.txt")) {
                        // Shifts colorActual and refreshes the other screen's list before this
                        // screen's arrays are reloaded.
                        actualizarLista(true,posicion);
                        mostrarMensaje("Se eliminó el color");
                        ObtenerColores();
                    }else
                        mostrarMensaje("Ocurrió un error al eliminar el color");
                confirmar.dismiss();
            }
        });
        Button cancelar= confirmar.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar.dismiss();
                System.out.println("Mostrando = " + mostrando);
            }
        });
        confirmar.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                dialogo=null;
                mostrando=false;
            }
        });
        confirmar.show();
    }
    public void guardarNombre(boolean rotacion){
        // Extends the chain, e.g. "130" becomes "1301", the four-character form that Actualizar
        // sends back here.
        dialogo=dialogo+"1";
        mostrando=true;
        guardaNombre=new Dialog(this, R.style.Tema_Dialogo);
        guardaNombre.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guardaNombre.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        guardaNombre.setCancelable(true);
        guardaNombre.setContentView(R.layout.dialogo_capturar_nombre_color);
        guardaNombre.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        name=guardaNombre.findViewById(R.id.nombre);
        if(rotacion){
            SharedPreferences preferencias = getSharedPreferences("Opciones", Context.MODE_PRIVATE);
            name.append(preferencias.getString("nombre",""));
            // The hex saved at rotation replaces the array entry, which ObtenerColores reset when
            // the screen was rebuilt.
            hexaColores[posicion]=preferencias.getString("hexa",hexaColores[posicion]);
        }else{
            name.append(listColors[0].get(posicion));
        }
        Button cancelar=guardaNombre.findViewById(R.id.cancel);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaNombre.dismiss();
            }
        });
        Button aceptar=guardaNombre.findViewById(R.id.acep);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  ArrayList<String> listilla=file.getData("colores.txt");
                // Name and hex are stored with no separator; obtenerColores finds the boundary at
                // the last '#'.
                listilla.set(posicion,name.getText().toString()+hexaColores[posicion]);
                String aux="";
                for(int x=0; x<listilla.size(); x++){
                    aux=aux+listilla.get(x)+"\n";
                }
                // Only a successful write updates the lamp and the arrays; a failure leaves the
                // file as it was.
                if(file.setData(aux, "colores.txt")){
                    //Si estamos editando el color actual cambiamos la tira de leds
                    if(colorActual==posicion){
                        String colorLampara=file.getData("colores.txt").get(colorActual);
                        int p=colorLampara.lastIndexOf('#');
                        colorLampara=colorLampara.substring(p,colorLampara.length());
                        colorLampara=hextodec1(colorLampara);
                        Conexion.write("c"+colorLampara+"\n");
                    }
                    //Actualizamos la lista de los colores
                    ObtenerColores();
                    mostrarMensaje("Se actualizó el color");
                }else{
                    mostrarMensaje("Ocurrio un error inesperado");
                }
                guardaNombre.dismiss();
            }
        });
        guardaNombre.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("El tamaño del dialogo es: "+dialogo.length());
                dialogo=null;
                mostrando=false;
                // Reloading after a successful save keeps the new color, since it is already in
                // the file; after cancel the edit is dropped.
                ObtenerColores();//se descartan los cambios sin guardar
            }
        });
        guardaNombre.show();
    }
    public void RestablecerAjustes(){
        mostrando=true;
        personalizado=new Dialog(this,R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        personalizado.setCancelable(true);
        // Reuses the delete-confirmation layout, relabelling its positive button.
        personalizado.setContentView(R.layout.dialogo_eliminar);

        ((TextView) personalizado.findViewById(R.id.titulo)).setText("Restablecer ajustes               ");

        TextView mensaje=personalizado.findViewById(R.id.mensaje);
        mensaje.setText("Se aplicará la configuración de fabrica.\n¿Estas de acuerdo?");
        Button positivo= personalizado.findViewById(R.id.eliminar);
        positivo.setText("Restablecer");
        positivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
                // The confirmation is closed first so the progress dialog opened by Restablecer
                // takes its place.
                new Restablecer().execute();
            }
        });
        Button negativo= personalizado.findViewById(R.id.cancelar);
        negativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
            }
        });
        personalizado.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mostrando=false;
                dialogo=null;
            }
        });
        personalizado.show();
    }
    class Restablecer extends AsyncTask<Void, Void, Void>{
        List<ColorInfo> items = new ArrayList<>(9);
        @Override
        protected void onPreExecute() {
            // The progress dialog is not cancelable and replaces personalizado until onPostExecute
            // dismisses it.
            personalizado=new Dialog(Configuraciones.this, R.style.Tema_Dialogo);
            personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
            personalizado.setCancelable(false);
            personalizado.setContentView(R.layout.dialogo_conectando);
            ((TextView)personalizado.findViewById(R.id.titulo)).setText("Restableciendo valores...          ");
            personalizado.show();
        }
        @Override
        protected Void doInBackground(Void... param) {
            SharedPreferences preferencias = getSharedPreferences("logo",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferencias.edit();
            // Sets "mostrar" to "si" in the "logo" preferences, then file.restablecer() restores
            // the stored files.
            editor.putString("mostrar","si");
            editor.commit();
            System.out.println("Reestableciendo");
            file.restablecer();
            ArrayList<String> data=file.getData("colores.txt");
            try{
                ArrayList<String> colores=data;
                int p;
                List<ColorInfo> items = new ArrayList<>(colores.size());
                for(int x=0; x<colores.size(); x++){
                    String temp=colores.get(x);
                    p=temp.lastIndexOf('#');
                    items.add(new ColorInfo(temp.substring(0,p),temp.substring(p,temp.length())));
                }
            }catch (Exception e ){
                System.out.println("No se puedieron agregar los colores a la lista");
            }
            editor=getSharedPreferences("valores",Context.MODE_PRIVATE).edit();
            // Writes 0 under the nine keys "0" to "8" of the "valores" preferences.
            for(int x= 0; x <= 8; x ++){
                editor.putInt(String.valueOf(x),0);
            }
            editor.commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Actualizar lista de colores
            //Mandar el nuevo color
            String colorLampara;
            // Passing colorActual as the deleted index makes actualizarLista reset the selection
            // to color 0, and color 0 is the one sent to the lamp below.
            actualizarLista(true,colorActual);
            colorLampara=file.getData("colores.txt").get(0);
            int p=colorLampara.lastIndexOf('#');
            colorLampara=colorLampara.substring(p,colorLampara.length());
            colorLampara=hextodec1(colorLampara);
            Conexion.write("c"+colorLampara+"\n");//Se escribe el comando para cambiar el color
            mostrarMensaje("Se restablecieron los valores");
            personalizado.dismiss();
        }
    }
    class CrearVista extends AsyncTask<Void, Void, Void> {
        int[] Auxvalores;
        /**
         * Initialised when the task is created, so it uses screenSize as onResume left it.
         */
        int alto=screenSize[1],altoArea;
        Componente componente;
        @Override
        protected void onPreExecute() {
            // Height per row is alto/8 when vertical and alto/4 otherwise; e.g. an alto of 1600
            // gives 200 or 400.
            if(alto!=0){
                if(rotacion == 0){
                    altoArea=alto/8;
                }else{
                    altoArea=alto/4;
                }
                componente= new Componente("IconoConfig",altoArea,altoArea);
            }else {
                    // No stored height, so the measured height of padre is used; this is why
                    // onResume delays the task.
                    alto=padre.getHeight();
                if(rotacion == 0){
                    altoArea=alto/8;
                }else{
                    altoArea=alto/4;
                }
                componente= new Componente("IconoConfig",altoArea,altoArea);
                }
        }
        @Override
        protected Void doInBackground(Void... devices) {
            SharedPreferences preferencias = getSharedPreferences(llave,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferencias.edit();
            try {
                // The values are stored as one comma-terminated string under key "0", e.g. {200,
                // 200} becomes "200,200,", in the preferences named by llave.
                Auxvalores = componente.getValores();
                String datos="";
                for(int x=0; x<Auxvalores.length; x++)
                    datos=datos+Auxvalores[x]+",";
                editor.putString("0",datos);
                editor.commit();
            }catch (Exception e) {
                System.out.println(e);
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reads the values back through Elementos so this run and later cached runs place the
            // list the same way; nothing is placed if the write failed.
            if (Elementos.exist(context, llave)) {
                valores = Elementos.getValues(context, llave);
                ColocarElementos();
            }
        }
    }
}
