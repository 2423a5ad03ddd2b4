package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// SKELETON: members only, to be written for real.
public class PhotoView extends AppCompatImageView {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PhotoView getAttacher() { return this; }
    public void getSuppMatrix(Matrix matrix) { }
    public boolean setSuppMatrix(Matrix matrix) { return true; }
    public boolean setDisplayMatrix(Matrix matrix) { return true; }
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) { }
    public void setMinimumScale(float scale) { }
    public void setMaximumScale(float scale) { }
    public void setRotationTo(float degrees) { }
}
