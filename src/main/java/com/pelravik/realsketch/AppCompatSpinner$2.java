package com.pelravik.realsketch;

import android.view.ViewTreeObserver;

// Shared layout listener; the action once laid out depends on $r8$classId
public final class AppCompatSpinner$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 4 means the colour pick of ColorActivity, whose touch listener (ColorActivity$2) is this$0.
     */
    public final int $r8$classId;
    public final Object this$0;

    public AppCompatSpinner$2(int i, Object obj) {
        this.$r8$classId = i;
        this.this$0 = obj;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        switch (this.$r8$classId) {
            case 4: {
                // Runs once layoutPositioner has been laid out with the harmony panel shown: the
                // picked colour becomes the main colour and the harmonies follow it.
                ColorActivity colorActivity = (ColorActivity) ((ColorActivity$2) this.this$0).this$0;
                colorActivity.layoutPositioner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                colorActivity.layoutMainColor.setBackgroundColor(colorActivity.colorPickerView.getColor());
                colorActivity.showHarmonies();
                return;
            }
        }
    }
}
