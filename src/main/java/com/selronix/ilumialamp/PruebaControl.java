/*
 * Drives the main control screen for a Bluetooth lamp. It lays out its widgets from stored
 * per-orientation coordinates, connects to a paired device over an RFCOMM socket, and turns user
 * actions into short newline-terminated text commands sent through Conexion. onResume builds the
 * screen once per creation; if no coordinate map exists for the current orientation, CrearVista
 * measures the root layout, stores one, and then finishes the same setup. Control state (power,
 * sensor, manual mode, RGB and brightness values, timers) lives in int fields, is written to the
 * "valores" preferences by Guardar and read back by Recuperar. Actualizar maps that state onto
 * which widgets are enabled. Bluetooth start-up runs ActivarBT, then ActivandoBT, mostrarListaBT
 * or guardarBT, and ends in ConnectBT, with the lines of config.txt choosing between them.
 */
package com.selronix.ilumialamp;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.ilumialamp.Bluetooth.Conexion;
import com.selronix.ilumialamp.Componentes.Componente;
import com.selronix.ilumialamp.Componentes.Elementos;
import com.selronix.ilumialamp.Componentes.Obtenervista;
import com.selronix.ilumialamp.Data.File;
import com.selronix.ilumialamp.SpinnerPersonalizado.AdaptadorListadeColores;
import com.selronix.ilumialamp.SpinnerPersonalizado.ColorInfo;
import com.selronix.ilumialamp.SpinnerPersonalizado.ListviewPersonalizado;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PruebaControl extends AppCompatActivity {

    private ImageView iconSensor, iconBrillo;
    private Switch switchManual;
    private Button iconPower, iconAlarm;
    private Button botonAgregar;
    /**
     * Static, so the spinner found by the most recent onResume can be reached through the class
     * itself; it is replaced each time the screen is rebuilt.
     */
    public static Spinner listaColores;
    private FrameLayout padre;
    private LinearLayout layoutR, layoutG, layoutB, layoutbarras, layoutbrillo;

    /**
     * personalizado holds whichever general dialog was opened last, because every dialog-building
     * method assigns it, so callbacks that call personalizado.dismiss() act on the current one.
     * guardaNombre is kept apart for the save-colour dialog so onSaveInstanceState can dismiss it
     * on its own.
     */
    private Dialog personalizado, guardaNombre;
    /**
     * valores is the coordinate map. The row picks a widget (0 alarm, 1 colour spinner, 2 power, 3
     * sensor, 4 brightness icon, 5 brightness bar, 6 manual switch, 7 RGB bar block, 8 add-colour
     * button) and columns 0 to 3 hold width, height, x and y. rotacion is 0 for ROTATION_0 and 1
     * for any other rotation.
     */
    private int valores[][], rotacion;

    private EditText name;
    /**
     * reconectar is false only between onCreate and the first onPause, so the first onResume
     * builds the screen and any later one restarts the activity. primera lets the first spinner
     * selection pass without sending a colour. mostrandonombre is true while the save-colour
     * dialog is open, and huborotacion marks an instance restored from saved state.
     */
    private boolean autoconectar = false, reconectar = true, primera = true, monitoreaHora = false, inesperado = true, mostrandonombre = false, pause = false, huborotacion = false;

    /**
     * llave names the preferences file that holds the coordinate map for the current orientation.
     * addressBT is the hardware address used by ConnectBT. colorLampara is the selected colour as
     * decimal "r,g,b" text, ready to append to a 'c' command.
     */
    private String colorLampara, addressBT, nombreColor, llave;
    /**
     * Raw lines of colores.txt, in the same order as the spinner items, so a spinner position
     * indexes this list directly; ConnectBT relies on that.
     */
    private ArrayList<String> colores;
    private Set<BluetoothDevice> btvinculados;
    /**
     * Opened by ConnectBT and reused while Conexion reports a live connection.
     */
    private BluetoothSocket btSocket = null;
    private SeekBarB seekbarBrillo;
    /**
     * The bars are created in code rather than taken from the layout, and ColocarElementos adds
     * them into layoutbrillo and layoutR, layoutG and layoutB.
     */
    public static SeekBarP seekbarR, seekbarG, seekbarB;
    private File file;
    private Toast toast;
    private Context context;
    private Vibrator vibracion;
    private Handler puente;

    /**
     * Lamp state mirrored on the phone. prendida, sensoracti and manual are 0 or 1. tiempoSensor
     * is the sensor time chosen in configurarSensor (1 to 30), with 0 meaning none chosen yet.
     * tiempoApagado is the auto-off code: 0 off, 1 for 5 min, 2 for 15, 3 for 30.
     */
    private int prendida = 0, sensoracti = 0, manual = 0, tiempoSensor = 0 , tiempoApagado = 0;

    /**
     * Static so the stream opened by ConnectBT can be handed to Conexion.setOutputStream; the
     * commands themselves go through Conexion.write.
     */
    public static OutputStream outputStream = null;
    public static BluetoothAdapter myBluetooth = null;
    /**
     * Fixed service UUID for the RFCOMM socket that ConnectBT opens.
     */
    private static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Widgets are found and laid out in onResume, not here; clearing reconectar is what lets
        // the first onResume after creation build them instead of restarting the activity.
        reconectar = false;
        primera = true;
        setContentView(R.layout.activity_prueba_control);

        //Se coloca el contexto dentro del puente de comunicaciones
        Conexion.context = this;

        // When a connection survives from an earlier instance, its address is kept so that later
        // connects from this screen target the same lamp.
        if(Conexion.isConnected()){
            addressBT = Conexion.getDireccionBT();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_uno, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // Passes the selected colour position and valores[1][1], the colour spinner's stored
            // height, under the extra name sizeletra. valores must already be loaded, which
            // happens in onResume or in CrearVista.
            Intent config = new Intent(this, Configuraciones.class);
            config.putExtra("color",listaColores.getSelectedItemPosition());
            config.putExtra("sizeletra",valores[1][1]);
            startActivity(config);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
        // Nothing to save when the screen finished before its controls were built
        if (seekbarBrillo != null) Guardar();
        // With reconectar set, the next onResume restarts the activity instead of reusing these
        // widgets. Clearing monitoreaHora ends any running auto-off watcher thread.
        reconectar = true;
        monitoreaHora = false;
    }

    @Override
    protected void onResume() {
        System.out.println("OnResume");
        super.onResume();
        pause = false;
        puente = new Handler();
        //Obtiene el contexto de la clase
        context = this;
        //Dialogo para guardar el nombre de un color
        guardaNombre = new Dialog(this,R.style.Tema_Dialogo);

        //Guarda informacion de que la app se inicio nuevamente
        SharedPreferences preferencias = getSharedPreferences("Estado", Context.MODE_PRIVATE);
        // Records 'Resume' as the last lifecycle step under 'ultimo' in 'Estado'; onStop writes
        // 'Stop' to the same key.
        SharedPreferences.Editor editor1 = preferencias.edit();
        editor1.putString("ultimo", "Resume");
        editor1.commit();

        //Recuperamos el estado de la alarma
        preferencias = getSharedPreferences("Estado", Context.MODE_PRIVATE);
        boolean sonando = preferencias.getBoolean("sonandoalarma", false);
        //Termina el uso de la app y regresa al sonido de la alarma
        if(sonando)finish();
        else {
            preferencias = getSharedPreferences("Alarma", Context.MODE_PRIVATE);
            boolean sonoAlarma = preferencias.getBoolean("sonoAlarma", false);

            // An alarm that has rung resets the local power flag to 0, and its marker is cleared
            // so this happens only once.
            if (sonoAlarma) {
                prendida = 0;
                SharedPreferences.Editor editor3 = preferencias.edit();
                editor3.putBoolean("sonoAlarma", false);
                editor3.commit();
            }

            // Recreating rather than resuming means every listener, dialog and bar is built again
            // with the coordinate map for the current orientation.
            if (reconectar) {
                Intent recargar = new Intent(this,PruebaControl.class);
                startActivity(recargar);
                finish();
            } else {
                vibracion = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                //Referenciando los componentes
                padre = findViewById(R.id.padre);
                iconAlarm = findViewById(R.id.iconalarma);
                listaColores = findViewById(R.id.lista_colores);
                iconPower = findViewById(R.id.icon_power);
                iconSensor = findViewById(R.id.icon_sensor);
                iconBrillo = findViewById(R.id.icon_brillo);
                layoutbrillo = findViewById(R.id.brillo);
                switchManual = findViewById(R.id.manual);
                layoutbarras = findViewById(R.id.barrasManual);
                layoutR = findViewById(R.id.R);
                layoutG = findViewById(R.id.G);
                layoutB = findViewById(R.id.B);
                botonAgregar = findViewById(R.id.agregar_color);
                myBluetooth = BluetoothAdapter.getDefaultAdapter();
                Display display = getWindowManager().getDefaultDisplay();
                // Only ROTATION_0 uses the vertical map; rotations of 90, 180 and 270 all share
                // the horizontal one.
                if (display.getRotation() == Surface.ROTATION_0) {
                    rotacion = 0;
                    llave = "ComponentesV";
                } else {
                    rotacion = 1;
                    llave = "ComponentesH";
                }

                file = new File(this);

                //Condicion para para saber si ya existe el archivo del mapeado de coordenadas
                if (Elementos.exist(this, llave)) {
                    // With the map present, the bars can be sized at once: brightness from row 5,
                    // and each colour bar from row 7 at one third of its width (a block 900 wide
                    // gives three bars 300 wide). Recuperar must run after the bars exist, since
                    // it sets their ranges and values, and ColocarElementos must run last, since
                    // it adds them to the layouts.
                    valores = Elementos.RecuperarValores(context, display.getRotation());
                    seekbarBrillo = new SeekBarB(context, valores[5][0], valores[5][1]);
                    seekbarBrillo.setcolor(Color.argb(255, 255, 223, 0), Color.argb(55, 255, 223, 0));

                    seekbarR = new SeekBarP(this, valores[7][0] / 3, valores[7][1]);
                    seekbarR.setcolor(Color.argb(255, 255, 0, 0), Color.argb(55, 255, 0, 0));

                    seekbarG = new SeekBarP(context, valores[7][0] / 3, valores[7][1]);
                    seekbarG.setcolor(Color.argb(255, 0, 255, 0), Color.argb(55, 0, 255, 0));

                    seekbarB = new SeekBarP(context, valores[7][0] / 3, valores[7][1]);
                    seekbarB.setcolor(Color.argb(255, 0, 0, 255), Color.argb(55, 0, 0, 255));

                    // Each palette line becomes one ColorInfo holding a name and '#rrggbb' text.
                    // Position 0 is selected first, and Recuperar then restores the saved
                    // position.
                    colores = file.getData("colores.txt");

                    //Se cargan los colores en la lista de menu
                    try {
                        List<ColorInfo> items = new ArrayList<ColorInfo>(colores.size());
                        for (int x = 0; x < colores.size(); x++) {
                            String temp = colores.get(x);
                            // Each line of colores.txt is "name#rrggbb" and is split at the last
                            // '#', so a name may hold one. A line without '#' gives p = -1, and
                            // substring throws; the catch below then leaves the palette without
                            // an adapter.
                            int p = temp.lastIndexOf('#');
                            items.add(new ColorInfo(temp.substring(0, p), temp.substring(p, temp.length())));
                        }
                        listaColores.setAdapter(new AdaptadorListadeColores(this, items));
                        listaColores.setSelection(0);

                    } catch (Exception e) {
                        System.out.println("No se puedieron agregar los colores a la lista");
                    }
                    Recuperar();
                    ColocarElementos();
                } else {
                    // With no map yet, CrearVista starts after a 250 ms delay so that padre has
                    // been laid out and reports a real width and height when CrearVista reads
                    // them.
                    Handler esperar = new Handler();
                    esperar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new CrearVista().execute();
                        }
                    }, 250);
                }

                //Cuando se seleciona una vista de la lista de colores se esta se establece a la lampara
                listaColores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        //Cambia el color de la lampara
                        colorLampara = hextodec(((ColorInfo) parent.getItemAtPosition(position)).getIcono());
                        // After primera is cleared, which happens on the first event whether
                        // connected or not, a selection made while disconnected only updates
                        // colorLampara.
                        if (Conexion.isConnected() && !primera) {
                            Conexion.write("c" + colorLampara + "\n");
                        } else {
                            primera = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                //Cuando se cambia de opcion en el switch
                switchManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning manual on sends MA and then the three bar values as 'm' plus
                        // decimal r,g,b, for example m255,128,0. Turning it off sends MD and
                        // restores the palette colour. Actualizar then switches which controls are
                        // enabled.
                        if (isChecked) {
                            manual = 1;
                            Conexion.write("MA" + "\n");
                            Conexion.write("m" + String.valueOf(seekbarR.getValue()) + "," + String.valueOf(seekbarG.getValue()) + "," + String.valueOf(seekbarB.getValue()) + "\n");
                        } else {
                            manual = 0;
                            Conexion.write("MD" + "\n");
                            Conexion.write("c" + colorLampara + "\n");
                        }
                        Actualizar();
                    }
                });


                // A long press opens the sensor-time dialog in its edit-only mode, which sends a
                // new time without switching the sensor on. Returning false leaves the press
                // unconsumed, so the view's ordinary click handling can still run.
                iconSensor.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        configurarSensor("pir");
                        return false;
                    }
                });

                iconPower.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A one-element array lets the anonymous listeners below change the chosen
                        // code, since captured locals must be effectively final. It starts at the
                        // current tiempoApagado and selects the matching radio button.
                        final int posicion[] = new int[1];
                        vibracion.vibrate(100);
                        personalizado = new Dialog(context, R.style.Tema_Dialogo);
                        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        personalizado.setCancelable(true);
                        personalizado.setContentView(R.layout.dialogo_apagado_automatico);
                        final RadioButton treinta, quince, cinco, desa;

                        treinta = personalizado.findViewById(R.id.treintam);
                        quince = personalizado.findViewById(R.id.quincem);
                        cinco = personalizado.findViewById(R.id.cincom);
                        desa = personalizado.findViewById(R.id.desactivado);
                        posicion[0] = tiempoApagado;

                        treinta.setChecked(false);
                        quince.setChecked(false);
                        cinco.setChecked(false);
                        desa.setChecked(false);

                        switch (posicion[0]){
                            case 0:
                                desa.setChecked(true);
                                break;
                            case 1:
                                cinco.setChecked(true);
                                break;
                            case 2:
                                quince.setChecked(true);
                                break;
                            case 3:
                                treinta.setChecked(true);
                                break;
                        }


                        // Each listener checks its own button, clears the other three by hand and
                        // stores its code in posicion[0]: 3 for 30 minutes, 2 for 15, 1 for 5, 0
                        // for off. Clearing the others fires their listeners with false, which
                        // they ignore.
                        treinta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked) {
                                    posicion[0] = 3;
                                    treinta.setChecked(true);
                                    quince.setChecked(false);
                                    cinco.setChecked(false);
                                    desa.setChecked(false);
                                }
                            }
                        });

                        quince.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked) {
                                    posicion[0] = 2;
                                    treinta.setChecked(false);
                                    quince.setChecked(true);
                                    cinco.setChecked(false);
                                    desa.setChecked(false);
                                }
                            }
                        });

                        cinco.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked) {
                                    posicion[0] = 1;
                                    treinta.setChecked(false);
                                    quince.setChecked(false);
                                    cinco.setChecked(true);
                                    desa.setChecked(false);
                                }
                            }
                        });

                        desa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked) {
                                    posicion[0] = 0;
                                    treinta.setChecked(false);
                                    quince.setChecked(false);
                                    cinco.setChecked(false);
                                    desa.setChecked(true);
                                }
                            }
                        });

                        final Button aceptar, cancelar;
                        aceptar = personalizado.findViewById(R.id.acep);
                        cancelar = personalizado.findViewById(R.id.cancel);
                        aceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Accept sends the matching A command (A5, A15 or A30) and stores
                                // the current time as 'hactual', the start of the countdown.
                                // Choosing off sends A0 and stops the watcher. The new
                                // tiempoApagado is only held in memory until the next Guardar
                                // saves it.
                                SharedPreferences preferencias = getSharedPreferences("autoapagado", Context.MODE_PRIVATE);
                                final SharedPreferences.Editor editor = preferencias.edit();
                                if(posicion[0]> 0) {
                                    switch (posicion[0]) {
                                        case 1:
                                            Conexion.write("A5\n");
                                            tiempoApagado = 1;
                                            break;
                                        case 2:
                                            Conexion.write("A15\n");
                                            tiempoApagado = 2;
                                            break;
                                        case 3:
                                            Conexion.write("A30\n");
                                            tiempoApagado = 3;
                                            break;
                                    }

                                    editor.putLong("hactual",System.currentTimeMillis());
                                    editor.commit();
                                }else{
                                    tiempoApagado = 0;
                                    monitoreaHora = false;
                                    Conexion.write("A0\n");
                                }

                                // A fresh watcher is started for the new deadline, using
                                // tiempoApagado as just set above.
                                if(posicion[0] > 0) {
                                    monitoreaHora = true;
                                    monitoreaHora();
                                }
                                personalizado.dismiss();
                            }
                        });
                        cancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                personalizado.dismiss();
                            }
                        });
                        personalizado.show();
                        return false;
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences preferencias = getSharedPreferences("Estado", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putString("ultimo", "Stop");
        editor.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        System.out.println("Mostrando dialogo guardar nombre = "+mostrandonombre);
        if(mostrandonombre) {
            if (guardaNombre != null) guardaNombre.dismiss();
            if(personalizado!= null) {
                personalizado.dismiss();
                // Only a socket that is not the live lamp connection is closed
                if (btSocket != null && !Conexion.isConnected()) try {
                    btSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mostrandonombre = false;
            SharedPreferences preferencias = getSharedPreferences("guardarcolor", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putBoolean("dialogo", true);
            editor.putString("nombre", name.getText().toString());
            editor.commit();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // ColocarElementos checks this flag to decide whether to look for a pending save-colour
        // dialog.
        huborotacion = true;
    }

    //Metodo encargado de administrar el orden de las cosas
    public void ColocarElementos(){
        //Asignando valores del mapeado
        iconAlarm.getLayoutParams().width = valores[0][0];
        // Applies the coordinate map row by row: width and height go into the existing layout
        // params, and x and y are set directly, so positions are absolute inside padre. valores
        // and all four bars must exist before this runs.
        iconAlarm.getLayoutParams().height = valores[0][1];
        iconAlarm.setX(valores[0][2]);
        iconAlarm.setY(valores[0][3]);
        iconAlarm.setBackgroundResource(R.drawable.btn_alarm_personalizado);

        //Asignando al spinner
        listaColores.getLayoutParams().width = valores[1][0];
        listaColores.getLayoutParams().height = valores[1][1];
        listaColores.setX(valores[1][2]);
        listaColores.setY(valores[1][3]);

        //Asignando al boton de apagado/encendido
        iconPower.getLayoutParams().width = valores[2][0];
        iconPower.getLayoutParams().height = valores[2][1];
        iconPower.setBackgroundResource(R.drawable.efect_btnpower);
        iconPower.setX(valores[2][2]);
        iconPower.setY(valores[2][3]);

        //Asignando al boton de sensor
        iconSensor.getLayoutParams().width = valores[3][0];
        iconSensor.getLayoutParams().height = valores[3][1];
        iconSensor.setX(valores[3][2]);
        iconSensor.setY(valores[3][3]);

        //Asignando al icono de brillo
        iconBrillo.getLayoutParams().width = valores[4][0];
        iconBrillo.getLayoutParams().height = valores[4][1];
        iconBrillo.setImageBitmap(Elementos.getIconBrillo());
        iconBrillo.setX(valores[4][2]);
        iconBrillo.setY(valores[4][3]);

        //Asignando a la barra de brillo
        layoutbrillo.getLayoutParams().width = valores[5][0];
        layoutbrillo.getLayoutParams().height = valores[5][1];
        layoutbrillo.setX(valores[5][2]);
        layoutbrillo.setY(valores[5][3]);

        //Asignamos al switch de manual
        switchManual.getLayoutParams().height =valores[6][1];
        switchManual.setX(valores[6][2]);
        switchManual.setY(valores[6][3]);

        //Asignando al layout de las barras manuales
        layoutbarras.getLayoutParams().width = valores[7][0];
        layoutbarras.getLayoutParams().height = valores[7][1];
        layoutbarras.setX(valores[7][2]);
        layoutbarras.setY(valores[7][3]);

        //Asignando al boton de agregar color
        botonAgregar.getLayoutParams().width = valores[8][0];
        botonAgregar.getLayoutParams().height = valores[8][1];
        botonAgregar.setX(valores[8][2]);
        botonAgregar.setY(valores[8][3]);
        botonAgregar.setTextColor(Color.WHITE);
        botonAgregar.setBackgroundResource(R.drawable.botonpersonalizado);


        //Asignamos los objetos
        layoutbrillo.addView(seekbarBrillo);
        layoutR.addView(seekbarR);
        layoutG.addView(seekbarG);
        layoutB.addView(seekbarB);

        //Volvemos visibles los elementos del padre
        padre.setVisibility(View.VISIBLE);
        iconAlarm.setVisibility(View.VISIBLE);
        listaColores.setVisibility(View.VISIBLE);
        iconPower.setVisibility(View.VISIBLE);
        iconSensor.setVisibility(View.VISIBLE);
        iconBrillo.setVisibility(View.VISIBLE);
        layoutbrillo.setVisibility(View.VISIBLE);
        switchManual.setVisibility(View.VISIBLE);
        layoutbarras.setVisibility(View.VISIBLE);
        layoutR.setVisibility(View.VISIBLE);
        layoutG.setVisibility(View.VISIBLE);
        layoutB.setVisibility(View.VISIBLE);
        botonAgregar.setVisibility(View.VISIBLE);

        // Actualizar runs before any connection so the enabled state matches the restored mode.
        // Bluetooth start-up begins only when no connection survives from an earlier instance.
        Actualizar();
        if(!Conexion.isConnected())ActivarBT(); //Se solicita activación de BT
        //Revisamos si se mostraba el dialogo para guardar color al momento de la rotación
        if(huborotacion) {
            SharedPreferences preferencias = getSharedPreferences("guardarcolor", Context.MODE_PRIVATE);
            if (preferencias.getBoolean("dialogo", false)) {
                // The saved name replaces nombreColor only when one is stored. Recargar then
                // reopens the dialog with that name filled in, taking the colour from the current
                // bar values.
                nombreColor = preferencias.getString("nombre", nombreColor);
                Recargar();
            }
        }
    }

    //Metodo encargado de guardar datos de los componentes
    public void Guardar(){
        // Stores the control state under keys "0" to "9" in 'valores', and Recuperar reads the
        // same keys, so any new value needs a new key in both. Example: brightness 45 is stored
        // under "3" and the R bar value under "5".
        SharedPreferences preferencias = getSharedPreferences("valores", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putInt("0",listaColores.getSelectedItemPosition());
        editor.putInt("1",prendida);
        editor.putInt("2",sensoracti);
        editor.putInt("3",seekbarBrillo.getValue());
        editor.putInt("4",manual);
        editor.putInt("5",seekbarR.getValue());
        editor.putInt("6",seekbarG.getValue());
        editor.putInt("7",seekbarB.getValue());
        editor.putInt("8",tiempoSensor);
        editor.putInt("9",tiempoApagado);
        editor.commit();
    }

    //Metodo encargado de recuperar los datos guardados
    public void Recuperar(){
        // Reads back the keys written by Guardar, in order from 0 to 9. A missing key gives 0,
        // except brightness, which defaults to 10, the bottom of its 10 to 90 range; the colour
        // bars get a range up to 255. Setting the switch sends commands only if its listener is
        // already attached and the state changes. That can happen on the CrearVista path but not
        // in onResume, where listeners are attached afterwards.
        SharedPreferences preferencias = getSharedPreferences("valores", Context.MODE_PRIVATE);
        for(int x = 0; x<=9;x++){
            switch (x){
                case 0:
                    listaColores.setSelection(preferencias.getInt(String.valueOf(x),0));
                    break;
                case 1:
                    prendida = preferencias.getInt(String.valueOf(x),0);
                    break;
                case 2:
                    sensoracti = preferencias.getInt(String.valueOf(x),0);
                    break;
                case 3:
                    seekbarBrillo.setMin(10);
                    seekbarBrillo.setMax(90);
                    seekbarBrillo.setValue(preferencias.getInt(String.valueOf(x),10));
                    break;
                case 4:
                    manual = preferencias.getInt(String.valueOf(x),0);
                    if(manual == 0)switchManual.setChecked(false);
                    else switchManual.setChecked(true);
                    break;
                case 5:
                    seekbarR.setMax(255);
                    seekbarR.setValue(preferencias.getInt(String.valueOf(x),0));
                    break;
                case 6:
                    seekbarG.setMax(255);
                    seekbarG.setValue(preferencias.getInt(String.valueOf(x),0));
                    break;
                case 7:
                    seekbarB.setMax(255);
                    seekbarB.setValue(preferencias.getInt(String.valueOf(x),0));
                    break;
                case 8:
                    tiempoSensor = preferencias.getInt(String.valueOf(x),0);
                    break;
                case 9:
                    tiempoApagado = preferencias.getInt(String.valueOf(x),0);
                    // A saved auto-off code restarts the watcher against the start time stored in
                    // 'autoapagado'. If that deadline has already passed, the first check clears
                    // the code and saves.
                    if(tiempoApagado>0){
                        monitoreaHora = true;
                        monitoreaHora();
                    }
                    break;
            }
        }
    }

    //Metodo encargado de asignar el estado en base a los parametros actuales
    public void Actualizar(){
        // Maps manual, then sensoracti, onto widget state. In manual mode only the add-colour
        // button and the three colour bars are usable, and the sensor icon shows variant 2. In
        // colour mode the spinner and sensor are usable and the bars are locked. Power is enabled
        // only while the sensor is off (icon variant 1 when off, 0 when on).
        if(manual ==  1){ //Cuando la lampara esta en modo manual
            iconPower.setEnabled(false);
            iconSensor.setEnabled(false);
            iconSensor.setImageBitmap(Elementos.getIconSensor(2));
            listaColores.setEnabled(false);
            botonAgregar.setEnabled(true);
            seekbarR.setEnabled(true);
            seekbarG.setEnabled(true);
            seekbarB.setEnabled(true);
        }else{ //Cuando la lampara esta en modo de colores
            if (sensoracti == 0) {
                iconSensor.setImageBitmap(Elementos.getIconSensor(1));
                iconPower.setEnabled(true);
            } else {
                iconSensor.setImageBitmap(Elementos.getIconSensor(0));
                iconPower.setEnabled(false);
            }
            iconSensor.setEnabled(true);
            listaColores.setEnabled(true);
            botonAgregar.setEnabled(false);
            seekbarR.setEnabled(false);
            seekbarG.setEnabled(false);
            seekbarB.setEnabled(false);
        }
    }

    public void Recargar(){
        // Reopens the save-colour dialog with nombreColor filled in; ColocarElementos uses it
        // after a restore.
        guardarColor(true);
    }

    public void ActivarBT(){
        if (myBluetooth!=null){
            if(myBluetooth.isEnabled()){
                if(file.getData("config.txt").get(2).equals("si")){
                    System.out.println("Hay lampara guardada");
                    try{
                        addressBT = file.getData("lamp.txt").get(0);
                        new ConnectBT().execute();
                    }catch(Exception e){
                        System.out.println("No se pudo recuperar la direccion de la lampara");
                    }
                }else{
                    mostrarListaBT();
                }
            }else{
                if(file.getData("config.txt").get(0).equals("si")) new ActivandoBT().execute();
                else{
                    personalizado = new Dialog(this, R.style.Tema_Dialogo);
                    personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    personalizado.setCancelable(false);
                    personalizado.setContentView(R.layout.dialogo_activarbt);

                    TextView mensaje = personalizado.findViewById(R.id.titulo);
                    mensaje.setText("Activar Bluetooth");

                    TextView mensaje2 = personalizado.findViewById(R.id.mensaje);
                    mensaje2.setText("Para poder utilizar la aplicación es necesario activar el dispositivo Bluetooth.");

                    CheckBox checkbox = personalizado.findViewById(R.id.activarBT);
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            autoconectar = isChecked;
                        }
                    });

                    Button aceptar, cancelar;

                    aceptar = personalizado.findViewById(R.id.aceptar);
                    cancelar = personalizado.findViewById(R.id.cancelar);

                    aceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> config = file.getData("config.txt");
                            if(autoconectar) {
                                String d = "si\n"+config.get(1)+"\n"+config.get(2)+"\n";
                                file.setData(d,"config.txt");
                            }
                            personalizado.dismiss();
                            new ActivandoBT().execute();
                        }
                    });

                    cancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            personalizado.dismiss();
                            // Declining ends the whole process, as the message above says the app
                            // cannot be used without Bluetooth.
                            System.exit(0);
                        }
                    });
                    personalizado.show();
                }
            }
        } else {
            //Mostrar mensaje de error, no cuenta con BT
            mostrarMensaje("El dispositivo no cuenta con bluetooth");
        }
    }

    //Metodo encargado de mostrar los dispositivos BT vinculados y conectado a ellas
    public void mostrarListaBT() {
        // Lists paired devices in a dialog that cannot be cancelled; picking one sets addressBT
        // and either offers to remember it or connects. The dialog is shown before the list is
        // filled. With no paired devices it stays open, and only its exit and help buttons work.
        personalizado = new Dialog(context, R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.setCancelable(false);
        personalizado.setContentView(R.layout.dialogo_muestrabts);

        Button salir;
        Button ayuda;
        salir=personalizado.findViewById(R.id.salir);
        ayuda = personalizado.findViewById(R.id.ayuda);

        TextView titulo = personalizado.findViewById(R.id.titulo);
        titulo.setText("Selecciona una lampara");

        final ListView listaBts = personalizado.findViewById(R.id.listabts);
        personalizado.show();

        // Names and addresses go into two lists filled in the same loop, so index x of aux and of
        // direccion refers to the same device, and to row x of the list view.
        btvinculados = myBluetooth.getBondedDevices();
        ArrayList list = new ArrayList();
        final ArrayList aux = new ArrayList();
        final ArrayList direccion = new ArrayList();

        if (btvinculados.size() > 0) // Si hay algún dispositivo ya vinculado se listaran
        {
            for (BluetoothDevice bt : btvinculados) {
                aux.add(bt.getName());
                Log.d("Se agrego", bt.getName());
                list.add(bt.getName() + "\n" + bt.getAddress());
                direccion.add(bt.getAddress());
            }
            String[] nombres = new String[aux.size()];
            int[] img = new int[aux.size()];
            for (int x = 0; x < aux.size(); x++) {
                String marca = "Cocay";
                // Names containing the fixed marker string get the last two characters of the
                // address appended: for "AA:BB:CC:DD:EE:FF", substring(15) gives "FF". Other names
                // are shown as they are, with a generic icon.
                boolean resultado = String.valueOf(aux.get(x)).contains(marca);
                if(resultado){
                    nombres[x] = aux.get(x) + " (" + String.valueOf(direccion.get(x)).substring(15) + ")";
                    img[x] = R.drawable.lamp;
                }else{
                    nombres[x] = String.valueOf(aux.get(x));
                    img[x] = R.drawable.unknow;
                }
            }

            ListviewPersonalizado adapter = new ListviewPersonalizado(this, nombres, img);
            listaBts.setAdapter(adapter);

            //Método encargado de conectarse a una lampara
            listaBts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    addressBT = String.valueOf(direccion.get(position));
                    personalizado.dismiss();
                    if (file.getData("config.txt").get(2).equals("no")) guardarBT();
                    else new ConnectBT().execute();
                }
            });
            //Fin del metodo para conectarse a la lampara

        } else {
            if (toast!= null)toast.cancel();
            toast = Toast.makeText(this,"No se encontraron dispositivos BT vinculados.", Toast.LENGTH_LONG);
            toast.show();
        }

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
                // Exit goes through the same confirmation as the back key; cancelling it while
                // still disconnected reopens this list.
                finalizarapp();
            }
        });

        ayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog reuses the delete-confirmation layout: its cancel button becomes
                // 'Aceptar' and its delete button is hidden.
                final Dialog ayuda = new Dialog(context, R.style.Tema_Dialogo);
                ayuda.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ayuda.setCancelable(true);
                ayuda.setContentView(R.layout.dialogo_eliminar);

                TextView mensaje = ayuda.findViewById(R.id.titulo);
                mensaje.setText("¿No encuentras tu lámpara?");

                TextView mensaje2 = ayuda.findViewById(R.id.mensaje);
                mensaje2.setText("1.-Ve a configuraciones\n2.-Activa el bluetooth\n3.-Selecciona tu lámpara Cocay\n4.-Introduce el pin de tu lámpara (consulta el manual de usuario)\n5.-Desactiva el bluetooth y vuelve a iniciar la aplicación Cocay");

                Button aceptar = ayuda.findViewById(R.id.cancelar);
                aceptar.setText("Aceptar");
                Button ignore = ayuda.findViewById(R.id.eliminar);
                ignore.setVisibility(View.GONE);

                aceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ayuda.dismiss();
                    }
                });

                ayuda.show();
            }
        });
    }

    //Método que guarda el ultima lampara a la que se conceto
    public void guardarBT(){
        personalizado = new Dialog(this, R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.setCancelable(false);
        personalizado.setContentView(R.layout.dialogo_guardarlamp);

        Button aceptar, cancelar;

        aceptar = personalizado.findViewById(R.id.aceptar);
        cancelar = personalizado.findViewById(R.id.cancelar);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                personalizado.dismiss();

                ArrayList<String> aux;
                String Saux;

                aux = file.getData("config.txt"); //Traemos el contenido
                Saux = aux.get(0)+"\n"+aux.get(1)+"\nsi\n";
                file.setData(Saux,"config.txt"); //Guardamos con el cambio
                file.setData(addressBT+"\n","lamp.txt"); //Registramos la lampara a la que se conecto
                new ConnectBT().execute();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
                new ConnectBT().execute();
            }
        });
        personalizado.show();
    }

    //Método encargado de finalizar la aplicación apagando el BT (Si el usuario asi lo elige)
    public void finalizarapp(){

        personalizado = new Dialog(this, R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        personalizado.setCancelable(false);
        personalizado.setContentView(R.layout.dialogo_salir);

        Button cancelar, ok;
        cancelar = personalizado.findViewById(R.id.cancelar);
        ok = personalizado.findViewById(R.id.aceptar);

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
                // Cancelling while disconnected reopens the device list, since this dialog can be
                // reached from that list's exit button.
                if(!Conexion.isConnected())mostrarListaBT();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
                inesperado = false;
                System.out.println("Inesperado = "+inesperado);
                if (file.getData("config.txt").get(1).equals("si")) {
                    if (Conexion.isConnected()) {
                        new DesactiBt().execute();
                    } else {
                        finish();
                    }
                } else {
                    Guardar();
                    System.out.println("Estado de conexión = "+Conexion.isConnected());
                    if(Conexion.isConnected()){
                        Conexion.closeConnection();
                        Conexion.setConnect(false);
                    }
                    finish();
                }
            }
        });
        personalizado.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen directly; it always goes through the exit confirmation in
        // finalizarapp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finalizarapp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Method encargado de convertir un numero decimal a hexadecimal
    public static String convert(int n){
        // Formats one colour channel as two lower-case hex digits for '#rrggbb' text: 200 gives
        // "c8", 12 gives "0c", 5 gives "05". Inputs are expected in 0 to 255; above 255,
        // toHexString gives more than two digits.
        String hexa;
        if (n>15)hexa = Integer.toHexString(n);
        else{
            if(n>9) hexa = "0" + Integer.toHexString(n);
            else hexa = "0" + String.valueOf(n);
        }
        return hexa;
    }

    //Metodo encargado de cambiar de hexadeimal a decimal los numeros del color
    public static String hextodec(String color){
        String dec;
        // Turns '#rrggbb' into decimal "r,g,b" for the lamp's c command, so "#ff8000" gives
        // "255,128,0". Index 0 is skipped as the prefix. The third channel takes everything from
        // index 5 onward, so any extra digits become part of the blue value.
        dec = String.valueOf(Integer.parseInt(color.substring(1,3),16)) +","+ String.valueOf(Integer.parseInt(color.substring(3,5),16)) +","+String.valueOf(Integer.parseInt(color.substring(5,color.length()),16));
        return dec;
    }

    //Metodo para mostrar mensajes al usuario
    public void mostrarMensaje(String msg){
        // The previous toast is cancelled so that quick successive messages replace each other
        // instead of queueing.
        if (toast!= null)toast.cancel();
        toast = Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT);
        toast.show();
    }

    //Metodo encargado de iniciar una instancia para activar la opcion de las alarmas
    public void alarm(View view){
        Intent alarma = new Intent(context,OpcionesAlarma.class);
        startActivity(alarma);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    //Metodo que enciende y apaga la lampara al presionarse ;)
    public void power(View view){
        // Toggles only the power flag and sends pa for on or pd for off; no widget changes.
        // Actualizar disables this button while the sensor is on or manual mode is active.
        if(prendida == 0) {
            prendida = 1;
            Conexion.write("pa\n");
        }else{
            prendida = 0;
            Conexion.write("pd\n");
        }
    }

    //Metodo que activa y desactiva el sensor de movimiento al presionarse +_+
    public void sensor(View view) {
        // Turning the sensor off sends sd and then resends the palette colour. Turning it on
        // clears the power flag. If no sensor time has been chosen (tiempoSensor 0), it opens
        // configurarSensor in 'sensor' mode, whose accept sends t and s. Otherwise it sends the
        // stored time as t plus minutes, for example t10, followed by sa.
        if(sensoracti == 1) {
            sensoracti = 0;
            iconSensor.setImageBitmap(Elementos.getIconSensor(1));
            iconPower.setEnabled(true);
            Conexion.write("sd"+"\n");
            Conexion.write("c" + colorLampara + "\n");
        }else{
            prendida = 0;
            sensoracti = 1;
            iconSensor.setImageBitmap(Elementos.getIconSensor(0));
            iconPower.setEnabled(false);
           if(tiempoSensor<=0) configurarSensor("sensor");
           else{
                Conexion.write("t"+String.valueOf(tiempoSensor)+"\n");
                Conexion.write("sa\n");
           }
        }
    }

    //Metodo para guardar el color personalizado en base a los valores de las barras RGB
    public void GuardarColor(View view){
        guardarColor(false);
    }

    //Metodo de apoyo para la creación del dialogo para guardar/recuperar el color
    public void guardarColor(boolean recuperar){
        // Builds the save-colour dialog. The colour is taken from the bars when the dialog opens,
        // so moving a bar afterwards does not change what is saved: R 255, G 128, B 0 gives
        // "#ff8000". With recuperar true, nombreColor is appended to the empty name field.
        mostrandonombre = true;
        guardaNombre = new Dialog(this,R.style.Tema_Dialogo);
        guardaNombre.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guardaNombre.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        guardaNombre.setCancelable(true);
        guardaNombre.setContentView(R.layout.dialogo_capturar_nombre_color);
        guardaNombre.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final String color = "#"+convert(seekbarR.getValue()) + convert(seekbarG.getValue()) + convert(seekbarB.getValue());
        name = guardaNombre.findViewById(R.id.nombre);
        if(recuperar) if(nombreColor != null) name.append(nombreColor);

        Button cancel, acep;
        cancel =guardaNombre.findViewById(R.id.cancel);
        acep = guardaNombre.findViewById(R.id.acep);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaNombre.dismiss();
            }
        });

        acep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrandonombre = false;
                // Accepting appends "name#rrggbb", the format the palette loader splits at its
                // last '#'. It then rewrites colores.txt in full with one line per colour and
                // rebuilds the spinner, keeping the current position. The spinner is rebuilt even
                // when the write fails.
                int actual = listaColores.getSelectedItemPosition();
                ArrayList<String> listilla = file.getData("colores.txt");
                listilla.add(name.getText().toString()+color);
                String aux = "";
                for (int x = 0; x < listilla.size(); x++) {
                    aux = aux + listilla.get(x) + "\n";
                }
                if(file.setData(aux,"colores.txt")) mostrarMensaje("Se guardarón los cambios");
                else mostrarMensaje("Ocurrio un error inesperado");
                //Cargamos la lista de colores con el color agregado
                actualizarLista(listilla,actual);
                guardaNombre.dismiss();
            }
        });

        // Any dismissal, whether by accept, cancel or back, clears the pending-dialog marker in
        // 'guardarcolor' so a later restore does not reopen the dialog.
        guardaNombre.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferences preferencias = getSharedPreferences("guardarcolor", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putBoolean("dialogo", false);
                editor.commit();
                mostrandonombre = false;
            }
        });

        guardaNombre.show();
    }

    //Método para actualizar el contenido de la lista al agregar un nuevo color
    public void actualizarLista(ArrayList<String> list, int coloractual){
        // Replaces colores with the new list so spinner positions still index it, then rebuilds
        // the adapter and restores coloractual. The new colour is last in the list, so the
        // selection does not move to it.
        colores = list;
        List<ColorInfo> items = new ArrayList<ColorInfo>(colores.size());
        for (int x = 0; x < colores.size(); x++) {
            String temp = colores.get(x);
            int p = temp.lastIndexOf('#');
            items.add(new ColorInfo(temp.substring(0, p), temp.substring(p, temp.length())));
        }
        listaColores.setAdapter(new AdaptadorListadeColores(context, items));
        listaColores.setSelection(coloractual);
    }

    //Codigo que configura el tiempo del sensor PIR
    public void configurarSensor(final String peticion){
        // Opens the sensor-time dialog. peticion "sensor" is the switch-on path from sensor(): the
        // value starts at 1, and accept sends t and s and marks the sensor on. Any other value,
        // such as "pir" from the long press, starts at the current tiempoSensor and only sends and
        // stores the new time.
        vibracion.vibrate(100);
        personalizado = new Dialog(context, R.style.Tema_Dialogo);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalizado.setCancelable(true);
        personalizado.setContentView(R.layout.dialogo_tiempo_sensor);
        final TextView tiempo;
        final Button plus,minus,acep,cancel;

        tiempo = personalizado.findViewById(R.id.tiempo);
        if(!peticion.equals("sensor")) tiempo.setText(String.valueOf(tiempoSensor));
        else tiempo.setText("1");

        plus = personalizado.findViewById(R.id.mas);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value wraps within 1 to 30: plus at 30 goes to 1, and minus at 1 goes to 30.
                // It is parsed back from the TextView on each press, so the text must stay
                // numeric.
                if(Integer.parseInt(tiempo.getText().toString())>=30){
                    tiempo.setText("1");
                }else{
                    tiempo.setText(String.valueOf(Integer.parseInt(tiempo.getText().toString())+1));
                }
            }
        });

        minus = personalizado.findViewById(R.id.menos);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.parseInt(tiempo.getText().toString())<=1){
                    tiempo.setText("30");
                }else {
                    tiempo.setText(String.valueOf(Integer.parseInt(tiempo.getText().toString())-1));
                }
            }
        });

        acep = personalizado.findViewById(R.id.acep);
        acep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(peticion.equals("sensor")) {
                    Conexion.write("t"+tiempo.getText().toString()+"\n");
                    Conexion.write("s\n");
                    sensoracti = 1;
                    prendida = 0;
                    tiempoSensor = Integer.parseInt(tiempo.getText().toString());
                }else{
                    tiempoSensor = Integer.parseInt(tiempo.getText().toString());
                    Conexion.write("t"+tiempo.getText().toString()+"\n");
                }
                personalizado.dismiss();
            }
        });

        cancel = personalizado.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizado.dismiss();
            }
        });
        personalizado.show();
    }

    //Método encargado de pasar que la lampara se apague a una determinada hora
    public void monitoreaHora(){
        // Starts a background watcher for the auto-off deadline. tiempoApagado is turned into
        // minutes (1 to 5, 2 to 15, 3 to 30, anything else 0). These minutes and the start time
        // stored as 'hactual' go to VerificarAutoapagado on each pass of the loop.
        SharedPreferences preferencias = getSharedPreferences("autoapagado", Context.MODE_PRIVATE);
        final long horapasada = preferencias.getLong("hactual",0);
        int minutos = 0;
        switch (tiempoApagado){
            case 1:
                minutos =5;
                break;
            case 2:
                minutos =15;
                break;
            case 3:
                minutos =30;
                break;
        }
        final int finalMinutos = minutos;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls without pause until monitoreaHora is cleared. It is cleared by expiry in
                // VerificarAutoapagado, by choosing "desactivado" in the auto-off dialog, or by
                // onPause. horapasada is read once, when the thread starts; a newer start time
                // stored by the auto-off dialog ends this watcher, so only the latest one runs.
                while(monitoreaHora && horapasada == preferencias.getLong("hactual",0)) {
                    VerificarAutoapagado(horapasada,finalMinutos);
                }
            }
        }).start();
    }

    //Método a cargo de verificar si aun no ha llegado la hora para el autoapago
    public boolean VerificarAutoapagado(long horaAnterior,int t){
        // Returns whether the deadline has passed. On expiry it clears the auto-off and power
        // flags and saves them through Guardar, and clearing monitoreaHora ends the watcher's
        // loop. It runs on the watcher thread, not the UI thread.
        boolean expirada = false;
        long actual = System.currentTimeMillis();
        // The deadline fires 10 s early: saved time + t minutes − 10000 ms. For t = 15 that is
        // 900000 − 10000 = 890000 ms after the stored moment. With t = 0, or with no stored time
        // (default 0), the condition is already true and it expires on the first check. No command
        // is written to the lamp here; only the local state is reset and saved.
        if(actual>=(horaAnterior+(t*DateUtils.MINUTE_IN_MILLIS)-10000)) {
            monitoreaHora = false;
            tiempoApagado = 0;
            prendida = 0;
            Guardar();
            expirada = true;
        }
        return expirada;
    }

    //Clase personalizada para verificar el estado del BT solicitado
    class ActivandoBT extends AsyncTask<Void, Void, Void>{
        /**
         * Read by onPostExecute; it becomes true once the adapter reports that it is enabled.
         */
        boolean btactivo =false;

        @Override
        protected void onPreExecute(){
            // Orientation is locked while the progress dialog shows, so a rotation cannot recreate
            // the activity during the task; onPostExecute unlocks it.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            personalizado = new Dialog(PruebaControl.this, R.style.Tema_Dialogo);
            personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
            personalizado.setCancelable(false);
            personalizado.setContentView(R.layout.dialogo_conectando);
            TextView titulo = personalizado.findViewById(R.id.titulo);
            titulo.setText("Activando Bluetooth...          ");
            personalizado.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            myBluetooth.enable();
            // Espera hasta que el BT quede activado
            while (!myBluetooth.isEnabled()) {
                btactivo = false;
            }
            if(myBluetooth.isEnabled()) btactivo = true;
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            personalizado.dismiss();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

            //Verifica si se pudo activar el BT
            if(btactivo){
                if (file.getData("config.txt").get(2).equals("si")){
                    addressBT = file.getData("lamp.txt").get(0);
                    new ConnectBT().execute();
                }else {
                    mostrarListaBT();
                }
            } else {
                if (toast!= null)toast.cancel();
                toast = Toast.makeText(PruebaControl.this,R.string.erroractiBT,Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Opens the RFCOMM link to addressBT off the UI thread. On success it hands the stream,
     * adapter and address to Conexion and resends the current palette colour and brightness. On
     * failure it shows a message and reopens the device list so another device can be picked.
     */
    class ConnectBT extends AsyncTask<Void, Void, Void>
    {
        /**
         * Starts true and is cleared only by an IOException while the socket is set up or
         * connected.
         */
        private boolean conexion_exitosa = true;

        @Override
        protected void onPreExecute()
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            personalizado = new Dialog(PruebaControl.this.context, R.style.Tema_Dialogo);
            personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
            personalizado.setCancelable(false);
            personalizado.setContentView(R.layout.dialogo_conectando);
            TextView titulo = personalizado.findViewById(R.id.titulo);
            titulo.setText("Conectando...                   ");
            personalizado.show();
        }

        @Override
        protected Void doInBackground(Void... devices)
        {
            try
            {
                // A socket is opened only when none exists or Conexion reports no live connection.
                // Otherwise the task opens nothing, and onPostExecute treats the result as a
                // success.
                if (btSocket == null || !Conexion.isConnected())
                {
                    myBluetooth = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice dispositivo = myBluetooth.getRemoteDevice(addressBT);
                    btSocket = dispositivo.createInsecureRfcommSocketToServiceRecord(myUUID);
                    // Discovery is cancelled before connecting, since an ongoing scan slows down a
                    // connection attempt.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    btSocket.connect();
                    outputStream = btSocket.getOutputStream();
                }
            }
            catch (IOException e)
            {
                conexion_exitosa = false;
                System.out.println(e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            if (!conexion_exitosa)
            {
                personalizado.dismiss();
                if (toast!= null)toast.cancel();
                toast = Toast.makeText(context,R.string.conexion_fallida,Toast.LENGTH_LONG);
                toast.show();
                mostrarListaBT();
            }
            else{
                if (toast!= null)toast.cancel();
                toast = Toast.makeText(context,R.string.conexion_exitosa, Toast.LENGTH_SHORT);
                toast.show();
                Conexion.setOutputStream(outputStream);
                Conexion.setBluetooth(myBluetooth);
                Conexion.setDireccionBT(addressBT);
                Conexion.setConnect(true);
                // In colour mode the lamp receives the saved palette colour and brightness right
                // after connecting. The colour is read from colores at the spinner's position, so
                // the two must stay in step. Manual mode sends nothing here.
                if (!switchManual.isChecked()) {
                    String auxColor = colores.get(listaColores.getSelectedItemPosition());
                    int p = auxColor.lastIndexOf('#');
                    auxColor = auxColor.substring(p, auxColor.length());
                    colorLampara= hextodec(auxColor);
                    Conexion.write("c" + colorLampara + "\n");
                    Conexion.write("b" + String.valueOf(seekbarBrillo.getValue()) + "\n");
                }
                // The connected address is also stored as 'lampActual' in 'Preferencias'.
                SharedPreferences preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("lampActual",addressBT);
                editor.commit();
                personalizado.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            System.out.println("Se cancelo el pedo");
        }
    }

    /**
     * Exit path used when config.txt asks for Bluetooth to be turned off. It saves the state
     * first, disables the adapter and waits for it, then closes the connection and finishes.
     */
    class DesactiBt extends AsyncTask<Void, Void, Void>{
        boolean btactivo = true;
        @Override
        protected void onPreExecute(){
            Guardar();
            personalizado = new Dialog(PruebaControl.this.context, R.style.Tema_Dialogo);
            personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE);
            personalizado.setCancelable(false);
            personalizado.setContentView(R.layout.dialogo_conectando);
            TextView titulo = personalizado.findViewById(R.id.titulo);
            titulo.setText("Finalizando aplicación...          ");
            personalizado.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            myBluetooth.disable();
            // Espera hasta que el BT quede desactivado
            while(myBluetooth.isEnabled()){
                btactivo  = true;
            }
            btactivo = false;
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            Conexion.closeConnection();
            Conexion.setConnect(false);
            personalizado.dismiss();
            // btactivo is false once the wait loop ends, so this branch runs whenever
            // doInBackground completes.
            if(!btactivo){
                inesperado = false;
                finish();
            }
        }
    }

    /**
     * Builds and stores the coordinate map when none exists for this orientation. onPreExecute
     * measures padre and gets the component list on the UI thread. doInBackground writes each
     * component's values to the llave preferences file. onPostExecute reloads the values and
     * finishes the same setup that onResume does when a map already exists.
     */
    class CrearVista extends AsyncTask<Void,Void,Void>{
        int[] Auxvalores;
        int anchoC, altoC;
        /**
         * This llave shadows the activity's field of the same name and is set from rotacion in the
         * same way.
         */
        String llave;
        ArrayList<Componente> lista_componentes;
        @Override
        protected void onPreExecute() {
            anchoC = padre.getWidth();
            altoC = padre.getHeight();
            if(rotacion == 0) lista_componentes = new Obtenervista(context,anchoC,altoC,rotacion).getComponentesV();
            else lista_componentes = new Obtenervista(context,anchoC,altoC,rotacion).getComponentesH();
        }

        @Override
        protected Void doInBackground(Void... devices)
        {
            if(rotacion==0) llave = "ComponentesV";
            else llave = "ComponentesH";

            SharedPreferences preferencias = getSharedPreferences(llave, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            try {
                if (lista_componentes.size() > 0) {
                    for (int x = 0; x < lista_componentes.size(); x++) {
                        // Each component is stored under its list index as a comma-joined line
                        // with a trailing comma and newline: {120, 80, 10, 20} becomes
                        // "120,80,10,20,\n". Components returning null are skipped, which leaves
                        // their index unused. The measured size is saved as 'ancho' and 'alto'.
                        // Nothing is committed for an empty list.
                        Auxvalores = lista_componentes.get(x).getValores();
                        if (Auxvalores != null) {
                            String datos = "";
                            for (int y = 0; y < Auxvalores.length; y++) {
                                datos = datos + Auxvalores[y] + ",";
                            }
                            datos = datos + "\n";
                            editor.putString(String.valueOf(x), datos);
                        }
                    }
                    editor.putInt("ancho", anchoC);
                    editor.putInt("alto", altoC);
                    editor.commit();
                }
            }catch (Exception e){System.out.println(e);}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the list was empty or the write threw, the map still does not exist and the
            // screen stays unbuilt.
            if (Elementos.exist(context, llave)) {
                valores = Elementos.RecuperarValores(context, rotacion);

                colores = file.getData("colores.txt");

                //Se cargan los colores en la lista de menu
                try {
                    List<ColorInfo> items = new ArrayList<ColorInfo>(colores.size());
                    for (int x = 0; x < colores.size(); x++) {
                        String temp = colores.get(x);
                        int p = temp.lastIndexOf('#');
                        items.add(new ColorInfo(temp.substring(0, p), temp.substring(p, temp.length())));
                    }
                    listaColores.setAdapter(new AdaptadorListadeColores(context, items));
                    listaColores.setSelection(0);

                } catch (Exception e) {
                    System.out.println("No se puedieron agregar los colores a la lista");
                }

                // The bars are built from rows 5 and 7 as they are in onResume, and Recuperar and
                // ColocarElementos then run in the same order.
                seekbarBrillo = new SeekBarB(context, valores[5][0], valores[5][1]);
                seekbarR = new SeekBarP(context, valores[7][0] / 3, valores[7][1]);
                seekbarG = new SeekBarP(context, valores[7][0] / 3, valores[7][1]);
                seekbarB = new SeekBarP(context, valores[7][0] / 3, valores[7][1]);
                seekbarBrillo.setcolor(Color.argb(255, 255, 223, 0), Color.argb(55, 255, 223, 0));
                seekbarR.setcolor(Color.argb(255, 255, 0, 0), Color.argb(55, 255, 0, 0));
                seekbarG.setcolor(Color.argb(255, 0, 255, 0), Color.argb(55, 0, 255, 0));
                seekbarB.setcolor(Color.argb(255, 0, 0, 255), Color.argb(55, 0, 0, 255));

                Recuperar();
                //Se cargan las posiciones
                ColocarElementos();
            }
        }
    }
}
