/*
 * Each onDraw builds a circle centred on the view with radius half the shorter side, clips the
 * canvas to it and lets WebImageView draw inside; save and restoreToCount keep the clip from
 * reaching later drawing. For a 200 by 100 view the circle has centre (100, 50) and radius 50.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

/**
 * WebImageView drawn inside the largest circle that fits the view (head images, media logos).
 */
public class RoundImageView extends WebImageView {

    private final Path mClipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // clipPath is not supported by hardware acceleration before API 18.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path is reset and rebuilt every frame, so a change of size needs no extra handling.
        mClipPath.reset();
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
