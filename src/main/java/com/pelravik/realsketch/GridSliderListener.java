/*
 * Slider change listener bound to a grid, color or greyscale activity through one of three typed
 * constructors; it stores the activity as an untyped target along with a kind code, which
 * onValueChange switches on.
 */
package com.pelravik.realsketch;

import com.google.android.material.slider.Slider;

public final class GridSliderListener implements Slider.OnChangeListener {

    private final int kind;
    private final Object target;

    public GridSliderListener(GridActivity gridActivity, int kind) {
        this.kind = kind;
        this.target = gridActivity;
    }

    public GridSliderListener(ColorActivity colorActivity, int kind) {
        this.kind = kind;
        this.target = colorActivity;
    }

    public GridSliderListener(GreyscaleActivity greyscaleActivity, int kind) {
        this.kind = kind;
        this.target = greyscaleActivity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (this.kind) {
        }
    }
}
