/*
 * Tests the first start. With no files present, Iniciarcomponentes writes config.txt, lamp.txt and
 * the color list, starts PruebaControl and finishes. PruebaControl then lists the five default
 * colors in alphabetical order. A second test checks that colores.txt, when it already exists, is
 * read as it stands and not replaced by the defaults.
 */
package com.selronix.ilumialamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SpinnerAdapter;

import com.selronix.ilumialamp.Componentes.Elementos;
import com.selronix.ilumialamp.Data.File;
import com.selronix.ilumialamp.SpinnerPersonalizado.ColorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** El arranque escribe los archivos de fábrica y abre PruebaControl con sus colores. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void primeraEjecucionEscribeArchivosYAbreElControlConLosColores() {
        File file = new File(app);
        // In a fresh test app no file has been written yet.
        assertEquals(false, file.exist());
        final ActivityController<Iniciarcomponentes> inicio =
                Robolectric.buildActivity(Iniciarcomponentes.class).setup();
        assertTrue(file.exist());
        // The defaults: config.txt holds no, si, no and lamp.txt a single no.
        assertEquals(Arrays.asList("no", "si", "no"), file.getData("config.txt"));
        assertEquals(Arrays.asList("no"), file.getData("lamp.txt"));

        // The next activity is waited for instead of being read right after setup.
        Anfitrion.esperar(() -> shadowOf(inicio.get()).peekNextStartedActivity() != null);
        Intent control = shadowOf(inicio.get()).getNextStartedActivity();
        assertEquals(PruebaControl.class.getName(), control.getComponent().getClassName());
        assertTrue(inicio.get().isFinishing());

        Robolectric.buildActivity(PruebaControl.class, control).setup();
        Anfitrion.esperar(() -> PruebaControl.listaColores.getAdapter() != null);
        assertTrue(Elementos.exist(app, "ComponentesV"));
        SpinnerAdapter colores = PruebaControl.listaColores.getAdapter();
        String[] nombres = new String[colores.getCount()];
        // SpinnerAdapter.getItem returns Object, so each entry is cast to ColorInfo to read its
        // name.
        for (int x = 0; x < nombres.length; x++) nombres[x] = ((ColorInfo) colores.getItem(x)).getNombre();
        assertEquals(Arrays.asList("Azul", "Blanco", "Rojo", "Rosa", "Verde"), Arrays.asList(nombres));
        assertEquals("#0000ff", ((ColorInfo) colores.getItem(0)).getIcono());
    }

    @Test
    public void conArchivosGuardadosElArranqueNoLosReescribe() {
        File file = new File(app);
        // restablecer writes the default files so they exist; then colores.txt is replaced with a
        // single entry that must survive the start.
        file.restablecer();
        file.setData("Morado#800080\n", "colores.txt");
        Robolectric.buildActivity(Iniciarcomponentes.class).setup();
        assertEquals(Arrays.asList("Morado#800080"), file.getData("colores.txt"));
    }
}
