/*
 * Binds a two-dimensional string array of boxes to a list: each row inflates list_box_layout, puts
 * columns 1 to 3 into three text fields and loads the picture URL in column 4 through Picasso.
 */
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
 * One box (speaker, stand, sponsor or start-up) per row, columns as ActivityMenuBox fills them:
 * 0 id, 1 field1, 2 field2, 3 field3, 4 picture, 5 description, 6 vote.
 */
public class ListBoxCustomAdapter extends ArrayAdapter{
    String[][] listado;
    Context context;

    public ListBoxCustomAdapter(Context context, String[][] listado) {
        // ArrayAdapter gets no layout and no items; getCount and getView work from listado, so its
        // length decides the row count.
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
        // The context must be an Activity for this cast to succeed.
        LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
        convertView = layoutInflater.inflate(R.layout.list_box_layout, parent, false);
        ImageView pictureBox = convertView.findViewById(R.id.user_picture);
        TextView field1 = convertView.findViewById(R.id.field1);
        TextView field2 = convertView.findViewById(R.id.field2);
        TextView field3 = convertView.findViewById(R.id.field3);

        field1.setText(listado[position][1]);
        field2.setText(listado[position][2]);
        field3.setText(listado[position][3]);
        // Column 4 must hold a string. When it is empty, no load starts and the image view keeps
        // whatever the layout gives it.
        if(!listado[position][4].equals("")) {
            Picasso.with(parent.getContext()).load(listado[position][4]).into(pictureBox);
        }
        return convertView;
    }
}
