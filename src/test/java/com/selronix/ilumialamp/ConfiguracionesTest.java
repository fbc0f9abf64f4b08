/*
 * Robolectric tests for Configuraciones, opened from the control's settings menu item while a lamp
 * is connected. Rows of the options list are 0 saved lamp, 1 colors, 2 Bluetooth and 3 reset.
 * Helpers click rows and items in the latest dialog, and dialogoAbierto reads the screen's private
 * dialogo string so tests can check that it survives recreation. Assertions read the stored files
 * through File, the control's color spinner and the commands the lamp received.
 */
package com.selronix.ilumialamp;

import static com.selronix.ilumialamp.Anfitrion.clic;
import static com.selronix.ilumialamp.Anfitrion.dialogo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;

/** La pantalla de configuraciones, abierta desde el menú del control. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File file = new File(app);
    private Lampara lampara;
    private ActivityController<Configuraciones> controlador;
    private PruebaControl control;

    @Before
    public void preparar() throws Exception {
        // Each test starts from the five default colors and from config no, si, no.
        file.restablecer();
        lampara = new Lampara(true);
        control = lampara.controlConectado();
        abrirConfiguraciones();
    }

    /** Abre la configuración desde el menú del control y espera su lista de opciones. */
    private void abrirConfiguraciones() {
        // clickMenuItem fires the settings item; the intent it started is then built into the
        // activity.
        shadowOf(control).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(control).getNextStartedActivity();
        assertEquals(Configuraciones.class.getName(), intent.getComponent().getClassName());
        controlador = Robolectric.buildActivity(Configuraciones.class, intent).setup();
        Anfitrion.esperar(() -> opciones().getAdapter() != null);
    }

    private ListView opciones() {
        return (ListView) controlador.get().findViewById(R.id.opciones);
    }

    /**
     * performItemClick with a null view passes the position as both position and id.
     */
    private static void elegir(int lista, int posicion) {
        ((ListView) dialogo().findViewById(lista)).performItemClick(null, posicion, posicion);
    }

    private String dialogoAbierto() {
        return ReflectionHelpers.getField(controlador.get(), "dialogo");
    }

    /** Abre la lista de colores, elige uno y una de sus opciones (0 editar, 1 eliminar). */
    private void opcionDeColor(int color, int opcion) {
        // Row 1 opens the color list; a color is chosen by its position in file order, then 0 edit
        // or 1 delete in the next dialog.
        opciones().performItemClick(null, 1, 1);
        elegir(R.id.listView, color);
        elegir(R.id.opciones, opcion);
    }

    @Test
    public void lamparaGuardadaSeMuestraYSeElimina() {
        opciones().performItemClick(null, 0, 0);
        ListView lista = (ListView) dialogo().findViewById(R.id.listView);
        // Waits until the list shows one row, the saved lamp.
        Anfitrion.esperar(() -> lista.getChildCount() == 1);
        assertEquals("Cocay Ilumináre 4455",
                ((TextView) lista.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        elegir(R.id.listView, 0);
        clic(R.id.eliminar);
        // Deleting the lamp leaves config.txt at no, si, no.
        assertEquals(Arrays.asList("no", "si", "no"), file.getData("config.txt"));
        assertEquals("Se eliminó la lampara de manera exitosa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinLamparaGuardadaSoloAvisa() {
        file.setData("no\n", "lamp.txt");
        // Pausing and resuming lets the screen take in the changed lamp.txt before the click.
        controlador.pause().resume();
        opciones().performItemClick(null, 0, 0);
        assertEquals("No hay lampara guardada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editarElColorActualLoReescribeYLoEnvia() throws Exception {
        opcionDeColor(0, 0);
        ((SeekBar) dialogo().findViewById(R.id.barra_rojo)).setProgress(255);
        clic(R.id.acep);
        EditText nombre = (EditText) dialogo().findViewById(R.id.nombre);
        assertEquals("Azul", nombre.getText().toString());
        nombre.setText("Magenta");
        clic(R.id.acep);
        assertEquals("Magenta#ff00ff", file.getData("colores.txt").get(0));
        // Because Azul is the color in use, the new value is also sent to the lamp.
        assertEquals("c255,0,255\n", lampara.recibido());
    }

    @Test
    public void editarOtroColorNoLoEnviaALaLampara() throws Exception {
        opcionDeColor(2, 0);
        ((SeekBar) dialogo().findViewById(R.id.barra_verde)).setProgress(16);
        clic(R.id.acep);
        clic(R.id.acep);
        // Rojo ff0000 with green at 16 becomes ff1000, since 16 is hex 10.
        assertEquals("Rojo#ff1000", file.getData("colores.txt").get(2));
        // Rojo is not the color in use, so nothing is sent.
        assertEquals("", lampara.recibido());
    }

    @Test
    public void unNombreConNumeralSeVuelveALeer() {
        opcionDeColor(2, 0);
        clic(R.id.acep);
        ((EditText) dialogo().findViewById(R.id.nombre)).setText("Rojo #2");
        clic(R.id.acep);
        // The name keeps its own # because each line is split at its last #; reopening the color
        // reads red 255 from ff0000.
        assertEquals("Rojo #2#ff0000", file.getData("colores.txt").get(2));
        opcionDeColor(2, 0);
        assertEquals(255, ((SeekBar) dialogo().findViewById(R.id.barra_rojo)).getProgress());
    }

    @Test
    public void eliminarUnColorReescribeYRelistaElControl() {
        opcionDeColor(1, 1);
        clic(R.id.eliminar);
        // Blanco, at position 1, is removed and the other colors keep their order.
        assertEquals(Arrays.asList("Azul#0000ff", "Rojo#ff0000", "Rosa#ff00aa", "Verde#00ff00"),
                file.getData("colores.txt"));
        assertEquals(4, PruebaControl.listaColores.getAdapter().getCount());
        assertEquals("Se eliminó el color", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elColorDeLaLamparaSigueAlEliminarUnoAnterior() throws Exception {
        // La lámpara en Verde, la fila 4; se vuelve a abrir la configuración desde el menú.
        PruebaControl.listaColores.setSelection(4);
        abrirConfiguraciones();
        opcionDeColor(0, 1);
        clic(R.id.eliminar);
        assertEquals(3, PruebaControl.listaColores.getSelectedItemPosition());
        controlador.recreate();
        lampara.recibido();
        opcionDeColor(3, 0);
        clic(R.id.acep);
        clic(R.id.acep);
        // After recreation, editing row 3 and accepting it unchanged sends c0,255,0, so Verde is
        // still the color in use.
        assertEquals("c0,255,0\n", lampara.recibido());
    }

    @Test
    public void elUltimoColorNoSeElimina() {
        file.setData("Azul#0000ff\n", "colores.txt");
        controlador.pause().resume();
        opcionDeColor(0, 1);
        // With one color left, deletion is refused with a toast and the file stays the same.
        assertEquals("¡No puedes quedarte sin colores!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Azul#0000ff"), file.getData("colores.txt"));
    }

    @Test
    public void opcionesDeBluetoothEnAmbosSentidos() {
        opciones().performItemClick(null, 2, 2);
        CheckBox activar = (CheckBox) dialogo().findViewById(R.id.activarBT);
        CheckBox desactivar = (CheckBox) dialogo().findViewById(R.id.desactivarBT);
        assertFalse(activar.isChecked());
        assertTrue(desactivar.isChecked());
        activar.setChecked(true);
        desactivar.setChecked(false);
        clic(R.id.aceptar);
        // The first entry follows activarBT and the second follows desactivarBT.
        assertEquals(Arrays.asList("si", "no", "si"), file.getData("config.txt"));

        opciones().performItemClick(null, 2, 2);
        assertEquals("210", dialogoAbierto());
        ((CheckBox) dialogo().findViewById(R.id.activarBT)).setChecked(false);
        ((CheckBox) dialogo().findViewById(R.id.desactivarBT)).setChecked(true);
        clic(R.id.aceptar);
        assertEquals(Arrays.asList("no", "si", "si"), file.getData("config.txt"));
    }

    @Test
    public void restablecerDejaTodoDeFabrica() throws Exception {
        file.setData("Gris#808080\n", "colores.txt");
        file.setData("si\nno\nsi\n", "config.txt");
        app.getSharedPreferences("valores", 0).edit().putInt("3", 70).putInt("0", 4).commit();
        opciones().performItemClick(null, 3, 3);
        clic(R.id.eliminar);
        Anfitrion.esperar(() -> "Se restablecieron los valores".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, file.getData("colores.txt").size());
        assertEquals(Arrays.asList("no", "si", "no"), file.getData("config.txt"));
        assertEquals(Arrays.asList("no"), file.getData("lamp.txt"));
        SharedPreferences valores = app.getSharedPreferences("valores", 0);
        // Reset writes 0 under each key from 0 to 8 in valores, replacing the 70 and 4 set above.
        for (int x = 0; x <= 8; x++) assertEquals(0, valores.getInt(String.valueOf(x), -1));
        String recibido = lampara.recibido(); // el spinner del control, relistado, también lo envía
        // The blue command may arrive more than once, so the pattern accepts one or more c0,0,255
        // lines.
        assertTrue(recibido, recibido.matches("(c0,0,255\n)+"));
    }

    @Test
    public void alRotarSeReabreLaEdicionConSusValores() {
        opcionDeColor(3, 0);
        assertEquals("130", dialogoAbierto());
        ((SeekBar) dialogo().findViewById(R.id.barra_azul)).setProgress(10);
        // Qualifiers and display rotation are set before recreate, so the screen is rebuilt in
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(((WindowManager) app.getSystemService(WindowManager.class)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        controlador.recreate();
        Anfitrion.esperar(() -> dialogo() != null && dialogo().isShowing()
                && dialogo().findViewById(R.id.barra_azul) != null);
        // Both Rosa's red, 255 from ff00aa, and the moved blue slider must survive recreation.
        assertEquals(255, ((SeekBar) dialogo().findViewById(R.id.barra_rojo)).getProgress());
        assertEquals(10, ((SeekBar) dialogo().findViewById(R.id.barra_azul)).getProgress());
        assertEquals("130", dialogoAbierto());
        clic(R.id.acep);
        assertEquals("1301", dialogoAbierto());
        clic(R.id.acep);
        // Blue at 10 turns ff00aa into ff000a.
        assertEquals("Rosa#ff000a", file.getData("colores.txt").get(3));
    }

    @Test
    public void alRotarSeGuardaLaOpcionBluetoothMarcada() {
        opciones().performItemClick(null, 2, 2);
        ((CheckBox) dialogo().findViewById(R.id.activarBT)).setChecked(true);
        controlador.recreate();
        Anfitrion.esperar(() -> dialogo() != null && dialogo().isShowing()
                && dialogo().findViewById(R.id.activarBT) != null);
        assertTrue(((CheckBox) dialogo().findViewById(R.id.activarBT)).isChecked());
        clic(R.id.aceptar);
        // activarBT checked, with desactivarBT left at its default si, makes config.txt si, si,
        // si.
        assertEquals(Arrays.asList("si", "si", "si"), file.getData("config.txt"));
    }

    @Test
    public void obtenerColoresSeparaEnElUltimoNumeral() {
        file.setData("Gris claro#c0c0c0\nAzul#0000ff\n", "colores.txt");
        ArrayList<String>[] colores = controlador.get().obtenerColores();
        // obtenerColores returns the names in [0] and the #hex codes in [1]; Gris claro keeps its
        // space.
        assertEquals(Arrays.asList("Gris claro", "Azul"), colores[0]);
        assertEquals(Arrays.asList("#c0c0c0", "#0000ff"), colores[1]);
        // Each c0 channel is 12 × 16 = 192.
        assertArrayEquals(new int[]{192, 192, 192}, controlador.get().hextodec("#c0c0c0"));
    }

    @Test
    public void convertRellenaADosDigitos() {
        // convert writes the value in lowercase hex padded to two digits: 5 gives 05 and 200 gives
        // c8.
        assertEquals("05", Configuraciones.convert(5));
        assertEquals("0a", Configuraciones.convert(10));
        assertEquals("c8", Configuraciones.convert(200));
    }
}
