/*
 * Lets the user freeze a camera frame or a picked gallery image, sample a colour from it, and see
 * its complement and two harmony colours. onShutterClick turns any bitmap into a still cropped to
 * the camera view and hands it to colorPickerView, and Reset returns to the live camera. The
 * picker's touches go through TouchListener kind 0, which opens the colour panel on release. The
 * slider sets harmonyAngle, and showHarmonies recolours the swatches with rotateRYB and moves the
 * harmony swatches along an arc. The Settings preferences hold purchaseToken, the picker choice
 * and a capture counter, which decide when a ColorActivity$3 timer shows layoutBlocker.
 */
package com.pelravik.realsketch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorPickerViewListener;

import java.io.IOException;

public class ColorActivity extends AppCompatActivity implements CameraFragment.MyFragmentInterfacer {
    public CameraFragment cameraFragment;  // Fragment control
    public ConstraintLayout layoutAdjustment, layoutColors, layoutPositioner, layoutMainColor, layoutCompColor, layoutPickColor, layoutBlocker, layoutTriad1Color, layoutTriad2Color;
    public MaterialCardView cardMainColor, cardCompColor;  // For positioning elements
    public ImageView buttonReset, buttonFile, imageStill, buttonHelp;  // Controls
    public Slider sliderAdjust;
    public ColorPickerView colorPickerView;
    public TextView textAdjust, textHint1, textHint2, textTriad1, textTriad2;
    public Button buttonBlocker1, buttonBlocker2;
    /**
     * Degrees that each harmony swatch is turned away from the complement, set by sliderAdjust
     * within 0 to 180; 60 starts it at the triad layout.
     */
    public float harmonyAngle = 60;  // Harmony default = triad
    public FrameLayout frameWheelBG, frameCompColor;
    /**
     * Read from the Settings preferences. While it is empty, every colour pick starts the timer
     * that shows layoutBlocker, and so does every capture after the tenth.
     */
    public String purchaseToken = "";
    public ActivityResultLauncher<Intent> someActivityResultLauncher;
    /**
     * Picks ACTION_PICK when true and ACTION_GET_CONTENT when false; it is stored as false once no
     * app answers ACTION_PICK.
     */
    public boolean useGalleryPicker = true;
    /**
     * Finds the views, hides everything tied to a still so the screen opens on the live camera,
     * loads the saved settings and wires the events. The result launcher is registered here
     * because the Activity Result API only accepts registration before the activity is started.
     */
    @SuppressLint("WrongConstant")

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        ScreenHelpers.GoImmersive(this);

