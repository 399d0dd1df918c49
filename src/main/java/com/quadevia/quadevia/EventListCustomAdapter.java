/*
 * Binds a two-dimensional string array to a list: each outer entry becomes one row inflated from
 * list_event_layout, with column 1 shown as the type and column 2 as the data.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One programme row per item, columns as ActivityMenuProg fills them: 0 id, 1 type, 2 data.
 */
public class EventListCustomAdapter extends ArrayAdapter{
    String[][] listado;
    Context context;

    public EventListCustomAdapter(Context context, String[][] listado) {
        // ArrayAdapter gets no layout and no items; getCount and getView read listado instead, so
        // its length alone sets the number of rows.
        super(context, 0);
        this.context = context;
        this.listado = listado;
    }

    @Override
    public int getCount() {
        return this.listado.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
        // A new row is inflated on every call, so convertView is never reused.
        convertView = layoutInflater.inflate(R.layout.list_event_layout, parent, false);
        TextView typeEvent = convertView.findViewById(R.id.eventtype);
        TextView dataEvent = convertView.findViewById(R.id.eventdata);

        typeEvent.setText(listado[position][1]);
        dataEvent.setText(listado[position][2]);
        return convertView;
    }
}
