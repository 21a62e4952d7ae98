package com.ralmerex.myview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Picture of a gallery that zooms about its centre, between getMiniZoom() and getMaxZoom().
 */
public class MyImageView extends ImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    public MyImageView(Context context) {
        super(context);
    }

    public float getScale() {
        return getScaleX();
    }

    public float getMiniZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void zoomTo(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
