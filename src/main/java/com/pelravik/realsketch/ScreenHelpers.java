package com.pelravik.realsketch;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Helpers shared by the screens.
 */
public final class ScreenHelpers {

    /**
     * Static helpers only; no instances.
     */
    private ScreenHelpers() {
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode: a swipe shows them for a
     * moment and they hide again by themselves.
     */
    public static void GoImmersive(Activity activity) {
        // The LAYOUT_ flags lay the content out as if the bars were hidden, so it doesn't move
        // when they show.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Returns the centred square crop of bitmap, as wide as its shorter side.
     */
    public static Bitmap imageSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For example, a 4000x3000 bitmap gives the 3000x3000 square starting at x 500.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /**
     * Makes the drawable fade in and out without end, to draw the eye to the view behind it.
     */
    public static void Pump(Drawable drawable) {
        // Alpha goes from 255 down to 60 in 0.7 s and back up, a 1.4 s cycle. Nothing here stops
        // it.
        ObjectAnimator pulse = ObjectAnimator.ofInt(drawable, "alpha", 255, 60);
        pulse.setDuration(700);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }

    /**
     * Takes a tap on the value scale and does nothing with it, so the tap stops there.
     */
    public static void IgnoreTap() {
    }
}
