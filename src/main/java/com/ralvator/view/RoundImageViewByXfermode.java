/*
 * Draws the image into an offscreen layer the way ImageView normally would, then keeps only the
 * pixels inside a centred circle whose diameter is the shorter side. The mask bitmap is cached and
 * rebuilt only when the view size changes.
 */
package com.ralvator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView：图片照常绘制，再用圆形遮罩（Xfermode DST_IN）去掉圆外部分
 */
public class RoundImageViewByXfermode extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mask;// 与控件同大小的圆形遮罩

    public RoundImageViewByXfermode(Context context) {
        super(context);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // With no drawable or no size there is nothing to clip, so the plain drawing is used.
        if (getDrawable() == null || w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        if (mask == null || mask.getWidth() != w || mask.getHeight() != h) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Draws an opaque circle on a transparent bitmap; e.g. a 200x100 view gets radius 50
            // centred at (100, 50).
            new Canvas(mask).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        // saveLayer gives an offscreen buffer, so DST_IN clips only the image and not what is
        // already behind the view.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        // DST_IN keeps image pixels where the mask is opaque and clears them where the mask is
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }
}
