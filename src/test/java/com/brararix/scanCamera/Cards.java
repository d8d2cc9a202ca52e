package com.brararix.scanCamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws licence cards for the scanner: black text groups on a white 1008x637 card.
 */
class Cards {

    private final Bitmap bitmap = Bitmap.createBitmap(1008, 637, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Cards() {
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Writes the lines one under another, the first line's top-left at x, y. */
    Cards text(int x, int y, String... lines) {
        for (String line : lines) {
            canvas.drawText(line, x, y - paint.ascent(), paint);
            y += 30;
        }
        return this;
    }

    Bitmap bitmap() {
        return bitmap;
    }
}
