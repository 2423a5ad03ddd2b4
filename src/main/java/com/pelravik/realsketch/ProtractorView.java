/*
 * Draws a translucent horizon bar labelled "Horizon" over the camera preview. The canvas is
 * rotated about the view centre by sensorTilt, and the bar is moved up or down by zSensor scaled
 * by zoomLevel. ProtractorActivity sets these fields on each sensor reading and then calls
 * invalidate.
 */
package com.pelravik.realsketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProtractorView extends View {

    public float zoomLevel, sensorTilt, zSensor;
    public final Paint paintGravity = new Paint();

    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paintGravity.setAlpha(100);
        paintGravity.setStyle(Paint.Style.FILL );
        paintGravity.setStrokeWidth(1);
        paintGravity.setAntiAlias(true);
        paintGravity.setTextSize(60);

    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float angle = sensorTilt;

        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        canvas.rotate(angle, (float) getWidth() / 2, (float) getHeight() / 2);
        // For example, zSensor 0.1, height 1300 and zoom 1 give 0.1 * 1300 / 6.5 = 20 px, lifting
        // the horizon 20 px above the centre. A larger zoom shifts it further.
        float vertShift = zSensor * getHeight() / (6.5f / zoomLevel);
        float horizon = (float) getHeight() / 2 - vertShift;

        paintGravity.setColor(Color.argb(100, 255, 255, 255));
        // The bar extends 1000 px past each side so it still crosses the screen when rotated.
        canvas.drawRect(-1000, horizon, 1000 + getWidth(), horizon + 6, paintGravity);

        canvas.drawText("Horizon", 100 + getWidth()/2f, horizon - 10, paintGravity);

        canvas.restore();
    }

}
