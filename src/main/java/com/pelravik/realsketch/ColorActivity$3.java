/*
 * Runs a countdown with one-second ticks that does nothing until it ends, then makes one UI change
 * chosen by $r8$classId on this$0; callers pass the delay in milliseconds, such as 3000.
 */
package com.pelravik.realsketch;

import android.os.CountDownTimer;

// Shared countdown timer; the action on finish depends on $r8$classId
public final class ColorActivity$3 extends CountDownTimer {
    public final int $r8$classId;
    /**
     * Must be the type that $r8$classId selects in onFinish, or the cast there fails when the
     * timer ends.
     */
    public final Object this$0;

    public ColorActivity$3(Object obj, long j, int i) {
        super(j, 1000L);
        this.$r8$classId = i;
        this.this$0 = obj;
    }

    @Override
    public final void onTick(long j) {
    }

    @Override
    public final void onFinish() {
        switch (this.$r8$classId) {
            case 0:
                ((ColorActivity) this.this$0).layoutBlocker.setVisibility(0);
                return;
            case 1:
                ((CameraFragment) this.this$0).recordingIsStarting = false;
                return;
            case 2:
                ((LightboxActivity) this.this$0).layoutLightbox.animate().alpha(0.0f).setDuration(5000L);
                return;
            default:
                ((ProtractorActivity) this.this$0).layoutBlocker.setVisibility(0);
                return;
        }
    }
}
