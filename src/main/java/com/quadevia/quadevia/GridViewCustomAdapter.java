/*
 * Renders one person card per table row. The name comes from columns 1 and 2, the position from 7,
 * the company from 5, the distance from 14, the photo and logo URLs from 17 and 18, and the
 * favorite flag from 19. Picasso loads both images asynchronously and crops them to circles with
 * the inner CircleTransform. A row whose id is blank yields an empty placeholder view. Each call
 * inflates a new card rather than reusing convertView.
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

public class GridViewCustomAdapter extends ArrayAdapter{
    /**
     * Rows need at least 20 columns, because index 19 is read.
     */
    String[][] listado;
    RoundImage roundedImage;
    Context context;

    public GridViewCustomAdapter(Context context, String[][] listado) {
        super(context, 0);
        this.context = context;
        this.listado = listado;
    }

    @Override
    public int getCount() {
        return this.listado.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("NUEVACREACION",listado[position][0]);
        // If column 0 is missing, "" or a single space, nothing is inflated and the cell stays
        // blank.
        if (listado[position][0] != null&&!listado[position][0].equals("")&&!listado[position][0].equals(" ")) {
            Log.i("NUEVACREACION_ENTER","1");
            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
            // A new layout is inflated on each call, so a recycled view is never reused.
            convertView = layoutInflater.inflate(R.layout.grid_item_layout, parent, false);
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
            // The raw text of column 14 is shown with "m" appended and no conversion; for example,
            // "1500" shows "1500m".
            distanceGrid.setText(listado[position][14]+"m");
            // An empty photo URL falls back to the bundled user drawable, which is not
            // circle-cropped.
            if(!listado[position][17].isEmpty()&&!listado[position][17].equals("")){
                Picasso.with(parent.getContext()).load(listado[position][17]).transform(new CircleTransform()).into(pictureGrid);

            }else {
                Picasso.with(parent.getContext()).load(R.drawable.user).into(pictureGrid);
            }

            // INVISIBLE hides the logo but keeps its space in the layout, so the card's geometry
            // does not change.
            if(!listado[position][18].equals("")) {
                Picasso.with(parent.getContext()).load(listado[position][18]).transform(new CircleTransform()).into(logoGrid);
            }else {
                logoGrid.setVisibility(View.INVISIBLE);
            }

            // The favorite icon stays visible only when column 19 is exactly "1"; "0", "" or any
            // other value hides it.
            if(!listado[position][19].equals("1")) {
                favGrid.setVisibility(View.INVISIBLE);
            }
        } else {
            // A bare View with no content keeps the grid position filled.
            convertView = new View(this.context);
        }
        return convertView;
    }

    /**
     * Picasso transformation that crops the centre square of an image and paints it as a circle.
     */
    public class CircleTransform implements Transformation
    {
        @Override
        public Bitmap transform(Bitmap source)
        {
            // The crop is centred on the shorter side; for example, 300x200 gives size 200, x 50
            // and y 0, keeping the middle 200x200.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap may return the source itself when it is already square, so the source
            // is recycled only when a separate copy exists.
            if (squaredBitmap != source)
            {
                source.recycle();
            }

            // getConfig can be null, and ARGB_8888 is used then; either way, the pixels outside
            // the circle are left undrawn in the new bitmap.
            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    squaredBitmap.getConfig() !=null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // The shader samples the square at the same coordinates the circle is drawn on, so the
            // image is not offset or scaled.
            BitmapShader shader = new BitmapShader(squaredBitmap,BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // With size 200, the circle is centred at (100,100) with radius 100 and touches all
            // four edges.
            float r = size/2f;
            canvas.drawCircle(r, r, r, paint);

            // Picasso requires the input to be recycled when a different bitmap is returned, and
            // the square is no longer needed after drawing.
            squaredBitmap.recycle();
            return bitmap;
        }

        /**
         * Picasso uses this key in its cache keys, and every instance returns the same value, so
         * circled results are shared.
         */
        @Override public String key()
        {
            return "circle";
        }
    }
}
