/*
 * Builds one menu-grid cell per row of a string table, picking the icon from the row's type in
 * column 4 and showing column 1 as the label. For "more" rows, column 6 picks the icon variant
 * instead. Every cell also copies the type, the id (column 0) and column 5 into its elem, iditem
 * and data text views. The vote view holds "1" for speaker rows and "0" for all others. The table
 * is never handed to ArrayAdapter, so getCount supplies the row count from listado directly.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GridMenuCustomAdapter extends ArrayAdapter{
    /**
     * Each inner array is one row: column 0 is the id, 1 the label, 4 the type, 5 extra data and 6
     * the "more" variant, so every row needs at least six entries, and seven when its type is
     * "more".
     */
    String[][] listado;
    /**
     * Must be an Activity, because getView casts it to obtain the layout inflater.
     */
    Context context;

    public GridMenuCustomAdapter(Context context, String[][] listado) {
        // Resource id 0 and no object list are passed, so the superclass holds no items and the
        // size comes only from the getCount override.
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
        // A Context that is not an Activity makes this cast throw ClassCastException.
        LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
        // The recycled convertView is discarded and replaced, so every call inflates a new cell.
        convertView = layoutInflater.inflate(R.layout.grid_menu, parent, false);
        ImageView myImage = convertView.findViewById(R.id.imageEvent);
        TextView nameGrid = convertView.findViewById(R.id.textGridName);
        TextView elem = convertView.findViewById(R.id.elem);
        TextView vote = convertView.findViewById(R.id.vote);
        TextView idItem = convertView.findViewById(R.id.iditem);
        TextView data = convertView.findViewById(R.id.data);
        Log.i("MENU","ICONO: "+listado[position][1]);

        // Set before the switch so that every branch except "speaker" leaves the vote at "0".
        vote.setText("0");
        // A null in column 4 makes this string switch throw NullPointerException.
        switch(listado[position][4]){
            case "ask":
                myImage.setImageResource(R.drawable.event_ask);
                nameGrid.setText(listado[position][1]);
                break;
            case "incubado":
                myImage.setImageResource(R.drawable.event_incubado);
                nameGrid.setText(listado[position][1]);
                break;
            case "infoevent":
                myImage.setImageResource(R.drawable.infobtn);
                nameGrid.setText(listado[position][1]);
                break;
            case "prog":
                myImage.setImageResource(R.drawable.event_prog);
                nameGrid.setText(listado[position][1]);
                break;
            case "speaker":
                myImage.setImageResource(R.drawable.event_speaker);
                nameGrid.setText(listado[position][1]);
                vote.setText("1");
                break;
            case "sponsor":
                myImage.setImageResource(R.drawable.event_sponsor);
                nameGrid.setText(listado[position][1]);
                break;
            case "stand":
                myImage.setImageResource(R.drawable.event_stand);
                nameGrid.setText(listado[position][1]);
                break;
            case "more":
                // The digits "0" to "6" each select their own icon, and any other value falls back
                // to event_more; for example, "3" gives event_more_3 and "9" gives event_more.
                switch(listado[position][6])
                {
                    case "0": myImage.setImageResource(R.drawable.event_more_0);
                        nameGrid.setText(listado[position][1]);
                        break;
                    case "1": myImage.setImageResource(R.drawable.event_more_1);
                        nameGrid.setText(listado[position][1]);
                        break;
                    case "2": myImage.setImageResource(R.drawable.event_more_2);
                        nameGrid.setText(listado[position][1]);
                        break;
                    case "3": myImage.setImageResource(R.drawable.event_more_3);
                        nameGrid.setText(listado[position][1]);
                        break;
                    case "4": myImage.setImageResource(R.drawable.event_more_4);
                        nameGrid.setText(listado[position][1]);
                        break;
                    case "5": myImage.setImageResource(R.drawable.event_more_5);
                        nameGrid.setText(listado[position][1]);
                        break;
                    case "6": myImage.setImageResource(R.drawable.event_more_6);
                        nameGrid.setText(listado[position][1]);
                        break;
                    default: myImage.setImageResource(R.drawable.event_more);
                        nameGrid.setText(listado[position][1]);
                        break;
                }
                break;
            // An unknown type clears the image and label, but elem, iditem and data are still
            // filled below.
            default:
                myImage.setImageBitmap(null);
                nameGrid.setText("");
                break;
        }
        // These run for every row, including the unknown-type case, so a cell always carries its
        // type, id and data.
        elem.setText(listado[position][4]);
        idItem.setText(listado[position][0]);
        data.setText(listado[position][5]);

        return convertView;
    }
}
