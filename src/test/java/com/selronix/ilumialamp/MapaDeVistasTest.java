/*
 * Runs under Robolectric and checks how the screens lay out their views from a stored map of
 * positions. PruebaControl, Configuraciones and OpcionesAlarma each save such a map in Elementos
 * under a key made of a prefix plus "V" or "H" for the orientation. On a later opening they must
 * place their views where that map says. The other tests build Obtenervista and Componentes
 * directly at 480x800 and 800x480 to check where the nine components fall and that they are drawn,
 * and check two parsing helpers of Elementos.
 */
package com.selronix.ilumialamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.selronix.ilumialamp.Componentes.Componente;
import com.selronix.ilumialamp.Componentes.Componentes;
import com.selronix.ilumialamp.Componentes.Elementos;
import com.selronix.ilumialamp.Componentes.Obtenervista;
import com.selronix.ilumialamp.Data.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** El mapa de las vistas por orientación y la vista Componentes. */
@RunWith(RobolectricTestRunner.class)
public class MapaDeVistasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void preparar() {
        // Stored data is reset first, so a map saved by an earlier test can't make the first
        // opening here look like a reuse.
        new File(app).restablecer();
        // The instance is discarded; the constructor is enough to give the shadow adapter a bonded
        // lamp with Bluetooth on and to clear the static Conexion state that PruebaControl reads.
        new Lampara(true);
    }

    private void horizontal() {
        // The resource qualifiers and the default display rotation are both switched, so the
        // screens see landscape whichever of the two they read.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(((WindowManager) app.getSystemService(WindowManager.class)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
    }

    /** Abre las tres pantallas que guardan su mapa; con el mapa guardado se colocan sin medir. */
    private void abrirLasTres(String orientacion, boolean guardado) {
        Activity control = Robolectric.buildActivity(PruebaControl.class).setup().get();
        Activity configuraciones = Robolectric.buildActivity(Configuraciones.class).setup().get();
        Activity opciones = Robolectric.buildActivity(OpcionesAlarma.class).setup().get();
        ListView opcionesConfig = (ListView) configuraciones.findViewById(R.id.opciones);
        Spinner coloresAlarma = (Spinner) opciones.findViewById(R.id.listaColores);
        // Without a stored map the three list adapters appear only after the screens finish, so
        // the test waits for them. With a stored map the asserts just below must already pass with
        // no wait.
        if (!guardado) {
            Anfitrion.esperar(() -> PruebaControl.listaColores.getAdapter() != null
                    && opcionesConfig.getAdapter() != null && coloresAlarma.getAdapter() != null);
        }
        assertNotNull(PruebaControl.listaColores.getAdapter());
        assertNotNull(opcionesConfig.getAdapter());
        assertNotNull(coloresAlarma.getAdapter());
        for (String llave : new String[]{"Componentes", "Configuraciones", "OpcionesA"}) {
            assertTrue(llave + orientacion, Elementos.exist(app, llave + orientacion));
        }
        // The map has nine rows, one per component. Column 2 is compared with an x position and
        // column 3 with a y position.
        int[][] mapa = Elementos.getValues(app, "Componentes" + orientacion);
        assertEquals(9, mapa.length);
        assertEquals(mapa[0][2], (int) control.findViewById(R.id.iconalarma).getX());
        assertEquals(mapa[8][3], (int) control.findViewById(R.id.agregar_color).getY());
        // El botón Establecer queda donde dice su mapa, dentro de la pantalla.
        int[] boton = Elementos.getValues(app, "OpcionesA" + orientacion)[1];
        View establecer = opciones.findViewById(R.id.alarma);
        // Height and y are only meaningful after layout, so the test waits until no layout is
        // pending before comparing.
        Anfitrion.esperar(() -> !establecer.isLayoutRequested());
        assertEquals(boton[1], establecer.getHeight());
        assertEquals(boton[3], (int) establecer.getY());
        assertTrue(establecer.getY() + establecer.getHeight() <= opciones.findViewById(R.id.padre).getHeight());
    }

    @Test
    public void cadaPantallaGuardaSuMapaPorOrientacionYLoReusa() {
        abrirLasTres("V", false);
        // After the first vertical opening only the "V" maps exist; the horizontal ones must not
        // be written ahead of time.
        assertFalse(Elementos.exist(app, "ComponentesH"));
        abrirLasTres("V", true);
        horizontal();
        abrirLasTres("H", false);
        abrirLasTres("H", true);
    }

    /**
     * Every component needs its left and top at 0 or more and its right and bottom edges within
     * the given width and height.
     */
    private static void dentroDeLaPantalla(List<Componente> lista, int ancho, int alto) {
        assertEquals(9, lista.size());
        for (Componente c : lista) {
            assertTrue(c.getPosx() >= 0 && c.getPosy() >= 0);
            assertTrue(c.getPosxf() <= ancho && c.getPosyf() <= alto);
        }
    }

    @Test
    public void obtenervistaColocaLosNueveDentroDeSuFranja() {
        // The last argument selects the orientation. With 0 only the vertical list is built, so
        // the horizontal getter returns null.
        Obtenervista vertical = new Obtenervista(app, 480, 800, 0);
        assertNull(vertical.getComponentesH());
        List<Componente> v = vertical.getComponentesV();
        dentroDeLaPantalla(v, 480, 800);
        // Franjas verticales: control 0-100, 100-300, 300-400; manual 400-450, 450-700, 700-800
        int[][] franjas = {{0, 100}, {0, 100}, {100, 300}, {100, 300}, {300, 400}, {300, 400},
                {400, 450}, {450, 700}, {700, 800}};
        for (int x = 0; x < 9; x++) {
            assertTrue("componente " + x, v.get(x).getPosy() >= franjas[x][0] && v.get(x).getPosyf() <= franjas[x][1]);
        }
        // Component 5 spans the whole 480-pixel width.
        assertEquals(480, v.get(5).getAncho());
        assertArrayEquals(new int[]{80, 80, 10, 10, 90, 90}, v.get(0).getValores());

        Obtenervista horizontal = new Obtenervista(app, 800, 480, 1);
        List<Componente> h = horizontal.getComponentesH();
        dentroDeLaPantalla(h, 800, 480);
        // In landscape at 800 wide the first six components stay in the left half (right edge at
        // most 400) and the last three start at 400 or beyond.
        for (int x = 0; x < 6; x++) assertTrue("izquierda " + x, h.get(x).getPosxf() <= 400);
        for (int x = 6; x < 9; x++) assertTrue("derecha " + x, h.get(x).getPosx() >= 400);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void componentesDibujaLosNueveRectangulos() {
        // Each row is width, height and the orientation flag passed to Componentes.
        int[][] tamanos = {{480, 800, 0}, {800, 480, 1}};
        for (int[] t : tamanos) {
            Componentes vista = new Componentes(app, t[0], t[1], t[2]);
            Bitmap lienzo = Bitmap.createBitmap(t[0], t[1], Bitmap.Config.ARGB_8888);
            vista.draw(new Canvas(lienzo));
            List<Componente> dibujados = t[2] == 0 ? vista.getComponentesV() : vista.getComponentesH();
            assertEquals(9, dibujados.size());
            for (Componente c : dibujados) {
                // The centre of each rectangle is the midpoint of its edges. For example, x 0 to
                // 80 gives pixel column 40, which must be black.
                assertEquals(Color.BLACK, lienzo.getPixel((c.getPosx() + c.getPosxf()) / 2, (c.getPosy() + c.getPosyf()) / 2));
            }
            // The bottom-right pixel stays transparent, so the view does not fill the whole
            // canvas.
            assertEquals(Color.TRANSPARENT, lienzo.getPixel(t[0] - 1, t[1] - 1));
        }
    }

    @Test
    public void obtenerValoresYGetSize() {
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, Elementos.ObtenerValores("1,2,3,4,5,6,\n"));
        // The test expects only comma-terminated fields to be read: without the final comma the
        // last value comes back as 0.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 0}, Elementos.ObtenerValores("1,2,3,4,5,6"));
        app.getSharedPreferences("Prueba", 0).edit().putString("0", "a").putString("1", "b")
                .putString("3", "d").commit();
        // Three keys are stored but 2 is expected, so the count stops at the missing key "2" and
        // "3" is not counted.
        assertEquals(2, Elementos.getSize(app, "Prueba"));
    }
}
