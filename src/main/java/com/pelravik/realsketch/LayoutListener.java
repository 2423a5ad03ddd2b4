package com.pelravik.realsketch;

import android.view.ViewTreeObserver;

// Shared layout listener; the action once laid out depends on kind
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 4 means the colour pick of ColorActivity, with that activity's TouchListener as target.
     */
    public final int kind;
    public final Object target;

    public LayoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // Any other kind does nothing.
        switch (this.kind) {
            case 4: {
                // Runs once layoutPositioner has been laid out with the harmony panel shown: the
                // picked colour becomes the main colour and the harmonies follow it.
                ColorActivity colorActivity = (ColorActivity) ((TouchListener) this.target).target;
                // Removed first so the pick runs once for each registration; later layout passes
                // would otherwise run it again.
                colorActivity.layoutPositioner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                colorActivity.layoutMainColor.setBackgroundColor(colorActivity.colorPickerView.getColor());
                colorActivity.showHarmonies();
                return;
            }
        }
    }
}
