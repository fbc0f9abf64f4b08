package com.selronix.ilumialamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodifica una imagen de los recursos y la escala al tamaño pedido.
 */
public class RedimensionarImg {
    public static Bitmap Redimensiona(Context context, int drawableId, int ancho, int alto) {
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), drawableId);
        return Bitmap.createScaledBitmap(original, ancho, alto, true);
    }
}
