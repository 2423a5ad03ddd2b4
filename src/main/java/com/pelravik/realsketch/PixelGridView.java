/*
 * Overlays a grid of evenly spaced, translucent white horizontal and vertical lines. One thin
 * strip drawable per direction is reused: the canvas is shifted to each line's offset, the strip
 * is drawn, and the shift is undone. onLayout sizes the strips to span the view. When the hosting
 * activity's local class name is ClinometerActivity, a centred cross is also drawn. getActivity
 * finds that activity by unwrapping the view's context.
 */
package com.pelravik.realsketch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

// Overlay that draws a grid, plus a level cross on the clinometer screen.
public final class PixelGridView extends View {

    /**
     * Recurses through each ContextWrapper's base context until it reaches an Activity. It returns
     * null for a null context or for a chain that ends without one.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    public PixelGridView(FragmentActivity activity) {
        super(activity, null);
        horizontalGridCount = 10;
        // Holds the pixel size of 0.3 dp, not 1 dp. At density 3.0 this is 0.9 px, so a stroke of
        // 8 * dp2px is 2.4 dp.
        dp2px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.3f, this.getResources().getDisplayMetrics());
        horiz = new ColorDrawable(0xffffffff);
        // Alpha 160 of 255 leaves the white lines partly see-through.
        horiz.setAlpha(160);
        vert = new ColorDrawable(0xffffffff);
        vert.setAlpha(160);
        width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.9f, activity.getResources().getDisplayMetrics());
        myPaint = new Paint();
        myPaint .setAlpha(100);
        myPaint .setStyle(Paint.Style.STROKE);
        myPaint .setStrokeWidth(8 * dp2px);
        myPaint .setColor(Color.WHITE);
        myPaint .setAntiAlias(true);

        Paint myPaint2 = new Paint();
        myPaint2 .setAlpha(100);
        myPaint2 .setStyle(Paint.Style.FILL);
        myPaint2 .setStrokeWidth(8 * dp2px);
        myPaint2 .setColor(Color.BLACK);
        myPaint2 .setAntiAlias(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws one horizontal and one vertical line per step, so each direction gets
        // horizontalGridCount lines.
        for (int i = 0; i < (horizontalGridCount ); i++) {
            // Divides by count + 1 so that no line sits on an edge. With 10 lines, the offsets are
            // 1/11 through 10/11 of the view's size.
            float vx = (i + 1f) *  (1 / (float)(horizontalGridCount + 1));
            canvas.translate(0, getHeight() * vx);
            horiz.draw(canvas);
            canvas.translate(0, -getHeight() * vx);
            canvas.translate(getWidth() * vx, 0);
            vert.draw(canvas);
            canvas.translate(-getWidth() * vx, 0);
        }

        // getLocalClassName is the class name relative to the app's package, so the match is
        // exact.
        if(getActivity(this.getContext()).getLocalClassName().equals("ClinometerActivity")){
            // The horizontal bar reaches 300 * dp2px, which is 90 dp, on each side of the centre.
            int sX = (int)(getWidth()/2 - 2 * 150 * dp2px);
            int eX = (int)(getWidth()/2 + 2 * 150 * dp2px);
            int sY = getHeight()/2;
            int eY = getHeight()/2;
            canvas.drawLine(sX, sY, eX, eY, myPaint);

            // Draw Vertical Bar
            sX = getWidth()/2;
            eX = getWidth()/2;
            // The vertical bar reaches 50 * dp2px, which is 15 dp, above and below the centre.
            sY = (int)(getHeight()/2 - 50 * dp2px);
            eY = (int)(getHeight()/2 + 50 * dp2px);
            canvas.drawLine(sX, sY, eX, eY, myPaint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // horiz spans the view's width and vert its height, in the view's own coordinates. The
        // grid lines have a thickness of 0.9 dp.
        horiz.setBounds(0, 0, right - left, (int) width);
        vert.setBounds(0, 0, (int) width, bottom - top);
    }

    public final float dp2px;
    /**
     * Number of interior lines in each direction.
     */
    public final int horizontalGridCount;
    public final ColorDrawable horiz;
    public final ColorDrawable vert;
    public final float width;
    public final Paint myPaint;
}
