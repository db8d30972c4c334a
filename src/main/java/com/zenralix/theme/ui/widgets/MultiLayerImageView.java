/*
 * Paints a stack of bitmaps, each with its own offset, scale and alpha; callers add ImageLayer
 * objects, change their fields, then call notifyUpdate, because the layer setters do not trigger a
 * redraw themselves.
 */
package com.zenralix.theme.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its image layers in the order added, each moved by its offset, scaled about its centre
 * and drawn with its alpha.
 */
public class MultiLayerImageView extends View {
    private final List<ImageLayer> layers = new ArrayList<>();

    public MultiLayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLayer(ImageLayer layer) {
        layers.add(layer);
        invalidate();
    }

    /**
     * Redraws after a layer changed.
     */
    public void notifyUpdate() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers paint in list order, so a later layer covers the ones added before it.
        for (ImageLayer layer : layers) {
            // save and restore bound each layer's translate and scale, so one layer's transform
            // never carries into the next.
            canvas.save();
            canvas.translate(layer.offsetX, layer.offsetY);
            // The pivot lies in the translated space at the bitmap's own centre: a 100x50 bitmap
            // at offset (10,20) with scale 2 pivots at (50,25) and covers x from -40 to 160 and y
            // from -5 to 95 on the view.
            canvas.scale(layer.scaleX, layer.scaleY, layer.bitmap.getWidth() / 2f, layer.bitmap.getHeight() / 2f);
            canvas.drawBitmap(layer.bitmap, 0, 0, layer.paint);
            canvas.restore();
        }
    }

    public static class ImageLayer {
        final Bitmap bitmap;
        /**
         * Bitmap filtering smooths the image when the scale is not 1; setAlpha changes this
         * paint's alpha.
         */
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int offsetX;
        int offsetY;
        public float scaleX = 1f;
        public float scaleY = 1f;

        public ImageLayer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        /**
         * 0 (clear) to 255 (opaque).
         */
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }
    }
}
