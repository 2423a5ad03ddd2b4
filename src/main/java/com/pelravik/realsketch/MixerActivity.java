/*
 * Lets the user pick a starting colour on a twelve-segment wheel by touch and one of three colours
 * to add by tapping a bubble, then shows their mix in a result panel. The two choices are held as
 * angles in outerAngle and innerAngle. OuterColor and InnerColor each store their angle and then
 * call SetResultColor, which looks the pair up in a fixed table. The activity also opens the tips
 * screen and wires two overlay buttons that leave for the upgrade or main screen. After the first
 * layout, the wheel's height is sized from its parent's width.
 */
package com.pelravik.realsketch;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

public class MixerActivity extends AppCompatActivity {

    /**
     * Angle the outer selector was last rotated to. It starts at 0 to match the initial
     * outerAngle, so the first OuterColor(0) call does not animate.
     */
    public int oldAngle = 0;
    /**
     * outerAngle is a multiple of 30 from 0 to 330, and innerAngle is 0, 120 or 240.
     * SetResultColor uses them as the row and column of its table, so they must stay in these
     * ranges.
     */
    public int outerAngle, innerAngle;

    public ImageView imageWheel, imageWheelOuterSelector;
    public ConstraintLayout layoutStartWith, layoutAddRed, layoutAddYellow, layoutAddBlue, layoutResult;
    public ConstraintLayout layoutBlocker;
    public TextView textStartWith;
    public Button buttonBlocker1, buttonBlocker2;
    public ImageView buttonHelp;

    public CardView cardStartWith, cardAddRed, cardAddYellow, cardAddBlue;

