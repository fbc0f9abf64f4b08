/*
 * Boots the app under Robolectric from the manifest's launcher intent and follows it to the next
 * screen. The launcher activity is set up, then its first started intent is taken and that
 * activity is set up in turn. Both steps pass conditions to Anfitrion.esperar, and the result is
 * printed through Anfitrion.pantalla, followed by the latest dialog if it is showing.
 */
package com.selronix.ilumialamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * El arranque: toma el intent lanzador del manifiesto, corre esa actividad en Robolectric hasta
 * que abre PruebaControl e imprime la pantalla que se muestra.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so the
        // getComponent call below would then throw.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase =
                (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        final Activity inicio = Robolectric.buildActivity(clase, lanzador).setup().get();
        // Peeking leaves the intent queued, so the next line can still take it.
        Anfitrion.esperar(() -> shadowOf(inicio).peekNextStartedActivity() != null);
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> claseSiguiente =
                (Class<? extends Activity>) Class.forName(siguiente.getComponent().getClassName());
        final Activity pantalla = Robolectric.buildActivity(claseSiguiente, siguiente).setup().get();
        // The condition reads a static field of PruebaControl, not a field of pantalla.
        Anfitrion.esperar(() -> PruebaControl.listaColores.getAdapter() != null);
        System.out.println(Anfitrion.pantalla(claseSiguiente.getSimpleName(), pantalla.getWindow().getDecorView()));
        // This can be null when no dialog has been created.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println(Anfitrion.pantalla("Diálogo", dialogo.getWindow().getDecorView()));
        }
    }
}
