/*
 * Turns two parallel string arrays, names and colour codes, into list rows for an adapter-backed
 * view such as a spinner. The row count comes from the names array, and each position's colour
 * string is what getItem returns and also paints the swatch beside the name. getView builds every
 * row from the listacolores layout and shares one cached text size across rows.
 */
package com.selronix.ilumialamp.SpinnerPersonalizado;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronix.ilumialamp.R;

public class ListadeColores extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] nombres;
    private String[] colores ;

    public ListadeColores(Context aplicacion, String[] nombres,String[] colores ) {
        this.context=aplicacion;
        this.nombres=nombres;
        this.colores=colores;
    }

    @Override
    public int getCount() {
        // colores needs at least as many entries as nombres, since each row index reads both
        // arrays.
        return nombres.length;
    }

    @Override
    public String getItem(int position) {
        return colores[position];
    }

    public String nombre (int position) {
        return nombres[position];
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    // Text size in pixels, doubled once from the first inflated row and reused afterwards
    private float size= 0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vista = inflater.inflate(R.layout.listacolores,parent,false);
        TextView texto = vista.findViewById(R.id.textView);
        ImageView icono = vista.findViewById(R.id.imageView);

        // On the first call, a layout text size of 14px becomes 28px and is cached, and later rows
        // reuse 28px.
        if (size <= 0)
            {
                size = texto.getTextSize();
                size=size*2f;
                texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, size );

            }
        else
            {
                texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, size );

            }



        texto.setText(nombres[position]);
        // Color.parseColor throws IllegalArgumentException for a malformed code, so every colores
        // entry must be in a form it accepts, such as "#FF0000".
        icono.setBackgroundColor(Color.parseColor(colores[position]));

        return vista;
    }

}
