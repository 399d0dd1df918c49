/*
 * Renders one person card per table row, like a name/position/company card. The distance in column
 * 14 is parsed as metres and shown in whole metres or whole kilometres. Photo and logo URLs in
 * columns 17 and 18 load through Picasso, cropped to circles by the inner CircleTransform. The
 * flag in column 19 controls the favorite icon, and rows with a blank id yield an empty
 * placeholder view. Each call inflates a new card.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class GridViewWPCustomAdapter extends ArrayAdapter{
    /**
     * Rows need at least 20 columns, and column 14 must hold a number.
     */
    String[][] listado;
    RoundImage roundedImage;
    Context context;

    public GridViewWPCustomAdapter(Context context, String[][] listado) {
        super(context, 0);
        this.context = context;
        this.listado = listado;
    }

    @Override
    public int getCount() {
        return this.listado.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If column 0 is missing, "" or a single space, no view is inflated and the cell stays
        // blank.
        if (listado[position][0] != null&&!listado[position][0].equals("")&&!listado[position][0].equals(" ")) {
            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
            // convertView is always replaced by a newly inflated card.
            convertView = layoutInflater.inflate(R.layout.grid_itemwp_layout, parent, false);
            TextView distanceGrid = convertView.findViewById(R.id.textGridDistance);
            TextView nameGrid = convertView.findViewById(R.id.textGridName);
            TextView positionGrid = convertView.findViewById(R.id.textGridPosition);
            TextView companyGrid = convertView.findViewById(R.id.textGridCompany);
            ImageView pictureGrid = convertView.findViewById(R.id.imageGrid);
            ImageView logoGrid = convertView.findViewById(R.id.imageGridLogo);
            ImageView favGrid = convertView.findViewById(R.id.imageGridFav);

            nameGrid.setText(listado[position][1]+" "+listado[position][2]);
            positionGrid.setText(listado[position][7]);
            companyGrid.setText(listado[position][5]);
            // A non-numeric value throws NumberFormatException and a null throws
            // NullPointerException, so the whole cell fails to build.
            double m = Double.parseDouble(listado[position][14]);
            // The cast truncates toward zero; for example, "845.7" becomes 845.
            int meters=(int)m;

            Log.i("distance",listado[position][14]+" "+m+" "+meters);
            if(meters>=1000)
            {
                // Integer division drops the remainder; for example, 1999 shows "1km" and 2500
                // shows "2km".
                distanceGrid.setText(meters/1000+"km");
            }else {
                distanceGrid.setText(meters + "m");
            }

            // An empty photo URL shows the bundled user drawable without the circle crop.
            if(!listado[position][17].isEmpty()&&!listado[position][17].equals("")) {

                Picasso.with(parent.getContext()).load(listado[position][17]).transform(new CircleTransform()).into(pictureGrid);

            }else {
                Picasso.with(parent.getContext()).load(R.drawable.user).into(pictureGrid);
            }

            // A missing logo is hidden with INVISIBLE, so its slot still takes space.
            if(!listado[position][18].equals("")) {
                Picasso.with(parent.getContext()).load(listado[position][18]).transform(new CircleTransform()).into(logoGrid);
            }else {
                logoGrid.setVisibility(View.INVISIBLE);
            }

            // Only the exact string "1" keeps the favorite icon visible.
            if(!listado[position][19].equals("1")) {
                favGrid.setVisibility(View.INVISIBLE);
            }
        } else {
            // An empty View stands in for a blank row.
            convertView = new View(this.context);
        }
        return convertView;
    }

    /**
     * Crops the centre square of a loaded image and paints it into a circle of the same width.
     */
    public class CircleTransform implements Transformation
    {
        @Override
        public Bitmap transform(Bitmap source)
        {
            // For 120x300, size is 120, x is 0 and y is 90, so the vertical middle is kept.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // When the crop covers the whole image, createBitmap can hand back the source itself,
            // and recycling it then would destroy the pixels still needed.
            if (squaredBitmap != source)
            {
                source.recycle();
            }

            // Falls back to ARGB_8888 when getConfig returns null.
            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    squaredBitmap.getConfig() !=null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size/2f;
            // The radius is half the side, so the circle fills the square exactly.
            canvas.drawCircle(r, r, r, paint);

            // The square copy is freed once it has been drawn into the result.
            squaredBitmap.recycle();
            return bitmap;
        }

        /**
         * This constant cache key makes Picasso treat all circle crops as the same transformation.
         */
        @Override public String key()
        {
            return "circle";
        }
    }

}
