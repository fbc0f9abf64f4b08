/*
 * Forwards each alarm broadcast to the ActivaAlarma service, copying its "alarma" string extra,
 * which OpcionesAlarma sets to "si".
 */
package com.selronix.ilumialamp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecibeAlarma extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent ServiceIntent = new Intent(context, ActivaAlarma.class);
        ServiceIntent.putExtra("alarma",intent.getExtras().getString("alarma"));
        context.startService(ServiceIntent);
    }
}
