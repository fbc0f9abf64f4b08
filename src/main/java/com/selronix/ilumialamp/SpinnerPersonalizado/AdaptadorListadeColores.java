/*
 * Backs a list or spinner of ColorInfo entries. getCount and getItem read straight from the list
 * passed to the constructor, and getView inflates one listacolores row per position, writing the
 * entry's name and painting the swatch with its parsed icono color. The list is kept as the same
 * object, so later changes to it are seen by the next calls.
 */
package com.selronix.ilumialamp.SpinnerPersonalizado;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronix.ilumialamp.R;

import java.util.List;

/**
 * Adaptador de las listas de colores: cada fila muestra el nombre y una muestra del color.
 * getItem da el ColorInfo de la fila.
 */
public class AdaptadorListadeColores extends BaseAdapter {

    private Context context;
    private List<ColorInfo> colores;

    public AdaptadorListadeColores(Context context, List<ColorInfo> colores) {
        this.context = context;
        this.colores = colores;
    }

    @Override
    public int getCount() {
        return colores.size();
    }

    @Override
    public ColorInfo getItem(int position) {
        return colores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row instead of reusing convertView.
        View vista = LayoutInflater.from(context).inflate(R.layout.listacolores, parent, false);
        TextView texto = vista.findViewById(R.id.textView);
        ImageView icono = vista.findViewById(R.id.imageView);
        texto.setText(colores.get(position).getNombre());
        // Color.parseColor expects a string such as "#0000ff"; an icono in any format it does not
        // accept throws IllegalArgumentException.
        icono.setBackgroundColor(Color.parseColor(colores.get(position).getIcono()));
        return vista;
    }
}
