/*
 * Lists image posts, one row per entry. For each row it loads the picture from the URL in column
 * 1, shows the author name from columns 2 and 3 and the date from column 5, and loads the author
 * avatar from column 4 as a circle through the inner CircleTransform. Rows with an empty id become
 * empty placeholder views.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class InfoImgListCustomAdapter extends ArrayAdapter {
    /**
     * Rows need at least six columns, with URLs in columns 1 and 4.
     */
    String[][] listado;
    Context context;
    public InfoImgListCustomAdapter(Context context, String[][] listado) {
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
        // The inflater is obtained even for blank rows, so the context must be an Activity on
        // every call.
        LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
        // A row with an empty id stays blank.
        if (!"".equals(this.listado[position][0])) {
            // A new row layout is inflated each time, and any recycled convertView is dropped.
            convertView = layoutInflater.inflate(R.layout.list_infoimg_layout, parent, false);
            TextView nameInfo = convertView.findViewById(R.id.infoname);
            TextView dateInfo = convertView.findViewById(R.id.infodate);
            ImageView pictureInfo = convertView.findViewById(R.id.infopicture);
            ImageView authorInfo = convertView.findViewById(R.id.infoauthor);

            nameInfo.setText(listado[position][2]+" "+listado[position][3]);
            dateInfo.setText(listado[position][5]);
            // The post picture is loaded as-is, with no transformation.
            Picasso.with(parent.getContext()).load(listado[position][1]).into(pictureInfo);
            // The avatar is circle-cropped by the transformation below.
            Picasso.with(parent.getContext()).load(listado[position][4]).transform(new CircleTransform()).into(authorInfo);

        } else {
            // A plain View with no content stands in for a blank row.
            convertView = new View(this.context);
        }
        return convertView;
    }

    /**
     * Turns a loaded avatar into a circle: it crops the centred square and then draws it through a
     * shader-filled circle.
     */
    public class CircleTransform implements Transformation
    {
        @Override
        public Bitmap transform(Bitmap source)
        {
            // For 400x400, size is 400 and both offsets are 0, so the square equals the source.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // In that square case, the source may be the returned bitmap, so it is recycled only
            // when it differs.
            if (squaredBitmap != source)
            {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    squaredBitmap.getConfig() !=null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size/2f;
            canvas.drawCircle(r, r, r, paint);

            // The crop is freed after drawing, as Picasso expects when a new bitmap is returned.
            squaredBitmap.recycle();
            return bitmap;
        }

        /**
         * Every instance shares this key, so Picasso caches all circle results under one
         * transformation name.
         */
        @Override public String key()
        {
            return "circle";
        }
    }
}