        // Find the camera fragment
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);

        // Link views from the layout
        layoutAdjustment = findViewById(R.id.layoutAdjustment);
        buttonReset = findViewById(R.id.buttonReset);
        buttonFile = findViewById(R.id.buttonFile);
        buttonHelp = findViewById(R.id.buttonHelp);
        imageStill = findViewById(R.id.imageStill);
        colorPickerView = findViewById(R.id.colorPickerView);
        layoutColors = findViewById(R.id.layoutColors);
        ImageView imageWheel = findViewById(R.id.imageWheel);
        layoutPositioner = findViewById(R.id.layoutPositioner);
        cardMainColor = findViewById(R.id.cardMainColor);
        cardCompColor = findViewById(R.id.cardCompColor);
        layoutPickColor = findViewById(R.id.layoutPickColor);
        layoutMainColor = findViewById(R.id.layoutMainColor);
        layoutCompColor = findViewById(R.id.layoutCompColor);
        frameWheelBG = findViewById(R.id.frameWheelBG);
        frameCompColor = findViewById(R.id.frameCompColor);
        layoutTriad1Color = findViewById(R.id.layoutTriad1Color);
        layoutTriad2Color = findViewById(R.id.layoutTriad2Color);
        textTriad1 = findViewById(R.id.textTriad1);
        textTriad2 = findViewById(R.id.textTriad2);
        TextView textComp = findViewById(R.id.textComp);
        TextView textMain = findViewById(R.id.textMain);
        layoutBlocker = findViewById(R.id.layoutBlocker);
        sliderAdjust = findViewById(R.id.sliderAdjust);
        textAdjust = findViewById(R.id.textAdjust);
        textHint1 = findViewById(R.id.textHint1);
        textHint2 = findViewById(R.id.textHint2);
        buttonBlocker1 = findViewById(R.id.buttonBlocker1);
        buttonBlocker2 = findViewById(R.id.buttonBlocker2);

        layoutBlocker.setVisibility(View.GONE);
        buttonReset.setVisibility(View.GONE);
        imageStill.setVisibility(View.GONE);
        layoutColors.setVisibility(View.GONE);
        layoutPickColor.setVisibility(View.GONE);
        textHint2.setVisibility(View.GONE);

        colorPickerView.setVisibility(View.GONE);
        frameWheelBG.setVisibility(View.GONE);

        // The range is set before the value, and the change listener is added only later, so this
        // first setValue does not call showHarmonies.
        sliderAdjust.setValueFrom(0.0f);
        sliderAdjust.setValueTo(180.0f);
        sliderAdjust.setValue(harmonyAngle);
        textAdjust.setText("Adjust");

        // Load saved settings
        SharedPreferences sharedPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        purchaseToken = sharedPrefs.getString("purchaseToken", "");
        useGalleryPicker = sharedPrefs.getBoolean("useGalleryPicker", true);

        // Event for opening an image from gallery
        ActivityResultContracts.StartActivityForResult myContract = new ActivityResultContracts.StartActivityForResult();
        // Shows a picked image as if it had been shot with the camera, fitted into the preview's
        // width and height.
        someActivityResultLauncher = registerForActivityResult(myContract, (ActivityResult result) -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri selectedImage = data.getData();
                    try {
                        // The image is fitted inside the preview's measured size. scale returns
                        // null while the preview has no size yet, and then nothing is shown.
                        Bitmap selectedImageBitmap = scale(MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage), cameraFragment.previewView.getMeasuredWidth(), cameraFragment.previewView.getMeasuredHeight());
                        if (selectedImageBitmap != null) {
                            // onShutterClick still ignores the image if the camera is not running.
                            onShutterClick(selectedImageBitmap);
                        }
                    } catch (IOException e) {
                        Toast.makeText(this, "Unable to decode this photo.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        /* **************************** */
        // EVENTS
        /* **************************** */
        sliderAdjust.addOnChangeListener((slider, value, fromUser) -> {
            // When the user changes any settings on the slider they are experimenting with it
            harmonyAngle = value;
            showHarmonies();
        });
        colorPickerView.setColorListener(new ColorPickerViewListener() {
        });
        // Kind 0 hides the colour panel on press and shows it on release; see TouchListener.
        colorPickerView.setOnTouchListener(new TouchListener(0, this));
        buttonReset.setOnClickListener(view -> { Reset(); });
        buttonFile.setOnClickListener(view -> {
            if (cameraFragment.sliderZoom.getValue() != 1.0f) { cameraFragment.sliderZoom.setValue(1.0f); }  // Reset zoom
            if (!useGalleryPicker) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                someActivityResultLauncher.launch(intent);
            } else {
                // When no app handles ACTION_PICK, the catch stores false, so the next tap uses
                // ACTION_GET_CONTENT. This tap opens nothing, hence the try-again message.
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    someActivityResultLauncher.launch(intent);
                } catch (ActivityNotFoundException e) {
                    // User has no photo gallery app so use the other picker instead
                    useGalleryPicker = false;
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("useGalleryPicker", useGalleryPicker);
                    editor.apply();

                    Toast.makeText(this, "Unable to open your photo gallery, please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
        buttonHelp.setOnClickListener(view -> {
            Intent intent = new Intent(this, TipsActivity.class);
            intent.putExtra("tool", "color");
            startActivity(intent);
        });
        layoutAdjustment.setOnClickListener(v -> { });  // To prevent click-through

        // Paywall blocker events
        buttonBlocker1.setOnClickListener(view -> {
            // We always show the upgrade screen here
            startActivity(new Intent(getBaseContext(), UpgradeActivity.class));
            // finish removes this screen, so going back from the upgrade screen does not return
            // here.
            finish();
        });
        buttonBlocker2.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity in the task rather
            // than stacking another copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Turns an HSV hue by angle degrees on the red-yellow-blue wheel of the map. Each row pairs an
     * RYB angle (left) with an HSV hue (right). The hue is converted to RYB by linear
     * interpolation, rotated, then converted back. Example with orig 0 and angle 180: the first
     * segment gives RYB 0, adding 180 gives 180, which lies in the 150..180 segment and maps back
     * to 79 + 30 * 79 / 30 = 158.
     */
    public static float rotateRYB(float orig, double angle) {
        float newHue = orig;

        // Removes whole turns, so an angle of 360 leaves the hue where it was.
        angle = angle % 360.0;

        // RYB based angle mapping
        final double[][] map = {
                {0, 0},
                {30, 19},
                {60, 32},
                {90, 46},
                {120, 56},
                {150, 79},
                {180, 158},
                {210, 192},
                {240, 208},
                {270, 233},
                {300, 278},
                {330, 322},
                {360, 0}
        };

        double from0 = 0, from1 = 0;
        double to0 = 0, to1 = 0;
        double t = 0;
        // Twelve steps, because each step reads rows i and i+1 of the thirteen-row map. A hue
        // outside every segment leaves t at 0.
        for (int i = 0; i < 12; i++) {
            from0 = map[i][0];
            from1 = map[i][1];
            to0 = map[i+1][0];
            to1 = map[i+1][1];
            // Only the last row has a smaller hue (0 after 322); lifting it to 360 makes the final
            // segment 322..360.
            if (to1 < from1) to1 += 360; // Handle rollover at 360 degrees
            double f = orig;
            if (f >= from1 && f <= to1) {
                t = from0 * 1.0 + (f - from1) * (to0 - from0) / (to1 - from1);
                break;
            }
        }
        // The RYB angle gets the rotation and wraps, e.g. 300 + 90 becomes 30.
        t = (t + angle) % 360.0;  // Adjust by rotation angle
        // Inverse lookup: finds the segment whose RYB range holds t and interpolates back to an
        // HSV hue. A value on a shared edge matches the earlier segment, which gives the same hue.
        for (int j = 0; j < 12; j++) { // Backwards check the rotation
            from0 = map[j][0];
            from1 = map[j][1];
            to0 = map[j+1][0];
            to1 = map[j+1][1];
            if (to1 < from1) to1 += 360; // Handle rollover at 360 degrees
            double s = t;
            if (s >= from0 && s <= to0) {
                t = from1 * 1.0 + (s - from0) * (to1 - from1) / (to0 - from0);
                newHue = ((float) t);
                break;
            }
        }

        return newHue % 360;
    }

    /**
     * Fits src inside w by h and keeps its aspect ratio. The limiting side is kept and the other
     * shrinks, so a 4000x3000 image in a 1080x1920 box becomes 1080x810. Returns null when a side
     * rounds to 0, which includes a box with zero width or height.
     */
    public static Bitmap scale(Bitmap src, int w, int h) {
        if ((float) src.getWidth() / w >= (float) src.getHeight() / h) {
            h = (int) ((float) w / src.getWidth() * src.getHeight());
        } else {
            w = (int) ((float) h / src.getHeight() * src.getWidth());
        }
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float ratioX = (float) w / src.getWidth();
        float ratioY = (float) h / src.getHeight();
        float middleX = w / 2.0f;
        float middleY = h / 2.0f;
        // Scaling about the new bitmap's centre, with src drawn centred on that same point, puts
        // src exactly over the bitmap's whole area; FILTER_BITMAP_FLAG smooths the resampling.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(result);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(src, middleX - src.getWidth() / 2.0f, middleY - src.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * While a still is on screen and the blocker is hidden, back returns to the live camera
     * instead of leaving the activity.
     */
    public void onBackPressed() {
        if (layoutBlocker.getVisibility() == View.GONE && buttonReset.getVisibility() == View.VISIBLE) {
            Reset();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenHelpers.GoImmersive(this);
    }

    /**
     * Returns from a still to the live camera: hides the views that a capture or a pick showed,
     * and shows the file button and the camera again.
     */
    public void Reset() {
        imageStill.setVisibility(View.GONE);
        layoutColors.setVisibility(View.GONE);
        colorPickerView.setVisibility(View.GONE);
        layoutPickColor.setVisibility(View.GONE);
        frameWheelBG.setVisibility(View.GONE);
        buttonFile.setVisibility(View.VISIBLE);
        cameraFragment.setCameraVisibility(View.VISIBLE);
        buttonReset.setVisibility(View.GONE);
        textHint1.setVisibility(View.GONE);
        textHint2.setVisibility(View.GONE);
    }

    /**
     * Ignored unless the camera is running, even for gallery images. Each accepted image is
     * counted in Settings before it is drawn.
     */
    @Override
    public void onShutterClick(Bitmap image) {
        /* **************************** */
        // DRAWING - Repaint captured image to fit the aspect ratio of the current preview screen
        /* **************************** */
        if (!cameraFragment.cameraIsRunning) { return; }
        textHint2.setVisibility(View.VISIBLE);
        buttonFile.setVisibility(View.GONE);  // Hide the file select icon
        // Update counters
        SharedPreferences sharedPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        int colorPlayCount = sharedPrefs.getInt("colorPlayCount", 0);
        colorPlayCount += 1;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("colorPlayCount", colorPlayCount);
        editor.apply();
        // With an empty purchaseToken, the eleventh capture and every later one start a
        // three-second timer that shows layoutBlocker.
        if (purchaseToken.equals("") && colorPlayCount > 10) { new ColorActivity$3(this, 3000L, 0).start(); }

        // Show the image generated
        imageStill.setVisibility(View.VISIBLE);
        colorPickerView.setVisibility(View.VISIBLE);

        // Center-crop adjusted scaling for the bitmap image to fill the preview at the correct aspect ratio
        int scaleWidth = cameraFragment.requireView().getMeasuredWidth();
        int scaleHeight = cameraFragment.requireView().getMeasuredHeight();
        int previewWidth = image.getWidth();
        int previewHeight = image.getHeight();

        // Center-crop: the larger ratio makes the image cover the view, and the overflow is split
        // evenly between both sides. Example: a 1080x810 image in a 1080x1920 view gives scale
        // 1920 / 810 = 2.37, a 2560x1920 rect and left = -740, so 740 pixels are cut from each
        // side.
        float scale = Math.max((float) scaleWidth / previewWidth, (float) scaleHeight / previewHeight);
        float newWidth = previewWidth * scale;
        float newHeight = previewHeight * scale;
        float left = (scaleWidth - newWidth) / 2;
        float top = (scaleHeight - newHeight) / 2;

        RectF destRect = new RectF(left, top, left + newWidth, top + newHeight);
        // The still has the camera fragment view's exact size.
        Bitmap scaledBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, image.getConfig());
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(image, null, destRect, null);
        imageStill.setImageBitmap(scaledBitmap);
        // The picker samples colours from the still's drawable, so this must come after
        // setImageBitmap.
        colorPickerView.setPaletteDrawable(imageStill.getDrawable());

        cameraFragment.setCameraVisibility(View.GONE);
        buttonReset.setVisibility(View.VISIBLE);
        textHint1.setVisibility(View.GONE);
    }

    /**
     * Reads the main colour from layoutMainColor's background and fills the complement and both
     * harmony swatches. It then moves the harmony swatches along an arc by resizing
     * layoutPositioner. If that background is not a ColorDrawable, the complement swatches keep
     * their colours and both harmony swatches get colour 0.
     */
    public void showHarmonies() {
        ColorDrawable drawableMain = null;
        int mainColor, compColor = 0, triad1Color = 0, triad2Color = 0;
        float[] hsv = new float[3];
        float[] hsvComp = new float[3];
        float[] hsvTriad1 = new float[3];
        float[] hsvTriad2 = new float[3];

        if (layoutMainColor.getBackground() instanceof ColorDrawable) {
            drawableMain = (ColorDrawable) layoutMainColor.getBackground();
        }
        if (drawableMain != null) {
            mainColor = drawableMain.getColor();
            Color.colorToHSV(mainColor, hsv);
            Color.colorToHSV(mainColor, hsvComp);
            Color.colorToHSV(mainColor, hsvTriad1);
            Color.colorToHSV(mainColor, hsvTriad2);

            // Only the hue turns. layoutCompColor keeps the main colour's saturation and
            // brightness, while frameCompColor gets the same hue at full saturation and
            // brightness.
            hsvComp[0] = rotateRYB(hsv[0], 180);
            compColor = Color.HSVToColor(hsvComp);
            layoutCompColor.setBackgroundColor(compColor);
            hsvComp[1] = 1;  // Full saturation
            hsvComp[2] = 1;  // Full brightness
            compColor = Color.HSVToColor(hsvComp);
            frameCompColor.setBackgroundColor(compColor);


            // The two harmony hues sit harmonyAngle either side of the complement. With 60, the
            // RYB rotations are 120 and 240, a triad around the main colour.
            hsvTriad1[0] = rotateRYB(hsv[0], 180-harmonyAngle);
            triad1Color = Color.HSVToColor(hsvTriad1);
            hsvTriad2[0] = rotateRYB(hsv[0], 180+harmonyAngle);
            triad2Color = Color.HSVToColor(hsvTriad2);
        }
        layoutTriad1Color.setBackgroundColor(triad1Color);
        layoutTriad2Color.setBackgroundColor(triad2Color);

        /* ---------------------------------------------- */
        double harmonyAdjust = harmonyAngle - 90;  // Adjust angle to allow for the -90 degree circle offset
        // Keeps the angle inside the half-circle. A slider value of 0 becomes -89.9, which puts
        // the swatch almost level with the comp card; a value of 180 puts it almost level with the
        // main card.
        if (harmonyAdjust >= 90) {
            harmonyAdjust = 89.9f;
        } else if (harmonyAdjust <= -90) {
            harmonyAdjust = -89.9f;
        }

        // Measured between the two cards' tops, so it means something only after layout. The arc
        // is half an ellipse, 0.7 of this distance wide and the full distance tall.
        double distance = (cardCompColor.getTop() - cardMainColor.getTop());
        double xRadius = distance * 0.7f;  // Distance between top and bottom cards * magic number to get the sizing right for the circle arc
        double yRadius = distance / 2;

        // Example: harmonyAngle 60 gives -30 degrees. With 400 pixels between the cards, x = 280 *
        // 0.866 = 242 and y = 200 * 1.5 = 300.
        double x = xRadius * Math.cos(Math.toRadians(harmonyAdjust));
        // Near either end cos is close to 0, so the width is held at one pixel or more.
        if (x <= 1) { x = 1; }
        double y = yRadius * (1 - Math.sin(Math.toRadians(harmonyAdjust)));

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)layoutPositioner.getLayoutParams();
        layoutParams.width = (int)x;
        layoutParams.height = cardMainColor.getTop() + (int)y;
        layoutPositioner.setLayoutParams(layoutParams);

        // A name is given only strictly between 30 and 40, 55 and 65, or 160 and 170 degrees; any
        // other angle clears both labels.
        String triadName = "";
        if (harmonyAngle > 30 && harmonyAngle < 40) {
            triadName = "Split complimentary";
        } else if (harmonyAngle > 55 && harmonyAngle < 65) {
            triadName = "Triad";
        } else if (harmonyAngle > 160 && harmonyAngle < 170) {
            triadName = "Analogous";
        }
        textTriad1.setText(triadName);
        textTriad2.setText(triadName);
    }
}
