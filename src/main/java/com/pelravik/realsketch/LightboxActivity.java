/*
 * Runs a three-second animation on the lightbox layout and then closes itself. A countdown timer
 * drives every frame and is cancelled in onDestroy, so it stops with the activity.
 */
package com.pelravik.realsketch;

import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class LightboxActivity extends AppCompatActivity {

    public ConstraintLayout layoutLightbox;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightbox);
        layoutLightbox = findViewById(R.id.layoutLightbox);
        timer = new CountDownTimer(3000, 2) {
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished    The amount of time until finished.
                float ratio = Math.max((200f * millisUntilFinished/3000f) /100f, 0.5f);
                layoutLightbox.setRotation(-90);
                layoutLightbox.setRotationX(180);
                layoutLightbox.setPivotY(layoutLightbox.getHeight() * ratio);
                layoutLightbox.setScaleX(ratio);
            }
            public void onFinish() {
                finish();
            }
        }.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenHelpers.GoImmersive(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
