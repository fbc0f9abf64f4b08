package com.selronix.ilumialamp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** La parte del anfitrión en las pruebas: deja correr el looper principal y las tareas de fondo. */
public class Anfitrion {

    /** Corre el looper principal, 50 ms de reloj por vuelta, hasta que la condición se cumpla. */
    public static void esperar(BooleanSupplier condicion) {
        for (int vuelta = 0; vuelta < 800; vuelta++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condicion.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("La condición no se cumplió a tiempo");
    }

    /** El controlador del último PruebaControl abierto, para rotarlo. */
    public static ActivityController<PruebaControl> controlador;

    /** Abre PruebaControl y espera a que liste sus colores. */
    public static PruebaControl abrirControl() {
        controlador = Robolectric.buildActivity(PruebaControl.class).setup();
        PruebaControl control = controlador.get();
        esperar(() -> PruebaControl.listaColores.getAdapter() != null);
        return control;
    }

    /** El último diálogo abierto. */
    public static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** Pulsa una vista del último diálogo. */
    public static void clic(int id) {
        dialogo().findViewById(id).performClick();
    }

    /** Texto de la pantalla: cada vista con su id y su texto. */
    public static String pantalla(String titulo, View raiz) {
        StringBuilder sb = new StringBuilder(titulo).append('\n');
        describir(raiz, "", sb);
        return sb.toString();
    }

    private static void describir(View vista, String sangria, StringBuilder sb) {
        if (vista.getVisibility() != View.VISIBLE) return;
        sb.append(sangria).append(vista.getClass().getSimpleName());
        if (vista.getId() > 0 && vista.getResources() != null) {
            try {
                sb.append(" #").append(vista.getResources().getResourceEntryName(vista.getId()));
            } catch (RuntimeException e) {
                // vista sin nombre de recurso
            }
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            sb.append(" \"").append(((TextView) vista).getText()).append('"');
        }
        sb.append('\n');
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int x = 0; x < grupo.getChildCount(); x++) describir(grupo.getChildAt(x), sangria + "  ", sb);
        }
    }
}
