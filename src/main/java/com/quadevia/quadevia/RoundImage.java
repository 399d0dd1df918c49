/*
 * Paints a bitmap as an oval that fills its bounds: the constructor wraps the bitmap in a clamped
 * shader, onBoundsChange records the bounds, and draw fills that oval with the shader paint.
 */
package com.quadevia.quadevia;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cut to a circle (an oval when the bounds are not square). A null bitmap, as
 * callers pass after a failed download, draws nothing.
 */
public class RoundImage extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;
    private final RectF rect = new RectF();

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (bitmap != null) {
            // With no local matrix the bitmap is not scaled to the bounds; parts of the oval
            // beyond the bitmap repeat its edge pixels because of CLAMP.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // rect changes only here, so draw uses the last bounds set; before any setBounds it is
        // empty and nothing shows.
        rect.set(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawOval(rect, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
