/*
 * Stand-in for the NativeStackBlur library (not served by any registry): the one call the app
 * makes, computed in plain Java as a two-pass box blur instead of the native stack blur.
 */
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public final class NativeStackBlur {
    private NativeStackBlur() {
    }

    /** Returns a blurred copy of the bitmap, or null for a null bitmap. */
    public static Bitmap process(Bitmap original, int radius) {
        if (original == null) {
            return null;
        }
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blur(pixels, tmp, w, h, radius, 1, w);
        blur(tmp, pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction: lines of
     * length len, count lines, step between pixels of a line, lineStep between lines.
     */
    private static void blur(int[] in, int[] out, int len, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(len - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int p = in[base + j * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
