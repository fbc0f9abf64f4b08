/*
 * Robolectric tests for the alarm flow: choosing options in OpcionesAlarma, the AlarmManager entry
 * it schedules, RecibeAlarma starting the ActivaAlarma service, and the Alarma and SuenaAlarma
 * screens. Each test starts from the files restored by File.restablecer and a new Lampara. Helpers
 * open the options through the control screen's alarm icon, pick a time in the dialog, fire the
 * scheduled PendingIntent and run the started service by hand, because Robolectric records started
 * services without running them. Assertions read SharedPreferences, shadow alarms, toasts, the
 * media player and the text lampara.recibido returns.
 */
package com.selronix.ilumialamp;

import static com.selronix.ilumialamp.Anfitrion.clic;
import static com.selronix.ilumialamp.Anfitrion.dialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selronix.ilumialamp.Bluetooth.Conexion;
import com.selronix.ilumialamp.Data.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Las opciones de la alarma, la alarma que suena y sus pantallas. */
@RunWith(RobolectricTestRunner.class)
public class AlarmaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Lampara lampara;
    private ServiceController<ActivaAlarma> servicio;
    private ActivityController<OpcionesAlarma> controladorOpciones;

    @Before
    public void preparar() {
        // Restores the default files so writes made by an earlier test do not carry over.
        new File(app).restablecer();
        // Cada prueba es un proceso nuevo: los campos estáticos vuelven a su valor inicial
        ActivaAlarma.lanzarnotificacion = true;
        // Every media source is reported as 1000 ms long with no preparation delay, so the player
        // can prepare and play whichever sound the code chooses.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        lampara = new Lampara(true);
    }

    private ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private OpcionesAlarma abrirOpciones() {
        // Reaches OpcionesAlarma the way a user does: tap the alarm icon on the control, take the
        // intent it started and build the activity from that intent.
        PruebaControl control = Anfitrion.abrirControl();
        control.findViewById(R.id.iconalarma).performClick();
        Intent intent = shadowOf(control).getNextStartedActivity();
        controladorOpciones = Robolectric.buildActivity(OpcionesAlarma.class, intent).setup();
        OpcionesAlarma opciones = controladorOpciones.get();
        Spinner colores = (Spinner) opciones.findViewById(R.id.listaColores);
        // Later steps select entries in the color spinner, so the helper waits until it has an
        // adapter.
        Anfitrion.esperar(() -> colores.getAdapter() != null);
        return opciones;
    }

    private void guardarValoresAlarma(int brillo, int posColor, String color, boolean vibrar) {
        // Key 5 holds the brightness, 2 the color position, 3 the color as r,g,b, 4 the volume
        // (here 2) and 6 vibrate.
        app.getSharedPreferences("valoresAlarma", 0).edit().putInt("5", brillo).putInt("2", posColor)
                .putString("3", color).putInt("4", 2).putBoolean("6", vibrar).commit();
    }

    /** La hora actual, sin segundos, más los minutos dados; lejos del cambio de minuto. */
    private static Calendar dentroDe(int minutos) throws InterruptedException {
        // At second 57 or later it sleeps 4 s to get past the minute change, so the picked time
        // and the time the code reads afterwards fall in the same minute.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 57) Thread.sleep(4000);
        Calendar hora = Calendar.getInstance();
        // Seconds and milliseconds are zeroed because the picker sets only hour and minute, so the
        // expected trigger is a whole minute.
        hora.set(Calendar.SECOND, 0);
        hora.set(Calendar.MILLISECOND, 0);
        hora.add(Calendar.MINUTE, minutos);
        return hora;
    }

    /** Elige la hora en el reloj de las opciones y acepta. */
    private static void elegirHora(OpcionesAlarma opciones, Calendar hora) {
        opciones.findViewById(R.id.hora).performClick();
        TimePicker reloj = (TimePicker) dialogo().findViewById(R.id.timePicker);
        // HOUR_OF_DAY is the 24-hour value, e.g. 14 for 2 PM.
        reloj.setHour(hora.get(Calendar.HOUR_OF_DAY));
        reloj.setMinute(hora.get(Calendar.MINUTE));
        clic(R.id.aceptar);
    }

    /** Entrega a RecibeAlarma el intent del PendingIntent que se programó y corre el servicio que inicia. */
    private void dispararAlarma() throws Exception {
        // operation is the PendingIntent the code scheduled; sending it delivers its broadcast now
        // instead of at the trigger time.
        alarmas().getNextScheduledAlarm().operation.send();
        correrServicio();
    }

    /** Corre, con el "si", el servicio que RecibeAlarma inició. */
    private void correrServicio() {
        Anfitrion.esperar(() -> shadowOf(app).peekNextStartedService() != null);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1; detenerServicio
        // later sends id 2 through this same controller, so the stop reaches the instance that is
        // playing.
        servicio = Robolectric.buildService(ActivaAlarma.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** Entrega al servicio que suena el intent que RecibeAlarma inicia con el "no". */
    private void detenerServicio() {
        Anfitrion.esperar(() -> shadowOf(app).peekNextStartedService() != null);
        servicio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    private MediaPlayer sonido(Object pantalla) {
        // Reads the private field mMediaPlayer by reflection; the tests pass both the service and
        // the SuenaAlarma screen.
        return ReflectionHelpers.getField(pantalla, "mMediaPlayer");
    }

    @Test
    public void elegirOpcionesYProgramarLaAlarma() throws Exception {
        OpcionesAlarma opciones = abrirOpciones();
        Calendar ahora = dentroDe(0);
        elegirHora(opciones, ahora);
        // hh:mm a is the 12-hour format with an AM/PM marker, e.g. 02:05 PM.
        assertEquals(new SimpleDateFormat("hh:mm a").format(ahora.getTime()),
                ((TextView) opciones.findViewById(R.id.hora)).getText().toString());
        ((Spinner) opciones.findViewById(R.id.sonidoAlarma)).setSelection(1);
        ((Spinner) opciones.findViewById(R.id.listaColores)).setSelection(2);
        // Runs the looper once so the spinner selections are delivered before the other controls
        // change.
        Anfitrion.esperar(() -> true);
        ((SeekBar) opciones.findViewById(R.id.volumen)).setProgress(5);
        ((SeekBar) opciones.findViewById(R.id.brillo)).setProgress(40);
        ((CheckBox) opciones.findViewById(R.id.vibrar)).setChecked(true);
        ((CheckBox) opciones.findViewById(R.id.trestante)).setChecked(true);
        opciones.findViewById(R.id.alarma).performClick();

        // Expected keys: 1 sound position, 2 color position, 3 color, 4 volume, 5 brightness, 6
        // vibrate and 7 time remaining. Position 2 is Rojo in the default list, stored as 255,0,0.
        SharedPreferences valores = app.getSharedPreferences("valoresAlarma", 0);
        assertEquals(1, valores.getInt("1", -1));
        assertEquals(2, valores.getInt("2", -1));
        assertEquals("255,0,0", valores.getString("3", null));
        assertEquals(5, valores.getInt("4", -1));
        assertEquals(40, valores.getInt("5", -1));
        assertTrue(valores.getBoolean("6", false) && valores.getBoolean("7", false));
        // The chosen color and brightness are also copied to the Alarma preferences as colorA and
        // brilloA.
        SharedPreferences alarma = app.getSharedPreferences("Alarma", 0);
        assertEquals("255,0,0", alarma.getString("colorA", null));
        assertEquals(40, alarma.getInt("brilloA", -1));
        assertEquals(1, alarmas().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm programada = alarmas().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, programada.type);
        // A time equal to the current minute is not treated as still ahead: the trigger is
        // 86,400,000 ms, one day, later, and the toast reads 24 hours and 0 minutes.
        assertEquals(ahora.getTimeInMillis() + 86400000L, programada.triggerAtTime);
        assertEquals("La alarma sonará en 24 horas y 0 minutos.", ShadowToast.getTextOfLatestToast());
        assertTrue(opciones.isFinishing());
    }

    @Test
    public void laAlarmaQuedaALaHoraElegida() throws Exception {
        // Una hora ya pasada hoy es la de mañana
        OpcionesAlarma opciones = abrirOpciones();
        ((CheckBox) opciones.findViewById(R.id.trestante)).setChecked(true);
        // A minute ago moves to tomorrow: one day minus one minute gives 23 hours and 59 minutes
        // in the toast.
        Calendar hora = dentroDe(-1);
        elegirHora(opciones, hora);
        opciones.findViewById(R.id.alarma).performClick();
        assertEquals(hora.getTimeInMillis() + 86400000L, alarmas().getNextScheduledAlarm().triggerAtTime);
        assertEquals("La alarma sonará en 23 horas y 59 minutos.", ShadowToast.getTextOfLatestToast());

        // Reabrir el reloj y cancelarlo deja la hora elegida
        opciones = abrirOpciones();
        hora = dentroDe(120);
        elegirHora(opciones, hora);
        // Reopening the picker and cancelling keeps the time two hours ahead, which is scheduled
        // without an extra day.
        opciones.findViewById(R.id.hora).performClick();
        clic(R.id.cancelar);
        opciones.findViewById(R.id.alarma).performClick();
        assertEquals(hora.getTimeInMillis(), alarmas().getNextScheduledAlarm().triggerAtTime);

        // La hora elegida sigue tras rotar la pantalla
        hora = dentroDe(120);
        elegirHora(abrirOpciones(), hora);
        // recreate destroys and rebuilds the activity as a rotation does; the button is taken from
        // the new instance, which must still hold the picked time.
        controladorOpciones.recreate();
        controladorOpciones.get().findViewById(R.id.alarma).performClick();
        assertEquals(hora.getTimeInMillis(), alarmas().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void conLaLamparaConectadaLaEnciendeSuenaYAbreAlarma() throws Exception {
        lampara.controlConectado();
        guardarValoresAlarma(40, 2, "255,0,0", true);
        abrirOpciones().findViewById(R.id.alarma).performClick();
        dispararAlarma();
        // The expected commands are brightness, color and Alarm, each ending with a newline; the
        // stored brightness 40 is expected as b50.
        assertEquals("b50\nc255,0,0\nAlarm\n", lampara.recibido());
        MediaPlayer sonido = sonido(servicio.get());
        assertTrue(sonido.isPlaying() && sonido.isLooping());
        Vibrator vibrador = (Vibrator) app.getSystemService(Vibrator.class);
        // Waits until the last vibration requested is 300 ms long.
        Anfitrion.esperar(() -> shadowOf(vibrador).getMilliseconds() == 300);
        Intent alarma = shadowOf(app).getNextStartedActivity();
        assertEquals(Alarma.class.getName(), alarma.getComponent().getClassName());
        // The Alarma activity is expected to start with finalizar set to false.
        assertFalse(alarma.getBooleanExtra("finalizar", true));
        assertTrue(app.getSharedPreferences("Preferencias", 0).getBoolean("alarma", false));

        // Sending alarma=no to the same service instance stops the player.
        servicio.withIntent(new Intent(app, ActivaAlarma.class).putExtra("alarma", "no")).startCommand(0, 2);
        assertFalse(sonido.isPlaying());
    }

    @Test
    public void sinConexionNotificaYSeConectaALaUltimaLampara() throws Exception {
        guardarValoresAlarma(0, 0, "0,0,255", false);
        // lampActual names the lamp to reconnect to; Lampara.DIRECCION is the test lamp's address.
        app.getSharedPreferences("Preferencias", 0).edit().putString("lampActual", Lampara.DIRECCION).commit();
        app.sendBroadcast(new Intent(app, RecibeAlarma.class).putExtra("alarma", "si"));
        correrServicio();
        // With nothing connected, the service is expected to post a notification whose tap opens
        // Alarma, and then to connect to that lamp.
        Notification aviso = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals(Alarma.class.getName(),
                shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        Anfitrion.esperar(Conexion::isConnected);
        // The service's btSocket is handed to the test lamp so that recibido returns what was
        // written to it; a stored brightness of 0 is expected as b10.
        lampara.escuchar(servicio.get().btSocket);
        assertEquals("b10\nc0,0,255\nAlarm\n", lampara.recibido());
        assertTrue(sonido(servicio.get()).isPlaying());
        servicio.withIntent(new Intent(app, ActivaAlarma.class).putExtra("alarma", "no")).startCommand(0, 2);
    }

    @Test
    public void sinLamparaGuardadaSuenaIgual() throws Exception {
        app.sendBroadcast(new Intent(app, RecibeAlarma.class).putExtra("alarma", "si"));
        correrServicio();
        // With no saved lamp the service still plays, and the connection flag stays false.
        Anfitrion.esperar(() -> sonido(servicio.get()).isPlaying());
        assertFalse(Conexion.isConnected());
        servicio.withIntent(new Intent(app, ActivaAlarma.class).putExtra("alarma", "no")).startCommand(0, 2);
    }

    @Test
    public void detenerCallaElServicioApagaLaLamparaYCierra() throws Exception {
        lampara.controlConectado();
        abrirOpciones().findViewById(R.id.alarma).performClick();
        dispararAlarma();
        lampara.recibido();
        Alarma alarma = Robolectric.buildActivity(Alarma.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date()),
                ((TextView) alarma.findViewById(R.id.horaAlarma)).getText().toString());
        // detener is the screen's click handler; here it is called with a null View.
        alarma.detener(null);
        // The stop comes back through RecibeAlarma as a new start with no. Afterwards the lamp
        // gets D, the alarm is gone from AlarmManager, and in the Alarma preferences alarma is
        // false and sonoAlarma is true.
        detenerServicio();
        assertFalse(sonido(servicio.get()).isPlaying());
        assertEquals("D\n", lampara.recibido());
        assertTrue(alarmas().getScheduledAlarms().isEmpty());
        assertFalse(app.getSharedPreferences("Alarma", 0).getBoolean("alarma", true));
        assertTrue(app.getSharedPreferences("Alarma", 0).getBoolean("sonoAlarma", false));
        assertTrue(alarma.isFinishing());
    }

    @Test
    public void suenaAlarmaTocaYEnciendeLaLampara() throws Exception {
        lampara.controlConectado();
        guardarValoresAlarma(30, 4, "0,255,0", true);
        // sonido "0" picks the first sound.
        ActivityController<SuenaAlarma> controlador = Robolectric.buildActivity(SuenaAlarma.class,
                new Intent(app, SuenaAlarma.class).putExtra("sonido", "0")).setup();
        MediaPlayer sonido = sonido(controlador.get());
        assertTrue(sonido.isPlaying() && sonido.isLooping());
        assertEquals("b30\nc0,255,0\nAlarm\n", lampara.recibido());

        // Al cerrarse la pantalla se callan el sonido y la vibración
        controlador.pause().stop().destroy();
        // END means the player was released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonido).getState());
        Vibrator vibrador = (Vibrator) app.getSystemService(Vibrator.class);
        vibrador.vibrate(5);
        Thread.sleep(1500);
        // A fresh 5 ms vibration is still the last one recorded 1.5 s later, so nothing vibrates
        // again after the screen closes.
        assertEquals(5, shadowOf(vibrador).getMilliseconds());
    }

    @Test
    public void truncarHoraDejaElInicioDelMinuto() {
        OpcionesAlarma opciones = Robolectric.buildActivity(OpcionesAlarma.class).setup().get();
        // TruncarHora drops seconds and milliseconds: 1700000012345 is 32.345 s past the minute
        // that starts at 1699999980000.
        assertEquals(1699999980000L, opciones.TruncarHora(1700000012345L));
    }

    @Test
    public void tiempoRestanteEnHorasYMinutos() {
        OpcionesAlarma opciones = Robolectric.buildActivity(OpcionesAlarma.class).setup().get();
        // The private flag igual is cleared first; the expected texts below hold with it false.
        ReflectionHelpers.setField(opciones, "igual", false);
        long base = 1700000000000L;
        long[] minutos = {0, 1, 2, 60, 125};
        // Expected wording: zero hours is written 00, one hour or one minute takes the singular,
        // and 125 minutes reads 2 hours and 5 minutes.
        String[] mensajes = {"00 horas y 0 minutos.", "00 horas y 1 minuto.", "00 horas y 2 minutos.",
                "1 hora y 0 minutos.", "2 horas y 5 minutos."};
        for (int x = 0; x < minutos.length; x++) {
            opciones.ProgramarYAvisar(base, base + minutos[x] * 60000L, true);
            assertEquals("La alarma sonará en " + mensajes[x], ShadowToast.getTextOfLatestToast());
        }
        Calendar alarma = ReflectionHelpers.getField(opciones, "Calarma");
        // After the last call the scheduled trigger equals the Calarma field.
        assertEquals(alarma.getTimeInMillis(), alarmas().getNextScheduledAlarm().triggerAtTime);
    }
}
