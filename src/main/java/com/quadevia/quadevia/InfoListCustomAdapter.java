/*
 * Builds a feed of posts whose layout depends on the type in column 6. Type "1" decodes Base64
 * text from column 1 into a text post, and type "2" loads column 1 as a picture URL into an image
 * post. Both show the author name from columns 2 and 3, the date from column 5 and a
 * circle-cropped avatar from column 4. Each row also copies its id and type, and for images its
 * URL, into text views in the layout. Rows with an empty id, or a type other than "1" or "2",
 * return the blank View created at the start of getView.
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

import ch.boye.httpclientandroidlib.androidextra.Base64;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class InfoListCustomAdapter extends ArrayAdapter {
    /**
     * Rows need at least seven columns, with column 6 holding the type.
     */
    String[][] listado;
    /**
     * Must be an Activity, because getView casts it to obtain the layout inflater.
     */
    Context context;
    public InfoListCustomAdapter(Context context, String[][] listado) {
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
        // A row with an empty id or an unknown type stays blank.
        convertView = new View(this.context);
        if (!"".equals(listado[position][0])&&listado.length>0) {
            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
            // A null type in column 6 throws NullPointerException, and types other than "1" or "2"
            // leave the blank view in place.
            if(listado[position][6].equals("1")) {
                convertView = layoutInflater.inflate(R.layout.list_info_layout, parent, false);
                TextView infoText = convertView.findViewById(R.id.infotext);
                TextView idInfo = convertView.findViewById(R.id.idinfo);
                TextView nameInfo = convertView.findViewById(R.id.infoname);
                TextView dateInfo = convertView.findViewById(R.id.infodate);
                TextView typeInfo = convertView.findViewById(R.id.infotype);
                ImageView authorInfo = convertView.findViewById(R.id.infoauthor);


                // The type and id are stored in the row's own text views alongside the visible
                // fields.
                typeInfo.setText(listado[position][6]);
                idInfo.setText(listado[position][0]);
                nameInfo.setText(listado[position][2]+" "+listado[position][3]);
                dateInfo.setText(listado[position][5]);
                // Column 1 holds the post body as Base64 using the DEFAULT flags.
                byte[] data=Base64.decode(listado[position][1],Base64.DEFAULT);
                // The decoded bytes become a string in the platform default charset, which is
                // UTF-8 on Android.
                String text=new String(data);
                infoText.setText(text);
                // The author avatar URL in column 4 is circle-cropped by the inner
                // CircleTransform.
                Picasso.with(parent.getContext()).load(listado[position][4]).transform(new CircleTransform()).into(authorInfo);

            }else if(listado[position][6].equals("2")){
                // Image posts reuse the list_infoimg_layout layout, which also holds the idinfo,
                // imageurlinfo and infotype views read here.
                convertView = layoutInflater.inflate(R.layout.list_infoimg_layout, parent, false);
                ImageView pictureInfo = convertView.findViewById(R.id.infopicture);
                TextView idInfo = convertView.findViewById(R.id.idinfo);
                TextView nameInfo = convertView.findViewById(R.id.infoname);
                TextView dateInfo = convertView.findViewById(R.id.infodate);
                ImageView authorInfo = convertView.findViewById(R.id.infoauthor);
                TextView imageurl = convertView.findViewById(R.id.imageurlinfo);
                TextView typeInfo = convertView.findViewById(R.id.infotype);
                typeInfo.setText(listado[position][6]);
                idInfo.setText(listado[position][0]);
                nameInfo.setText(listado[position][2]+" "+listado[position][3]);
                dateInfo.setText(listado[position][5]);
                Picasso.with(parent.getContext()).load(listado[position][4]).transform(new CircleTransform()).into(authorInfo);
                // The picture URL is both kept as text in imageurlinfo and loaded into
                // pictureInfo.
                imageurl.setText(listado[position][1]);
                // The picture itself is loaded uncropped.
                Picasso.with(parent.getContext()).load(listado[position][1]).into(pictureInfo);

            }

        }
        return convertView;
    }

    /**
     * Crops the centred square of the avatar and paints it as a circle.
     */
    public class CircleTransform implements Transformation
    {
        @Override
        public Bitmap transform(Bitmap source)
        {
            // For 640x480, size is 480, x is 80 and y is 0, keeping the horizontal middle.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source unchanged for a square input, so only a distinct
            // source is recycled here.
            if (squaredBitmap != source)
            {
                source.recycle();
            }

            // Uses ARGB_8888 when the crop reports no config.
            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    squaredBitmap.getConfig() !=null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // For size 480, the circle is centred at (240,240) with radius 240.
            float r = size/2f;
            canvas.drawCircle(r, r, r, paint);

            // The intermediate square is freed once it has been painted.
            squaredBitmap.recycle();
            return bitmap;
        }

        /**
         * The shared key lets Picasso reuse cached circle results across instances.
         */
        @Override public String key()
        {
            return "circle";
        }
    }
}
