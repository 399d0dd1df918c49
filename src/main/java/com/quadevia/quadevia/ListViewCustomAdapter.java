package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One favourite per row, columns as ActivityAgendaList fills them: 0 iduser, 1 name, 2 lastname,
 * 3 picture, 4 company, 5 position, 6 lat, 7 lon, 8 date. Row n shows listado[n], so the click
 * handler's position indexes the same array.
 */
public class ListViewCustomAdapter extends ArrayAdapter{
    String[][] listado;
    Context context;

    public ListViewCustomAdapter(Context context, String[][] listado) {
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
        LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
        convertView = layoutInflater.inflate(R.layout.list_agenda_layout, parent, false);
        ImageView pictureList = convertView.findViewById(R.id.imageGrid);
        TextView nameList = convertView.findViewById(R.id.textGridName);
        TextView companyList = convertView.findViewById(R.id.textGridCompany);
        TextView positionList = convertView.findViewById(R.id.textGridPosition);

        nameList.setText(listado[position][1]+" "+listado[position][2]);
        companyList.setText(listado[position][4]);
        positionList.setText(listado[position][5]);
        // An empty photo URL falls back to the bundled user drawable.
        if(!listado[position][3].equals("")) {
            Picasso.with(parent.getContext()).load(listado[position][3]).into(pictureList);
        }else {
            Picasso.with(parent.getContext()).load(R.drawable.user).into(pictureList);
        }
        return convertView;
    }
}
