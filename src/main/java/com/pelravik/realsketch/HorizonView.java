/*
 * Level indicator: each draw rotates the canvas about the view's center by sensorTilt minus
 * easelTilt and fills a translucent band below the center. The band is greener the closer that
 * difference is to targetTilt. The tilt fields are public and read on every draw, so new values
 * show at the next redraw.
 */
package com.pelravik.realsketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class HorizonView extends View {

    public final Paint paintGravity;
    public float easelTilt;
    public float sensorTilt;
    public float targetTilt;

    public HorizonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paintGravity = new Paint();
        paintGravity.setAlpha(100);
        paintGravity.setStyle(Paint.Style.FILL);
        paintGravity.setStrokeWidth(100);
        paintGravity.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float delta = sensorTilt - easelTilt;
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        canvas.rotate(delta, getWidth() / 2f, getHeight() / 2f);
        // The 1000-pixel overshoot past the left, right and bottom edges keeps the lower part of
        // the view covered once the band is rotated.
        float top = (getHeight() / 2f) + 15;
        float right = (getWidth() + 1000);
        float bottom = getHeight() + 1000;
        // Green drops by 50 per unit of error and is held to 100..255. An error of 2 gives 155; an
        // error of 4 gives 55, which is raised to 100.
        int green = 255 - Math.round(50 * Math.abs(sensorTilt - easelTilt - targetTilt));
        if (green > 255) {
            green = 255;
        } else if (green < 100) {
            green = 100;
        }
        paintGravity.setColor(Color.argb(100, 100, green, 100));
        canvas.drawRect(-1000, top, right, bottom, paintGravity);
        canvas.restore();
    }

}
