package com.selronix.ilumialamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selronix.ilumialamp.Bluetooth.Conexion;
import com.selronix.ilumialamp.Data.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Collections;
import java.util.HashSet;

/**
 * La lámpara de las pruebas: un dispositivo vinculado en el adaptador sombra de Robolectric. El
 * sumidero del socket que abre la app guarda los comandos que recibe.
 */
public class Lampara {
    public static final String DIRECCION = "00:11:22:33:44:55";
    public final BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
    public final BluetoothDevice dispositivo = adaptador.getRemoteDevice(DIRECCION);
    private PipedInputStream sumidero;

    public Lampara(boolean btEncendido) {
        shadowOf(dispositivo).setName("Cocay Lampara");
        shadowOf(adaptador).setBondedDevices(new HashSet<>(Collections.singletonList(dispositivo)));
        shadowOf(adaptador).setEnabled(btEncendido);
        Conexion.setConnect(false);
        Conexion.setOutputStream(null);
    }

    /**
     * Abre PruebaControl con el BT encendido y esta lámpara guardada, espera la conexión y deja
     * leído lo que se envió al conectar.
     */
    public PruebaControl controlConectado() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication());
        file.setData("no\nsi\nsi\n", "config.txt");
        file.setData(DIRECCION + "\n", "lamp.txt");
        PruebaControl control = Anfitrion.abrirControl();
        Anfitrion.esperar(Conexion::isConnected);
        escuchar((BluetoothSocket) ReflectionHelpers.getField(control, "btSocket"));
        recibido();
        return control;
    }

    /** Escucha el socket que la app abrió con la lámpara. */
    public void escuchar(BluetoothSocket socket) {
        sumidero = shadowOf(socket).getOutputStreamSink();
    }

    /** Los comandos recibidos desde la última lectura. */
    public String recibido() throws IOException {
        byte[] datos = new byte[sumidero.available()];
        int leidos = datos.length == 0 ? 0 : sumidero.read(datos);
        return new String(datos, 0, leidos);
    }

    /** Cierra el lado de la lámpara: la próxima escritura de la app falla. */
    public void desconectar() throws IOException {
        sumidero.close();
    }
}
