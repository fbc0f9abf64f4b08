/*
 * Drives PruebaControl against the fake lamp in Lampara and checks the exact command text the app
 * writes to the socket. Each test opens the screen through Anfitrion and presses views or dialog
 * buttons. lampara.recibido() returns only the bytes written since the last read, so each assert
 * sees just the commands from the step before it. Saved state is checked in the File text files
 * config.txt, lamp.txt and colores.txt and in the SharedPreferences groups "valores",
 * "autoapagado", "Preferencias" and "Estado". Files are reset before each test, and each Lampara
 * clears the static Conexion state, so no connection carries over between tests.
 */
package com.selronix.ilumialamp;

import static com.selronix.ilumialamp.Anfitrion.clic;
import static com.selronix.ilumialamp.Anfitrion.dialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selronix.ilumialamp.Bluetooth.Conexion;
import com.selronix.ilumialamp.Componentes.Elementos;
import com.selronix.ilumialamp.Data.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** La pantalla de control con una lámpara vinculada. */
@RunWith(RobolectricTestRunner.class)
public class PruebaControlTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File file = new File(app);
    /**
     * Each test that needs a lamp sets this field before the screen is opened.
     */
    private Lampara lampara;
    private PruebaControl control;

    @Before
    public void preparar() {
        file.restablecer();
    }

    private PruebaControl abrir() {
        control = Anfitrion.abrirControl();
        return control;
    }

    private void esperarConexion() {
        // The private btSocket field is read only after Conexion reports a connection, so the lamp
        // attaches its sink to the socket the app actually opened.
        Anfitrion.esperar(Conexion::isConnected);
        lampara.escuchar((BluetoothSocket) ReflectionHelpers.getField(control, "btSocket"));
    }

    private PruebaControl conectado() throws Exception {
        lampara = new Lampara(true);
        // controlConectado saves the configuration and the lamp's address, opens the screen and
        // discards the commands sent on connecting. The first recibido() of a test therefore
        // starts clean.
        control = lampara.controlConectado();
        return control;
    }

    private View vista(int id) {
        return control.findViewById(id);
    }

    /** Arrastra una barra RGB (R, G o B) hasta arriba: 255. */
    private void subirBarra(int id) {
        // Row 7 of the vertical map gives the RGB area's width in column 0 and height in column 1.
        int[] medidas = Elementos.getValues(app, "ComponentesV")[7];
        View barra = ((ViewGroup) vista(id)).getChildAt(0);
        // The drag goes down at mid-height and then moves to y -100, above the top of the bar,
        // which the callers expect to give 255.
        tocar(barra, MotionEvent.ACTION_DOWN, medidas[0] / 6f, medidas[1] / 2f);
        tocar(barra, MotionEvent.ACTION_MOVE, medidas[0] / 6f, -100);
    }

    private static void tocar(View vista, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, with metaState 0.
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
    }

    @Test
    public void btApagadoActivarElegirGuardarYConectar() throws Exception {
        // With Bluetooth off the app first asks to turn it on, through a dialog with the activarBT
        // checkbox.
        lampara = new Lampara(false);
        abrir();
        Anfitrion.esperar(() -> dialogo() != null && dialogo().findViewById(R.id.activarBT) != null);
        ((CheckBox) dialogo().findViewById(R.id.activarBT)).setChecked(true);
        clic(R.id.aceptar);
        // Accepting with the box checked writes "si" as the first line of config.txt.
        assertEquals("si", file.getData("config.txt").get(0));
        Anfitrion.esperar(() -> dialogo().findViewById(R.id.listabts) != null);
        assertTrue(lampara.adaptador.isEnabled());
        ListView lista = (ListView) dialogo().findViewById(R.id.listabts);
        Anfitrion.esperar(() -> lista.getChildCount() == 1);
        // The label is the device name plus the last part of the address "00:11:22:33:44:55",
        // which gives "(55)".
        assertEquals("Cocay Lampara (55)",
                ((TextView) lista.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        clic(R.id.aceptar); // guardar esta lámpara
        esperarConexion();
        // After saving and connecting, all three config lines are "si" and lamp.txt holds the
        // address. On connecting the app sends the colour c0,0,255 and the brightness b10.
        assertEquals(Arrays.asList("si", "si", "si"), file.getData("config.txt"));
        assertEquals(Lampara.DIRECCION, file.getData("lamp.txt").get(0));
        assertEquals("c0,0,255\nb10\n", lampara.recibido());
        assertEquals(Lampara.DIRECCION,
                app.getSharedPreferences("Preferencias", 0).getString("lampActual", null));
    }

    @Test
    public void lamparaGuardadaSeConectaSinLista() throws Exception {
        conectado();
        // Once connected, any dialog left showing must not be the device list.
        assertFalse(dialogo().isShowing() && dialogo().findViewById(R.id.listabts) != null);
        assertEquals(Lampara.DIRECCION, Conexion.getDireccionBT());
    }

    @Test
    public void conexionFallidaMuestraLaListaOtraVezConAyudaYSalir() throws Exception {
        lampara = new Lampara(true);
        abrir();
        Anfitrion.esperar(() -> dialogo() != null && dialogo().findViewById(R.id.listabts) != null);
        Dialog primeraLista = dialogo();
        ListView lista = (ListView) dialogo().findViewById(R.id.listabts);
        Anfitrion.esperar(() -> lista.getChildCount() == 1);
        // Turning the adapter off after the list is shown makes the chosen connection fail.
        shadowOf(lampara.adaptador).setEnabled(false); // la lámpara no responde
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        clic(R.id.cancelar); // no guardar, solo conectar
        // The identity check makes sure the list came back as a new dialog, not the first one
        // still open.
        Anfitrion.esperar(() -> dialogo() != primeraLista && dialogo().findViewById(R.id.listabts) != null);
        assertFalse(Conexion.isConnected());
        assertEquals(app.getString(R.string.conexion_fallida), ShadowToast.getTextOfLatestToast());
        // The failed connection records "no" as the third config line.
        assertEquals("no", file.getData("config.txt").get(2));

        Dialog listaOtraVez = dialogo();
        clic(R.id.ayuda);
        assertEquals("¿No encuentras tu lámpara?", ((TextView) dialogo().findViewById(R.id.titulo)).getText());
        clic(R.id.cancelar);
        // Salir on the reshown list asks for confirmation, and accepting finishes the activity.
        listaOtraVez.findViewById(R.id.salir).performClick();
        assertTrue(dialogo().findViewById(R.id.aceptar) != null && dialogo().isShowing());
        clic(R.id.aceptar); // confirmar salida
        assertTrue(control.isFinishing());
    }

    @Test
    public void encenderYApagar() throws Exception {
        conectado();
        // Each press of the power icon toggles between pa (on) and pd (off).
        vista(R.id.icon_power).performClick();
        assertEquals("pa\n", lampara.recibido());
        vista(R.id.icon_power).performClick();
        assertEquals("pd\n", lampara.recibido());
    }

    @Test
    public void colorDeLaPaleta() throws Exception {
        conectado();
        PruebaControl.listaColores.setSelection(2);
        // The wait on an always-true condition gives the selection time to be handled before the
        // socket is read.
        Anfitrion.esperar(() -> true);
        // Palette position 2 sends red and position 4 sends green, as c r,g,b.
        assertEquals("c255,0,0\n", lampara.recibido());
        PruebaControl.listaColores.setSelection(4);
        Anfitrion.esperar(() -> true);
        assertEquals("c0,255,0\n", lampara.recibido());
    }

    @Test
    public void barraDeBrillo() throws Exception {
        conectado();
        // Row 5 of the vertical map gives the brightness bar's width in column 0 and height in
        // column 1.
        int[] medidas = Elementos.getValues(app, "ComponentesV")[5];
        View barra = ((ViewGroup) vista(R.id.brillo)).getChildAt(0);
        tocar(barra, MotionEvent.ACTION_DOWN, medidas[0] / 2f, medidas[1] / 2f);
        String medio = lampara.recibido();
        // Brightness runs from b10 to b90. A touch at the centre must give a two-digit value from
        // 10 to 89.
        assertTrue(medio, medio.matches("b[1-8][0-9]\n"));
        tocar(barra, MotionEvent.ACTION_MOVE, medidas[0] + 50, medidas[1] / 2f);
        assertEquals("b90\n", lampara.recibido());
        tocar(barra, MotionEvent.ACTION_MOVE, -50, medidas[1] / 2f);
        assertEquals("", lampara.recibido()); // fuera del riel solo se envía una vez
        tocar(barra, MotionEvent.ACTION_MOVE, medidas[0] / 2f, medidas[1] / 2f);
        // Going back to the centre sends the same value as the first touch.
        assertEquals(medio, lampara.recibido());
        tocar(barra, MotionEvent.ACTION_MOVE, -50, medidas[1] / 2f);
        // A move left of the bar from the centre sends the minimum, b10.
        assertEquals("b10\n", lampara.recibido());
        tocar(barra, MotionEvent.ACTION_UP, -50, medidas[1] / 2f);
    }

    @Test
    public void modoManualBarrasRgbYControles() throws Exception {
        conectado();
        // Adding a colour is only possible in manual mode.
        assertFalse(vista(R.id.agregar_color).isEnabled());
        vista(R.id.manual).performClick();
        // Manual mode sends MA and then the current RGB as m0,0,0, and disables the power icon and
        // the palette.
        assertEquals("MA\nm0,0,0\n", lampara.recibido());
        assertFalse(vista(R.id.icon_power).isEnabled());
        assertFalse(vista(R.id.lista_colores).isEnabled());
        assertTrue(vista(R.id.agregar_color).isEnabled());

        subirBarra(R.id.R);
        // A drag sends several m commands, so only the last line is checked. R at its top gives
        // m255,0,0, then G at its top gives m255,255,0.
        String[] lineas = lampara.recibido().split("\n");
        assertEquals("m255,0,0", lineas[lineas.length - 1]);
        subirBarra(R.id.G);
        lineas = lampara.recibido().split("\n");
        assertEquals("m255,255,0", lineas[lineas.length - 1]);

        vista(R.id.manual).performClick();
        // Leaving manual mode sends MD and restores the palette colour c0,0,255.
        assertEquals("MD\nc0,0,255\n", lampara.recibido());
        assertTrue(vista(R.id.icon_power).isEnabled());
        assertFalse(vista(R.id.agregar_color).isEnabled());
    }

    @Test
    public void guardarUnColorManual() throws Exception {
        conectado();
        vista(R.id.manual).performClick();
        subirBarra(R.id.B);
        vista(R.id.agregar_color).performClick();
        ((EditText) dialogo().findViewById(R.id.nombre)).setText("Marino");
        clic(R.id.acep);
        // B at 255 gives #0000ff. The colour is saved as name#hex on line index 5 of colores.txt,
        // so five colours existed before and the palette now has six.
        assertEquals("Marino#0000ff", file.getData("colores.txt").get(5));
        assertEquals(6, PruebaControl.listaColores.getAdapter().getCount());
        assertFalse(dialogo().isShowing());
    }

    @Test
    public void unNombreConNumeralSeGuardaYSeElige() throws Exception {
        conectado();
        vista(R.id.manual).performClick();
        vista(R.id.agregar_color).performClick();
        ((EditText) dialogo().findViewById(R.id.nombre)).setText("Negro #2");
        clic(R.id.acep);
        // A name that contains '#' is still stored as name#hex.
        assertEquals("Negro #2#000000", file.getData("colores.txt").get(5));
        vista(R.id.manual).performClick();
        lampara.recibido();
        PruebaControl.listaColores.setSelection(5);
        Anfitrion.esperar(() -> true);
        // Choosing that entry sends c0,0,0, so the colour is still read correctly despite the
        // extra '#'.
        assertEquals("c0,0,0\n", lampara.recibido());
    }

    /** Muestra y cierra el diálogo del apagado automático, luego abre el del nombre del color. */
    private void abrirNombreTrasOtroDialogo() {
        // After recreate the field would point at the old instance, so the current activity is
        // taken from the controller.
        control = Anfitrion.controlador.get();
        // A long press on power opens the auto-off dialog, which is cancelled before the name
        // dialog is opened, so one dialog has already come and gone.
        vista(R.id.icon_power).performLongClick();
        clic(R.id.cancel);
        if (!((android.widget.Switch) vista(R.id.manual)).isChecked()) vista(R.id.manual).performClick();
        vista(R.id.agregar_color).performClick();
    }

    @Test
    public void alRotarConElNombreAbiertoLaConexionSigue() throws Exception {
        conectado();
        BluetoothSocket socket = ReflectionHelpers.getField(control, "btSocket");
        abrirNombreTrasOtroDialogo();
        Anfitrion.controlador.recreate();
        // The socket opened by the first screen stays connected through the rotation.
        assertTrue(socket.isConnected());
        // La pantalla nueva usa la conexión del puente, sin socket propio
        abrirNombreTrasOtroDialogo();
        Anfitrion.controlador.recreate();
        // Anything sent during the recreation is discarded.
        lampara.recibido();
        control = Anfitrion.controlador.get();
        vista(R.id.manual).performClick();
        // The recreated screen still reaches the same lamp: leaving manual mode arrives as MD and
        // c0,0,255.
        assertEquals("MD\nc0,0,255\n", lampara.recibido());
    }

    @Test
    public void sensorConTiempoPreguntadoYGuardado() throws Exception {
        conectado();
        vista(R.id.icon_sensor).performClick();
        TextView tiempo = (TextView) dialogo().findViewById(R.id.tiempo);
        assertEquals("1", tiempo.getText().toString());
        clic(R.id.mas);
        clic(R.id.acep);
        // A plain press starts with time 1; mas makes it 2, and accepting sends t2 and then s. The
        // power icon is disabled while the sensor is on.
        assertEquals("t2\ns\n", lampara.recibido());
        assertFalse(vista(R.id.icon_power).isEnabled());
        vista(R.id.icon_sensor).performClick();
        // Pressing again turns the sensor off with sd, restores the colour and enables power.
        assertEquals("sd\nc0,0,255\n", lampara.recibido());
        assertTrue(vista(R.id.icon_power).isEnabled());
        vista(R.id.icon_sensor).performClick();
        // Turning it on again resends the kept time t2, this time followed by sa.
        assertEquals("t2\nsa\n", lampara.recibido());
    }

    @Test
    public void pulsacionLargaFijaElTiempoQueDaLaVueltaEntre1y30() throws Exception {
        conectado();
        vista(R.id.icon_sensor).performLongClick();
        TextView tiempo = (TextView) dialogo().findViewById(R.id.tiempo);
        // A long press starts at 0.
        assertEquals("0", tiempo.getText().toString());
        clic(R.id.mas);
        clic(R.id.menos);
        // Trace: 0 plus 1 is 1; minus 1 would be 0, which wraps to 30.
        assertEquals("30", tiempo.getText().toString());
        clic(R.id.mas);
        // From 30, mas wraps to 1.
        assertEquals("1", tiempo.getText().toString());
        clic(R.id.menos);
        clic(R.id.menos);
        // From 1, menos wraps to 30 and then gives 29; accepting sends t29.
        assertEquals("29", tiempo.getText().toString());
        clic(R.id.acep);
        assertEquals("t29\n", lampara.recibido());
    }

    @Test
    public void apagadoAutomaticoOfreceSusTiempos() throws Exception {
        conectado();
        // Each option has a command at the same index. The first three (A5, A15, A30) turn on
        // monitoreaHora; desactivado sends A0 and turns it off.
        int[] opciones = {R.id.cincom, R.id.quincem, R.id.treintam, R.id.desactivado};
        String[] comandos = {"A5\n", "A15\n", "A30\n", "A0\n"};
        for (int x = 0; x < opciones.length; x++) {
            vista(R.id.icon_power).performLongClick();
            clic(opciones[x]);
            clic(R.id.acep);
            assertEquals(comandos[x], lampara.recibido());
            assertEquals(x < 3, ReflectionHelpers.<Boolean>getField(control, "monitoreaHora"));
        }
        // Choosing a time stores its start in hactual, which must be within a minute of now.
        long inicio = app.getSharedPreferences("autoapagado", 0).getLong("hactual", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - inicio) < 60000);
    }

    @Test
    public void alVencerElApagadoElEstadoVuelveAApagado() throws Exception {
        // Keys "1" and "9" are set to 1 and the auto-off start is put six minutes in the past. On
        // connecting, the app must stop monitoring and set both keys back to 0.
        app.getSharedPreferences("valores", 0).edit().putInt("1", 1).putInt("9", 1).commit();
        app.getSharedPreferences("autoapagado", 0).edit()
                .putLong("hactual", System.currentTimeMillis() - 6 * 60000).commit();
        conectado();
        Anfitrion.esperar(() -> !ReflectionHelpers.<Boolean>getField(control, "monitoreaHora"));
        SharedPreferences valores = app.getSharedPreferences("valores", 0);
        assertEquals(0, valores.getInt("9", -1));
        assertEquals(0, valores.getInt("1", -1));
    }

    @Test
    public void salirApagaElBtSiAsiSeConfiguro() throws Exception {
        conectado();
        // Back asks for confirmation. controlConectado saved "si" as the second config line, so
        // confirming also turns Bluetooth off.
        control.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clic(R.id.aceptar);
        Anfitrion.esperar(control::isFinishing);
        assertFalse(lampara.adaptador.isEnabled());
        assertFalse(Conexion.isConnected());
    }

    @Test
    public void salirSinApagarElBtCierraLaConexionYGuardaElEstado() throws Exception {
        conectado();
        // Only the second line changes to "no", so Bluetooth stays on at exit; that line alone
        // decides it.
        file.setData("no\nno\nsi\n", "config.txt");
        PruebaControl.listaColores.setSelection(3);
        Anfitrion.esperar(() -> true);
        control.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clic(R.id.cancelar); // seguir en la app
        assertFalse(control.isFinishing());
        control.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clic(R.id.aceptar);
        assertTrue(control.isFinishing());
        assertTrue(lampara.adaptador.isEnabled());
        assertFalse(Conexion.isConnected());
        // The palette position chosen before leaving is saved under key "0" of "valores".
        assertEquals(3, app.getSharedPreferences("valores", 0).getInt("0", -1));
    }

    @Test
    public void fallaDeEscrituraMuestraElMensaje() throws Exception {
        conectado();
        // Closing the sink makes the app's next write fail, which shows the connection error
        // toast.
        lampara.desconectar();
        vista(R.id.icon_power).performClick();
        assertEquals("Ocurrió un error en la conexión", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conLaAlarmaSonandoSeCierraSinGuardarUnEstadoVacio() {
        // While an alarm is ringing the screen finishes during setup. Its destruction must not
        // overwrite the saved value 50 under key "3".
        app.getSharedPreferences("Estado", 0).edit().putBoolean("sonandoalarma", true).commit();
        app.getSharedPreferences("valores", 0).edit().putInt("3", 50).commit();
        ActivityController<PruebaControl> controlador = Robolectric.buildActivity(PruebaControl.class).setup();
        assertTrue(controlador.get().isFinishing());
        controlador.pause().stop().destroy();
        assertEquals(50, app.getSharedPreferences("valores", 0).getInt("3", -1));
    }

    @Test
    public void conversionesEntreHexYRgb() {
        // convert gives two lowercase hex digits and pads single digits, so 7 gives "07". hextodec
        // turns "#rrggbb" into "r,g,b".
        assertEquals("07", PruebaControl.convert(7));
        assertEquals("0a", PruebaControl.convert(10));
        assertEquals("0f", PruebaControl.convert(15));
        assertEquals("10", PruebaControl.convert(16));
        assertEquals("c8", PruebaControl.convert(200));
        assertEquals("255,128,0", PruebaControl.hextodec("#ff8000"));
        assertEquals("0,0,255", PruebaControl.hextodec("#0000ff"));
    }

    @Test
    public void plazoDelApagadoAutomaticoVenceDiezSegundosAntes() throws Exception {
        conectado();
        long ahora = System.currentTimeMillis();
        // The deadline is start + 15·60000 − 10000. With start = now − 900000 + 10000 the deadline
        // is now, which counts as due. One millisecond later is not due yet.
        assertFalse(control.VerificarAutoapagado(ahora - 15 * 60000 + 10001, 15));
        assertTrue(control.VerificarAutoapagado(ahora - 15 * 60000 + 10000, 15));
    }

    @Test
    public void guardarYRecuperarUsanLasMismasLlaves() throws Exception {
        SharedPreferences.Editor editor = app.getSharedPreferences("valores", 0).edit();
        // Index x is the value under key x. Here 0 is palette position 3, 1 is manual mode on, and
        // 5, 6 and 7 are R, G and B.
        int[] guardados = {3, 1, 0, 50, 1, 255, 128, 7, 12, 0};
        for (int x = 0; x <= 9; x++) editor.putInt(String.valueOf(x), guardados[x]);
        editor.commit();
        lampara = new Lampara(true);
        abrir();
        assertEquals(3, PruebaControl.listaColores.getSelectedItemPosition());
        assertTrue(((android.widget.Switch) vista(R.id.manual)).isChecked());
        assertEquals(255, PruebaControl.seekbarR.getValue());
        assertEquals(128, PruebaControl.seekbarG.getValue());
        assertEquals(7, PruebaControl.seekbarB.getValue());
        // Everything is cleared first, so the checks below pass only if Guardar writes all ten
        // keys back with the same values.
        app.getSharedPreferences("valores", 0).edit().clear().commit();
        control.Guardar();
        SharedPreferences valores = app.getSharedPreferences("valores", 0);
        for (int x = 0; x <= 9; x++) assertEquals("llave " + x, guardados[x], valores.getInt(String.valueOf(x), -1));
    }
}