    /**
     * Bubble diameters in dp: the selected add-colour bubble uses addBig and the other two use
     * addSmall.
     */
    public final int addBig = 90, addSmall = 40;
    /**
     * ARGB colours of the twelve wheel segments in 30-degree steps. They fill the start-with panel
     * and are reused as entries in the mixing table.
     */
    public final int red = 0xffd52127, redorange = 0xfff26621, orange = 0xfff5851e, yelloworange = 0xfffbb40f,
            yellow = 0xfffced23, yellowgreen = 0xff8bc63f, green = 0xff06b151, bluegreen = 0xff2fbbb3,
            blue = 0xff2357bc, blueviolet = 0xff4c479b, violet = 0xff733b97, redviolet = 0xffaf3a94;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixer);

        ScreenHelpers.GoImmersive(this);

        imageWheel = findViewById(R.id.imageWheel);
        imageWheelOuterSelector = findViewById(R.id.imageWheelOuterSelector);
        LinearLayout layoutMixer = findViewById(R.id.layoutMixer);
        layoutStartWith = findViewById(R.id.layoutStartWith);
        textStartWith = findViewById(R.id.textStartWith);
        cardStartWith = findViewById(R.id.cardStartWith);
        cardAddRed = findViewById(R.id.cardAddRed);
        cardAddYellow = findViewById(R.id.cardAddYellow);
        cardAddBlue = findViewById(R.id.cardAddBlue);
        layoutAddRed = findViewById(R.id.layoutAddRed);
        layoutAddYellow = findViewById(R.id.layoutAddYellow);
        layoutAddBlue = findViewById(R.id.layoutAddBlue);
        layoutResult = findViewById(R.id.layoutResult);
        layoutBlocker = findViewById(R.id.layoutBlocker);
        buttonBlocker1 = findViewById(R.id.buttonBlocker1);
        buttonBlocker2 = findViewById(R.id.buttonBlocker2);
        buttonHelp = findViewById(R.id.buttonHelp);

        final TextView val = findViewById(R.id.val);

        // Hide the blocker overlay
        layoutBlocker.setVisibility(View.GONE);

        SharedPreferences settings = getSharedPreferences("Settings", 0);
        String purchaseToken = settings.getString("purchaseToken", "");

        /////////////////////////////////////////////
        // Initialize Colors
        /////////////////////////////////////////////
        outerAngle = 0;
        innerAngle = 120;
        // InnerColor calls SetResultColor at once, which reads outerAngle, so outerAngle is set
        // just before this line to keep the table lookup in range.
        InnerColor(innerAngle);
        OuterColor(outerAngle);

        /////////////////////////////////////////////
        // Angle Buttons
        /////////////////////////////////////////////
        layoutAddRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three bubbles map to the inner angles 0, 120 and 240, which SetResultColor
                // turns into table columns 0, 1 and 2.
                InnerColor(0);
            }
        });

        layoutAddYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerColor(120);
            }
        });

        layoutAddBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerColor(240);
            }
        });


        /////////////////////////////////////////////
        // Color Wheel Touch Handlers
        /////////////////////////////////////////////
        imageWheel.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only press and drag update the colour. Returning true claims the gesture, so the
                // move events keep coming to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        float centerX = v.getWidth() / 2f;
                        float centerY = v.getHeight() / 2f;
                        // The angle grows clockwise from straight below the centre. A touch
                        // straight below gives 0 (red), one to the left gives 90 and one above
                        // gives 180. A raw value of 345 becomes 360 - 345 = 15, then 15 / 30 = 0.5
                        // rounds to 1, giving 30. A raw value of 5 rounds to 12 segments, and the
                        // final % 360 folds that 360 back to 0.
                        double angleInDegrees = ((Math.atan2(centerX - event.getX(), centerY - event.getY()) + Math.PI) * (180 / Math.PI)) % 360;
                        // Snap to the nearest 30 degree segment of the wheel
                        OuterColor((30 * (int) Math.round((360 - angleInDegrees) / 30)) % 360);
                        break;
                }
                // handle touch
                return true;
            }
        });

        /////////////////////////////////////////////
        // Help Screen
        /////////////////////////////////////////////
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MixerActivity.this, TipsActivity.class);
                intent.putExtra("tool", "mixer");
                startActivity(intent);
            }
        });

        /////////////////////////////////////////////
        // Activation Banner
        /////////////////////////////////////////////
        buttonBlocker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished after launching, so Back does not return to this
                // screen.
                startActivity(new Intent(getBaseContext(), UpgradeActivity.class));
                finish();
            }
        });

        buttonBlocker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getBaseContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and clears the activities
                // stacked above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


        /////////////////////////////////////////////
        // Resize wheel to fit layout
        /////////////////////////////////////////////
        final View vto = (View) imageWheel.getParent();
        imageWheel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener is removed first, so the sizing runs only for the first layout pass
                // and not on the layout its own height change causes.
                vto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width  = vto.getMeasuredWidth();

                // The height is in pixels. For example, a parent 1080 px wide gives a wheel 1040
                // px tall.
                imageWheel.getLayoutParams().height = width-40;
            }
        });

    }

    // Logic to resize add color bubble
    public static void resizeView(final CardView view, int newHeightInDp) {
        // Converts dp to pixels. With density 2.0, addBig (90 dp) becomes 180 px.
        float scale = view.getContext().getResources().getDisplayMetrics().density;
        int newHeight  = (int) (newHeightInDp * scale);

        // The animation starts from the card's current measured width. Before the first layout
        // that width is 0, so the calls made from onCreate grow each card from nothing.
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredWidth(), newHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().width = val;
                view.getLayoutParams().height = val;
                view.requestLayout();
                // Width and height are always equal and the corner radius is half of them, so the
                // card stays a circle. Integer division rounds down, so 181 px gives a radius of
                // 90.
                view.setRadius(val/2);
            }
        });
        animator.setDuration(200);
        animator.start();
    }


    // Inner Colors - Add
    public final void InnerColor(int pos){

        // The chosen colour's bubble grows to addBig and the other two shrink to addSmall. Any
        // other value leaves the sizes as they are but is still stored below.
        switch(pos) {
            case 0:
                resizeView(cardAddRed, addBig);
                resizeView(cardAddYellow, addSmall);
                resizeView(cardAddBlue, addSmall);
                break;
            case 120:
                resizeView(cardAddRed, addSmall);
                resizeView(cardAddYellow, addBig);
                resizeView(cardAddBlue, addSmall);
                break;
            case 240:
                resizeView(cardAddRed, addSmall);
                resizeView(cardAddYellow, addSmall);
                resizeView(cardAddBlue, addBig);
                break;
        }
        innerAngle = pos;
        SetResultColor();
    }

    // Outer Colors - StartWith
    public final void OuterColor(int pos){

        // Repeated drag events inside one segment skip the animation. The rotation runs from the
        // previous outerAngle to pos, so going from 330 to 0 turns the selector back 330 degrees
        // instead of forward 30.
        if(pos != oldAngle){
            // Rotate the outer selector
            ObjectAnimator r = ObjectAnimator.ofFloat(imageWheelOuterSelector, "rotation",  outerAngle,  pos);
            r.setDuration(200);
            r.start();
            oldAngle = pos;
        }
        // Stays empty for an angle that has no case, which clears the label.
        String s = "";

        switch(pos) {
            case 0:
                layoutStartWith.setBackgroundColor(red);
                s = "Red";
                break;
            case 30:
                layoutStartWith.setBackgroundColor(redorange);
                s = "Red-Orange";
                break;
            case 60:
                layoutStartWith.setBackgroundColor(orange);
                s = "Orange";
                break;
            case 90:
                layoutStartWith.setBackgroundColor(yelloworange);
                s = "Yellow-Orange";
                break;
            case 120:
                layoutStartWith.setBackgroundColor(yellow);
                s = "Yellow";
                break;
            case 150:
                layoutStartWith.setBackgroundColor(yellowgreen);
                s = "Yellow-Green";
                break;
            case 180:
                layoutStartWith.setBackgroundColor(green);
                s = "Green";
                break;
            case 210:
                layoutStartWith.setBackgroundColor(bluegreen);
                s = "Blue-Green";
                break;
            case 240:
                layoutStartWith.setBackgroundColor(blue);
                s = "Blue";
                break;
            case 270:
                layoutStartWith.setBackgroundColor(blueviolet);
                s = "Blue-Violet";
                break;
            case 300:
                layoutStartWith.setBackgroundColor(violet);
                s = "Violet";
                break;
            case 330:
                layoutStartWith.setBackgroundColor(redviolet);
                s = "Red-Violet";
                break;
            default:
                layoutStartWith.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        textStartWith.setText(s);

        // Stored only after the animator has been built, because the animator uses the previous
        // outerAngle as its start value.
        outerAngle = pos;
        SetResultColor();
    }


    // Result color and angle
    public final void SetResultColor(){
        // Rows follow the start colour in 30-degree steps from red (row 0) to red-violet (row 11).
        // Columns are the added colour: red, yellow, blue.
        final int[][] colorMixer = new int[][]{
                //              red, yellow, blue
                { red,      orange, violet}, //   0   red
                { 0xffe6561d, 0xfff3b800, 0xff51568d}, //  30   red-orange
                { redorange, yelloworange, 0xff516484}, //  60   orange
                { 0xffef9a00, 0xfff6d100, 0xff007249}, //  90   yellow-orange
                { orange, yellow, green}, // 120   yellow
                { 0xffad7c1d, 0xffb3d700, 0xff007c98}, // 150   yellow-green
                { 0xffa2615b, yellowgreen, bluegreen}, // 180   green
                { 0xff725170, 0xff5abb29, 0xff0082a1}, // 210   blue-green
                { violet, green, blue}, // 240   blue
                { 0xff6d057a, 0xff59972f, 0xff225aa5}, // 270   blue-violet
                { redviolet, 0xffac9138, blueviolet}, // 300   violet
                { 0xffb80353, 0xffbd8d1f, 0xff353b86}  // 330   red-violet
        };

        // For example, outerAngle 90 and innerAngle 240 select row 90 / 30 = 3 and column 240 /
        // 120 = 2, which is yellow-orange plus blue.
        int rgb = colorMixer[outerAngle/30][innerAngle/120];
        layoutResult.setBackgroundColor(rgb);
    }



    @Override
    public final void onResume() {
        super.onResume();

        // Immersive mode is applied again each time the activity returns to the foreground, for
        // example after the tips screen.
        ScreenHelpers.GoImmersive(MixerActivity.this);
    }

}
