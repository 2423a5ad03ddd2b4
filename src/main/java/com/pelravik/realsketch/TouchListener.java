/*
 * Handles touches for two screens, chosen by kind. On ColorActivity's picker, a press hides the
 * harmony panel and shows the pick view, and a release reverses that and registers a layout
 * listener on layoutPositioner. On a MixerActivity wheel, a press or drag turns the touch point
 * into one of twelve 30-degree sectors and passes the sector's start angle to OuterColor.
 */
package com.pelravik.realsketch;

import android.view.MotionEvent;
import android.view.View;

// Shared touch listener; the behaviour depends on kind
public final class TouchListener implements View.OnTouchListener {
    /**
     * Picks which behaviour onTouch runs: 0 means this activity's picker, and any other value
     * means a MixerActivity wheel.
     */
    public final int kind;
    /**
     * Cast in onTouch to ColorActivity for kind 0 and to MixerActivity otherwise.
     */
    public final Object target;

    public TouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0: {
                final ColorActivity colorActivity = (ColorActivity) this.target;
                int action = motionEvent.getAction();
                boolean handled = false;
                // Only ACTION_UP reports the event as handled.
                if (action == MotionEvent.ACTION_UP) {
                    // With an empty purchaseToken, every release starts the three-second timer
                    // that shows the blocker.
                    if (colorActivity.purchaseToken.equals("")) {
                        new ColorActivity$3(colorActivity, 3000L, 0).start();
                    }
                    colorActivity.layoutColors.setVisibility(View.VISIBLE);
                    colorActivity.layoutPickColor.setVisibility(View.GONE);
                    colorActivity.frameWheelBG.setVisibility(View.VISIBLE);
                    colorActivity.textHint2.setVisibility(View.GONE);
                    colorActivity.layoutPositioner.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(4, this));
                    handled = true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    colorActivity.layoutColors.setVisibility(View.GONE);
                    colorActivity.layoutPickColor.setVisibility(View.VISIBLE);
                    colorActivity.frameWheelBG.setVisibility(View.GONE);
                }
                // Returning false for press and move leaves those events to the picker view's own
                // touch handling.
                return handled;
            }
            default: {
                int action = motionEvent.getAction();
                // A press counts as handled without choosing a colour; events other than press,
                // move and release return false.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                    float width = view.getWidth() / 2.0f;
                    float height = view.getHeight() / 2.0f;
                    float touchX = motionEvent.getX();
                    float touchY = motionEvent.getY();
                    MixerActivity mixerActivity = (MixerActivity) this.target;
                    // Counter-clockwise angle from the right of the wheel centre, with y flipped
                    // because screen y grows downward.
                    float degrees = (float) Math.toDegrees(Math.atan2(height - touchY, touchX - width));
                    if (degrees < 0.0f) {
                        degrees += 360.0f;
                    }
                    // Shift by the wheel's offset and wrap into 0..360
                    float angle = degrees - 90.0f - 15.0f;
                    if (angle < 0.0f) {
                        angle += 360.0f;
                    }
                    // Reversing makes the sectors count clockwise from 15 degrees left of the top.
                    // Example: a touch straight to the right gives 0, then 255, then 105, and
                    // floor(105 / 30) * 30 = 90; a touch straight above gives 15 and sector 0.
                    float reversed = 360.0f - angle;
                    if (reversed >= 360.0f) {
                        reversed -= 360.0f;
                    }
                    mixerActivity.OuterColor(((int) Math.floor(reversed / 30.0f)) * 30);
                }
                return true;
            }
        }
    }
}
