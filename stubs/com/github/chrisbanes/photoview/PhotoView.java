package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the PhotoView library, which no registry here serves; it has the members the app
 * calls. An ImageView whose picture zooms with a pinch (within the minimum and maximum scales)
 * and pans with a drag. Both go into a support matrix drawn on top of the view's own scaling,
 * and the listener hears of every change with the view's area as now shown. It is its own
 * attacher.
 */
public class PhotoView extends AppCompatImageView {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private final Matrix suppMatrix = new Matrix();
    private float minScale = 1f, maxScale = 3f;
    private OnMatrixChangedListener listener;
    private final ScaleGestureDetector pinch;
    private final GestureDetector drag;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                suppMatrix.getValues(values);
                float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
                float factor = Math.max(minScale / scale, Math.min(detector.getScaleFactor(), maxScale / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                changed();
                return true;
            }
        });
        drag = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Unbounded here, whereas PhotoView keeps the picture from panning past its edges.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                changed();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        drag.onTouchEvent(event);
        // Clicks still reach the click listener
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(suppMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }

    public PhotoView getAttacher() {
        return this;
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    public boolean setSuppMatrix(Matrix matrix) {
        suppMatrix.set(matrix);
        changed();
        return true;
    }

    // Takes a matrix read with getSuppMatrix
    public boolean setDisplayMatrix(Matrix matrix) {
        return setSuppMatrix(matrix);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.listener = listener;
    }

    public void setMinimumScale(float scale) {
        minScale = scale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    // Turns the picture about the view's centre, unzoomed and unmoved
    public void setRotationTo(float degrees) {
        suppMatrix.setRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        changed();
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            // PhotoView reports the picture's displayed bounds, but this stub maps the whole view
            // area instead.
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            suppMatrix.mapRect(rect);
            listener.onMatrixChanged(rect);
        }
    }
}
