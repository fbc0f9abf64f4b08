/*
 * Adapts two parallel arrays into listacolores rows: the title at a position goes to the text view
 * and the drawable id at the same position to the image. getCount reads only titulos, so iconos
 * needs at least as many entries or getView throws ArrayIndexOutOfBoundsException. getItem returns
 * the title.
 */
package com.selronix.ilumialamp.SpinnerPersonalizado;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronix.ilumialamp.R;

/**
 * Adaptador de filas con icono y título. El lado del icono en px es opcional; sin él queda el del
 * layout.
 */
public class ListviewPersonalizado extends BaseAdapter {

    private Context context;
    private String[] titulos;
    private int[] iconos;
    /**
     * Zero keeps the icon size from the layout; only positive values resize it.
     */
    private int lado = 0;

    public ListviewPersonalizado(Context context, String[] titulos, int[] iconos) {
        this.context = context;
        this.titulos = titulos;
        this.iconos = iconos;
    }

    /**
     * Delegates to the three-argument constructor, then sets the square icon side in pixels.
     */
    public ListviewPersonalizado(Context context, String[] titulos, int[] iconos, int lado) {
        this(context, titulos, iconos);
        this.lado = lado;
    }

    @Override
    public int getCount() {
        return titulos.length;
    }

    @Override
    public String getItem(int position) {
        return titulos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = LayoutInflater.from(context).inflate(R.layout.listacolores, parent, false);
        TextView texto = vista.findViewById(R.id.textView);
        ImageView icono = vista.findViewById(R.id.imageView);
        texto.setText(titulos[position]);
        icono.setImageResource(iconos[position]);
        // Width and height are written into the image's existing layout params before the row is
        // returned, so the parent lays it out at that size; with lado 0 or below the sizes from
        // listacolores stay.
        if (lado > 0) {
            icono.getLayoutParams().width = lado;
            icono.getLayoutParams().height = lado;
        }
        return vista;
    }
}
