/*
 * Lets the user pick an alarm time with its sound, colour, volume, brightness, vibration and
 * remaining-time options, then schedules an exact wake-up broadcast to RecibeAlarma. The first
 * time an orientation is shown, CrearVista measures the root view and stores the component sizes
 * under an orientation key, and ColocarElementos applies them. Later visits read those stored
 * sizes directly. The chosen options go to the "valoresAlarma" preferences on every pause and
 * Recuperar reads them back. "vistaConfigAlarma" carries the picked hour, minute and open-dialog
 * state across a rotation. Calarma and Cactual, truncated to the minute, feed both the alarm
 * trigger and the remaining-time message.
 */
package com.selronix.ilumialamp;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selronix.ilumialamp.Componentes.Componente;
import com.selronix.ilumialamp.Componentes.Elementos;
import com.selronix.ilumialamp.Data.File;
import com.selronix.ilumialamp.SpinnerPersonalizado.AdaptadorListadeColores;
import com.selronix.ilumialamp.SpinnerPersonalizado.ColorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class OpcionesAlarma extends AppCompatActivity {
    private LinearLayout[] Opcion = new LinearLayout[7];
    /**
     * vbrillo is the brightness slider's progress plus 10, so with the maximum of 90 it spans 10
     * to 100. vcolor and vsonido are list positions restored from preferences and applied later by
     * poblarListas.
     */
    private int vbrillo=0, vcolor=0, vsonido=0;
    private TextView[] Titulos = new TextView[7];
    private Spinner sonido, color;
    private SeekBar volumen, brillo;
    private CheckBox trestante, vibracion;
    private Context context;
    private File file;
    private ArrayList<String> colores;
    private TextView hora;
    private Dialog personalizado;
    private Calendar Calarma, Cactual;
    /**
     * Picked hour (0-23) and minute. Both stay -1 until mandarHora or Recuperar sets them, and
     * recuperarDatos reopens the picker only when neither is -1.
     */
    private int horas=-1, minutos=-1;
    private long alarma;
    /**
     * modificoHora marks a time accepted in the picker. roto is read back from the rotation
     * preferences, where onSaveInstanceState always stores true.
     */
    private boolean modificoHora=false, roto=false;
    private RelativeLayout padre;
    private LinearLayout layoutOpciones;
    private ScrollView scrollView;
    private Button establecer_alarma;
    private Toast toast;
    private String codigoColor;
    private Intent intentAlarma=null;
    private AlarmManager alarmManager;
    private PendingIntent intentoPendiente;
    private AudioManager audioManager;
    /**
     * Rows of stored component geometry as ColocarElementos reads them: row 0 is the options area
     * size, row 1 the button size and its x,y, row 2 each option's size.
     */
    private int valores[][];
    /**
     * Preferences name for the layout sizes, so each orientation keeps its own measured geometry.
     */
    private String llave;
    private int rotacion;
    /**
     * True when the accepted time equals the current minute. Such an alarm is pushed one full day
     * ahead instead of firing now.
     */
    private boolean igual=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opciones_alarma);
        context = this;
        Cactual = Calendar.getInstance();//obtener el tiempo actual
        Cactual.setTimeInMillis(System.currentTimeMillis());
        Cactual.set(Calendar.SECOND, 0);//truncado en 0, es necesario!
        Cactual.set(Calendar.MILLISECOND, 0);
        Calarma = Calendar.getInstance();//obtener el tiempo de la alarma(la misma de ahorita)
        Calarma.setTimeInMillis(System.currentTimeMillis());
        Calarma.set(Calendar.SECOND, 0);//trucar en 0, es necesario!
        Calarma.set(Calendar.MILLISECOND, 0);

        Display display = getWindowManager().getDefaultDisplay();
        padre = findViewById(R.id.padre);
        scrollView = findViewById(R.id.scroll);
        layoutOpciones = findViewById(R.id.layoutpadre);
        establecer_alarma = findViewById(R.id.alarma);
        hora = findViewById(R.id.hora);
        sonido=findViewById(R.id.sonidoAlarma);
        color=findViewById(R.id.listaColores);
        volumen=findViewById(R.id.volumen);
        brillo=findViewById(R.id.brillo);
        vibracion = findViewById(R.id.vibrar);
        trestante = findViewById(R.id.trestante);
        intentAlarma = new Intent(this, RecibeAlarma.class);
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The volume slider runs from 0 to the music stream's maximum. Brightness runs from 0 to
        // 90 and is later offset by 10.
        volumen.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        brillo.setMax(90);

        // A placeholder dialog, so onSaveInstanceState can call isShowing before the picker has
        // ever been opened.
        personalizado = new Dialog(context, R.style.Tema_Reloj);


        // Looks up opc0..opc6 and topc0..topc6 by name, so the layout must define all seven pairs
        // for ColocarElementos to size them.
        for(int x=0;x<Opcion.length;x++){
            int idopcion = getResources().getIdentifier("opc"+x, "id", getPackageName());
            Opcion[x]=findViewById(idopcion);
            idopcion = getResources().getIdentifier("topc"+x, "id", getPackageName());
            Titulos[x]=findViewById(idopcion);
        }

        // Only ROTATION_0 counts as vertical. Rotations of 90, 180 and 270 all select the
        // horizontal key and CrearVista's four-row split.
        if(display.getRotation() == Surface.ROTATION_0) {
            rotacion = 0;
            llave = "OpcionesAV";
        } else{
            rotacion = 1;
            llave = "OpcionesAH";
        }

        file = new File(this);
        // With stored geometry the screen is filled at once. Otherwise CrearVista runs after a 250
        // ms delay, so padre has been laid out and reports a real width and height.
        if(Elementos.exist(this, llave)) {
            valores = Elementos.getValues(context, llave);
            Recuperar();
            ColocarElementos();
        }else{
            Handler esperar = new Handler();
            esperar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CrearVista().execute();
                }
            }, 250);
        }

        brillo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
                // Progress 0..90 becomes 10..100; for example, progress 35 gives 45.
                vbrillo = progreso + 10;
                System.out.println("Brillo = " + vbrillo);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Persists the current selections every time the screen leaves the foreground, including
        // on rotation.
        Guardar();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        System.out.println("Guardando2...");
        // Rotation state goes to preferences rather than the Bundle, and recuperarDatos reads it
        // back in onRestoreInstanceState.
        SharedPreferences preferencias=getSharedPreferences("vistaConfigAlarma", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferencias.edit();
        editor.putBoolean("modificohora", modificoHora);
        System.out.println("Modifico = "+modificoHora+"hora = "+horas+", minutos = "+minutos);
        // An open picker is dismissed here and flagged, so recuperarDatos can reopen it with the
        // same horas and minutos.
        if(personalizado.isShowing()){
            System.out.println("Ocultando cuadro de dialogo...");
            personalizado.dismiss();
            editor.putBoolean("dialogo", true);
        }else{
            editor.putBoolean("dialogo", false);
        }

        editor.putInt("horas", horas);
        editor.putInt("minutos", minutos);
        editor.putBoolean("igual", igual);
        editor.putBoolean("roto", true);
        editor.commit();

    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        recuperarDatos();
    }

   /**
    * Click handler for the time field; it opens the picker at the current horas and minutos.
    */
   public void Reloj(View v){
       mostrarDialogoReloj(false);
   }
    /**
     * Click handler for the set-alarm button. It stores the options, schedules the alarm and shows
     * the remaining time, then closes with a slide animation.
     */
    public void Guardar(View view){
        GuardaconfigAlarma();
        CalcularhorasRestantes();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
    /**
     * Applies the stored pixel sizes, then fills the spinners and time label, and only then makes
     * padre visible, so the screen appears already sized. valores must be loaded first.
     */
    public void ColocarElementos(){
        scrollView.getLayoutParams().width=valores[0][0];
        scrollView.getLayoutParams().height=valores[0][1];
        layoutOpciones.getLayoutParams().width=valores[0][0];
        layoutOpciones.getLayoutParams().height=valores[0][1];
        establecer_alarma.getLayoutParams().width=valores[1][0];
        establecer_alarma.getLayoutParams().height=valores[1][1];
        establecer_alarma.setX(valores[1][2]);
        establecer_alarma.setY(valores[1][3]);
        // Option titles grow by half; for example, 24 px becomes 36 px.
        float size = Titulos[0].getTextSize();
        size+=size/2;
       for(int x=0;x<=6;x++) {
          Opcion[x].getLayoutParams().width = valores[2][0];
          Opcion[x].getLayoutParams().height = valores[2][1];
          Titulos[x].setTextSize(COMPLEX_UNIT_PX, size);
       }
        // Doubling then halving leaves the size as it was (30 px becomes 60 and is set back to 30
        // px). That size is applied to the time label and both check boxes.
        size = hora.getTextSize();
        size *= 2;
        hora.setTextSize(COMPLEX_UNIT_PX, size / 2);
        vibracion.setTextSize(COMPLEX_UNIT_PX, size / 2);
        trestante.setTextSize(COMPLEX_UNIT_PX, size/2);
        // mandarHora then overwrites the time shown by Recuperar with the current time and resets
        // horas and minutos to now.
        poblarListas();
        mandarHora();
        padre.setVisibility(View.VISIBLE);
    }
    public void poblarListas(){
        // Sound names come from the sonidos array resource, and vsonido restores the saved choice.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sonidos, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        sonido.setAdapter(adapter);
        sonido.setSelection(vsonido);
        // Each line of colores.txt is "name#RRGGBB"; the name is the part before the last '#',
        // and the colour keeps its '#'.
        colores=file.getData("colores.txt");
        try {
            List<ColorInfo> items = new ArrayList<>(colores.size());
            for (int x = 0; x < colores.size(); x++) {
                String temp=colores.get(x);
                int p = temp.lastIndexOf('#');
                // A line without '#' makes lastIndexOf return -1, substring throws, and the catch
                // below leaves the colour list without an adapter.
                items.add(new ColorInfo(temp.substring(0, p), temp.substring(p, temp.length())));
            }
            color.setAdapter(new AdaptadorListadeColores(this, items));
            color.setSelection(vcolor);
            // Selecting a colour stores its position and its decimal "r,g,b" form, which Guardar
            // and GuardaconfigAlarma save as codigoColor.
            color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                    vcolor = pos;
                    codigoColor = hextodec(((ColorInfo) parentView.getItemAtPosition(pos)).getIcono());
                }

                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });
        } catch (Exception e1) {
           System.out.println("No se puedieron agregar los colores a la lista");
        }

    }
    /**
     * Converts "#RRGGBB" to decimal "r,g,b"; for example, "#FF8000" gives "255,128,0". The first
     * character is skipped whatever it is, and a non-hex digit throws NumberFormatException.
     */
    public static String hextodec(String color){
        String dec=String.valueOf(Integer.parseInt(color.substring(1, 3),16))+","+String.valueOf(Integer.parseInt(color.substring(3, 5),16))
                +","+String.valueOf(Integer.parseInt(color.substring(5, color.length()),16));

        return dec;
    }
    /**
     * Shows the current time in 12-hour form and stores its 24-hour hour. For example, 7:05 in the
     * evening shows "07:05 PM" with horas 19 and minutos 5.
     */
    public void mandarHora(){
        long mil = System.currentTimeMillis();
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(mil);
        Date date=calendar.getTime();
        String vv = new SimpleDateFormat("hh:mm a").format(date);
        horas=date.getHours();
        minutos=date.getMinutes();
        hora.setText(vv);
    }
    /**
     * Saves the visible choices under keys "0" to "7" in valoresAlarma. Recuperar reads the same
     * keys, so the numbering must match in both.
     */
    public void Guardar(){
        System.out.println("Guardando...");
        SharedPreferences preferencias=getSharedPreferences("valoresAlarma",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferencias.edit();
        editor.putString("0", hora.getText().toString());
        editor.putInt("1",sonido.getSelectedItemPosition());
        editor.putInt("2",color.getSelectedItemPosition());
        editor.putString("3",codigoColor);
        editor.putInt("4", volumen.getProgress());
        editor.putInt("5", brillo.getProgress());
        editor.putBoolean("6", vibracion.isChecked());
        editor.putBoolean("7", trestante.isChecked());
        editor.commit();
    }
    /**
     * Restores the saved choices, with first-run defaults of "00:00", half the music stream
     * maximum for volume and 45 for brightness. Spinner positions only go into vsonido and vcolor,
     * which poblarListas applies later.
     */
    public void Recuperar(){
        SharedPreferences preferencias=getSharedPreferences("valoresAlarma",Context.MODE_PRIVATE);
        hora.setText(preferencias.getString("0", "00:00"));
        vsonido=preferencias.getInt("1", 0);
        vcolor=preferencias.getInt("2", 0);
        codigoColor=preferencias.getString("3",null);
        volumen.setProgress(preferencias.getInt("4", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2));
        brillo.setProgress(preferencias.getInt("5", brillo.getMax() / 2));
        vibracion.setChecked(preferencias.getBoolean("6", false));
        trestante.setChecked(preferencias.getBoolean("7", false));
        // Also takes the last picked hour and minute from the rotation preferences, defaulting to
        // 0.
        preferencias=getSharedPreferences("vistaConfigAlarma",Context.MODE_PRIVATE);
        horas=preferencias.getInt("horas", 0);
        minutos=preferencias.getInt("minutos", 0);
    }

    /**
     * Builds a new full-screen picker each time, so the field always refers to the dialog
     * currently open.
     */
    public void mostrarDialogoReloj(boolean actualizar){
        personalizado = new Dialog(context, R.style.Tema_Reloj);
        personalizado.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hiding Title
        personalizado.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        personalizado.setCancelable(true);
        personalizado.setContentView(R.layout.dialogo_reloj);
        final TimePicker reloj = personalizado.findViewById(R.id.timePicker);
        Button aceptar = personalizado.findViewById(R.id.aceptar);
        Button cancelar = personalizado.findViewById(R.id.cancelar);
        if(actualizar){//se actualiza la hora y los minutos
            // setHour and setMinute exist from API 23; older releases use setCurrentHour and
            // setCurrentMinute.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                reloj.setHour(horas);
                reloj.setMinute(minutos);
            }else{
                reloj.setCurrentHour(horas);
                reloj.setCurrentMinute(minutos);
            }
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                reloj.setHour(horas);
                reloj.setMinute(minutos);
            }else{
                reloj.setCurrentHour(horas);
                reloj.setCurrentMinute(minutos);
            }
        }


        // Accept rebuilds Calarma from the picked time and checks whether it matches the current
        // minute. It then moves a time already passed to tomorrow before showing it.
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    horas=reloj.getHour();
                    minutos=reloj.getMinute();
                }else{
                    horas=reloj.getCurrentHour();
                    minutos=reloj.getCurrentMinute();
                }
                // Calarma restarts at the current date only on accept, so cancelling keeps the
                // chosen time; only hour and minute are replaced.
                Calarma = Calendar.getInstance();//obtener el tiempo de la alarma(la misma de ahorita)
                Calarma.set(Calendar.HOUR_OF_DAY, horas);//asignar hora
                Calarma.set(Calendar.MINUTE, minutos);//asiognar minutoos
                Calarma.set(Calendar.SECOND, 0);//truncar en cero, es necesario!
                Calarma.set(Calendar.MILLISECOND, 0);
                Date dateAlarm =Calarma.getTime();
                final String string_alarma = new SimpleDateFormat("hh:mm a").format(dateAlarm);

                Cactual = Calendar.getInstance();//obtener el tiempo actual
                Cactual.setTimeInMillis(System.currentTimeMillis());
                final Date dateActual =Cactual.getTime();
                final String string_actual = new SimpleDateFormat("hh:mm a").format(dateActual);

               // Compared as "hh:mm a" text, so any time within the current minute counts as
               // equal; for example, picking 08:30 AM at 08:30:45 AM.
               if(string_alarma.equals(string_actual))
                   igual=true;
               else
                   igual=false;
               pasarAMananaSiYaPaso();

                hora.setText(new SimpleDateFormat("hh:mm a").format(dateAlarm));
                modificoHora=true;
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
        // Polls the picker while the dialog stays open, so horas and minutos follow the wheel and
        // onSaveInstanceState stores what is on screen.
        new Thread(new Runnable() {
            public void run() {
                while(personalizado.isShowing()){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        horas=reloj.getHour();
                        minutos=reloj.getMinute();
                    }else{
                        horas=reloj.getCurrentHour();
                        minutos=reloj.getCurrentMinute();
                    }
                }
            }
        }).start();
    }
    /**
     * An hour already past today, other than the current minute ("igual"), is tomorrow's.
     */
    public void pasarAMananaSiYaPaso(){
        // Cactual must be refreshed before the call. For example, picking 06:00 at 22:00 moves
        // Calarma to 06:00 the next day.
        if(!igual && Calarma.before(Cactual))
            Calarma.add(Calendar.DAY_OF_MONTH, 1);
    }
    /**
     * Restores rotation state. If the picker was showing it is reopened; otherwise Calarma is
     * rebuilt from horas and minutos when a time was accepted or the roto flag is set, and
     * redisplayed.
     */
    public void recuperarDatos(){
        SharedPreferences preferencias=getSharedPreferences("vistaConfigAlarma",Context.MODE_PRIVATE);
        horas=preferencias.getInt("horas", 0);
        minutos=preferencias.getInt("minutos", 0);
        roto=preferencias.getBoolean("roto", false);
        igual=preferencias.getBoolean("igual", true);
        System.out.println("La hora que va a mostrar es: "+String.valueOf(horas)+":"+String.valueOf(minutos));
        if(preferencias.getBoolean("dialogo", false)){
            if(horas!=-1 && minutos!=-1)
                mostrarDialogoReloj(true);
        }else{
            System.out.println("Se decto modificación en la hora = "+preferencias.getBoolean("modificohora", false));
            if(preferencias.getBoolean("modificohora", false) || roto){
                System.out.println("Estructurando la hora: "+String.valueOf(horas)+":"+String.valueOf(minutos));
                modificoHora=false;
                Calarma = Calendar.getInstance();
                Calarma.set(Calendar.HOUR_OF_DAY, horas);//asignar hora
                Calarma.set(Calendar.MINUTE, minutos);//asiognar minutoos
                Calarma.set(Calendar.SECOND, 0);//truncar en cero, es necesario!
                Calarma.set(Calendar.MILLISECOND, 0);
                pasarAMananaSiYaPaso();
                Date dateAlarm =Calarma.getTime();
                hora.setText(new SimpleDateFormat("hh:mm a").format(dateAlarm));
            }
        }

    }
    /**
     * Writes the options to valoresAlarma through Guardar first. It then stores brightness,
     * volume, colour and the display flags under separate keys in the Alarma preferences.
     */
    public void GuardaconfigAlarma(){
        Guardar();
        SharedPreferences preferencias=getSharedPreferences("Alarma", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferencias.edit();
        editor.putInt("brilloA", brillo.getProgress());
        editor.putInt("volA", volumen.getProgress());
        editor.putInt("poscolorA",vcolor);
         editor.putString("colorA",codigoColor);
        editor.putBoolean("mostrartrestante", trestante.isChecked());
        editor.putBoolean("vibrar", vibracion.isChecked());
        editor.commit();
    }
    /**
     * Uses Cactual as last set, at creation or on accept, not the moment of the click.
     */
    public void CalcularhorasRestantes(){
       ProgramarYAvisar(Cactual.getTimeInMillis(), Calarma.getTimeInMillis(), trestante.isChecked());

    }
    /**
     * Schedules the alarm first, then optionally shows the time left. For example, 07:15 now and
     * an alarm at 09:20 give 125 minutes, shown as "2 horas y 5 minutos."; 45 minutes show as "00
     * horas y 45 minutos.", and exactly 1 uses "minuto".
     */
    public void ProgramarYAvisar(long horaactual, long horaalarma, boolean mostrartrestante){
        long tiemporestante;
        long actualreal;
        long alarmareal;
        actualreal=TruncarHora(horaactual);
        alarmareal=TruncarHora(horaalarma);
        tiemporestante=alarmareal-actualreal;
        ConfirmarAlarma();
        if(mostrartrestante) {
            String mensaje = "La alarma sonará en ";
            // ConfirmarAlarma pushed a same-minute alarm a day ahead, so the text is fixed at 24
            // hours.
            if(igual){
                mensaje+="24 horas y 0 minutos.";
            }else{
                int minutosrestantes, horasrestantes, totalminutosrestantes;
                // Whole minutes, dropping any leftover seconds.
                totalminutosrestantes = (int) tiemporestante / 60000;
                if (totalminutosrestantes >= 60) {//mayor a una hora
                    horasrestantes = totalminutosrestantes / 60;
                    minutosrestantes = totalminutosrestantes % 60;
                    if (horasrestantes > 1)
                        mensaje += horasrestantes + " horas y ";
                    else
                        mensaje += horasrestantes + " hora y ";
                } else {//menor a una hora
                    mensaje += "00 horas y ";
                    minutosrestantes = totalminutosrestantes;
                }
                if (minutosrestantes < 2) {
                    if(minutosrestantes==0)
                        mensaje += minutosrestantes + " minutos.";
                    else
                        mensaje += minutosrestantes + " minuto.";
                }
                else
                    mensaje += minutosrestantes + " minutos.";
            }


            Mostrarmensaje(mensaje);
        }
    }
    /**
     * Rounds a millisecond time down to its minute. It keeps the first nine digits of a 13-digit
     * value and zeroes the last four, giving a multiple of 10 seconds, then subtracts the seconds
     * still shown. For example, a time 47.3 s into a minute drops to 40 s, then 40 s more.
     */
    public long TruncarHora(long hora){
        String obtenertamaño=String.valueOf(hora);
        System.out.println("Truncando a "+obtenertamaño);
        String nuevo=obtenertamaño.substring(0,9);
        nuevo+="0000";
        long horanueva = Long.parseLong(nuevo);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(horanueva);
        Date fecha=calendar.getTime();
        int segundosSobrantes=Integer.parseInt(new SimpleDateFormat("hh:mm:ss").format(fecha).substring(6,8));
        segundosSobrantes*=1000;
        return horanueva-segundosSobrantes;
    }
    /**
     * Same-minute alarms get one day added. The broadcast uses request code 0 with
     * FLAG_UPDATE_CURRENT, so each setting replaces the previous pending alarm, and RTC_WAKEUP
     * wakes the device at that wall-clock time.
     */
    public void ConfirmarAlarma(){
        long  milisalarma=Calarma.getTimeInMillis();
        if(igual) {
            System.out.println("Se le sumaron 24 horas");
            milisalarma+=AlarmManager.INTERVAL_DAY;
        }
        // RecibeAlarma forwards this "alarma" extra to the ActivaAlarma service.
        intentAlarma.putExtra("alarma","si");
        intentoPendiente = PendingIntent.getBroadcast(this, 0, intentAlarma, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, milisalarma, intentoPendiente);
        Guardar();
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(milisalarma);
        Date fecha=calendar.getTime();
        System.out.println("La alarma sonará a las "+new SimpleDateFormat("hh:mm:ss").format(fecha));
    }
    /**
     * Cancels the previous toast so repeated messages don't queue up.
     */
    public void Mostrarmensaje(String texto){
        if(toast!=null)
            toast.cancel();
        toast=Toast.makeText(this, texto, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Measures padre on the UI thread and writes the derived sizes to the orientation's
     * preferences in the background. It then loads those sizes and applies them.
     */
    class CrearVista extends AsyncTask<Void, Void, Void>{
        ArrayList<Componente> lista_componentes = new ArrayList<>();
        int anchoC, altoC, altoAreaBoton, altoBoton, anchoBoton, altoOpciones
                , altoOpcion;
        int[] Auxvalores;
        String llave;


        @Override
        protected void onPreExecute() {
            System.out.println("Creando vista...");
            anchoC=padre.getWidth();
            altoC=padre.getHeight();

            // Vertical uses 7/8 of the height for seven rows, horizontal 4/5 for four rows. For
            // example, a height of 1600 gives an options area of 1400, rows of 200, a button area
            // of 200, and a button 132 tall and half the width.
            if(rotacion == 0) {
                altoOpciones = (altoC * 7)/8;
                altoOpcion = altoOpciones / 7;
            }else{
                altoOpciones = (altoC * 4)/5;
                altoOpcion = altoOpciones / 4;
            }
            altoAreaBoton = altoC - altoOpciones;
            altoBoton = (altoAreaBoton/3)*2;
            anchoBoton = anchoC/2;

            lista_componentes.add(new Componente("Layout Opciones Alarma", anchoC, altoOpciones));
            lista_componentes.add(new Componente("Boton establecer alarma", anchoBoton, altoBoton));
            lista_componentes.add(new Componente("Opcion", anchoC, altoOpcion));

            lista_componentes.get(0).setPosx((int)padre.getX());
            lista_componentes.get(0).setPosy((int)padre.getY());
            // Centres the button in the bottom area; with the example above, its top is 1400 + 100
            // - 66 = 1434.
            lista_componentes.get(1).setPosx((anchoC/2)-(anchoBoton/2));
            lista_componentes.get(1).setPosy(altoOpciones + (altoAreaBoton / 2) - (altoBoton / 2));
        }

        @Override
        protected Void doInBackground(Void... devices) {
            // The inner llave shadows the activity's field, so it is recomputed here with the same
            // rule as onCreate.
            if(rotacion == 0)
                llave = "OpcionesAV";
            else
                llave = "OpcionesAH";

            SharedPreferences preferencias = getSharedPreferences(llave, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            try {
                if (lista_componentes.size() > 0) {
                    for (int x = 0; x < lista_componentes.size(); x++) {
                        Auxvalores = lista_componentes.get(x).getValores();
                        if (Auxvalores != null) {
                            // Each component is stored as "v1,v2,...,\n" under its list index "0",
                            // "1" or "2", matching the rows of valores.
                            String datos = "";
                            for (int y = 0; y < Auxvalores.length; y++) {
                                datos += Auxvalores[y] + ",";

                            }
                            datos += "\n";
                            editor.putString(String.valueOf(x), datos);
                        }
                    }
                    editor.putInt("ancho", anchoC);
                    editor.putInt("alto", altoC);
                    editor.commit();
                }

            }catch (Exception e){
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reads the just-committed geometry back through Elementos before applying it.
            if(Elementos.exist(context, llave)){
                valores = Elementos.getValues(context, llave);
                Recuperar();
                ColocarElementos();
            }
        }

    }
}
