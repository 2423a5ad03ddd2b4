/*
 * Runs a two-step greyscale value check over the camera preview from CameraFragment. In mode 1, a
 * captured or gallery-picked photo is shown desaturated, with a contrast slider. Tapping
 * add-artwork switches to mode 2, where the next capture appears beside the first still in two
 * comparison views whose zoom and pan are linked. Camera shots and gallery results both arrive
 * through onShutterClick, which reads mode to decide which step it is handling; Reset returns to
 * the live camera in mode 1. With an empty purchase token, a blocking panel appears three seconds
 * after mode-1 captures once a saved counter passes ten, and after every comparison.
 */
package com.pelravik.realsketch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.slider.Slider;

import java.io.IOException;

public class GreyscaleActivity extends AppCompatActivity implements CameraFragment.MyFragmentInterfacer {
    // CAMERA
    public CameraFragment cameraFragment;
    // MEDIA
    public ActivityResultLauncher<Intent> someActivityResultLauncher;
    public ConstraintLayout layoutAdjustment, layoutBlocker;
    public LinearLayout layoutCompare;
    public ImageView buttonReset, buttonFile, buttonHelp, imageValuescale, buttonAddArtwork;
    public ImageFilterView imageStill;
    public PhotoView imageThumb1, imageThumb2;
    public TextView textAdjust, textHint1, textHint2;
    public Button buttonBlocker1, buttonBlocker2;
    public Slider sliderAdjust;
    /**
     * Current slider value. It is kept between captures so the next mode-1 still gets the same
     * contrast, and it starts at 1.0 within the 0.5 to 2 range set in onCreate.
     */
    public float contrast = 1.0f;
    /**
     * Read once in onCreate. An empty value is what switches on the blocker timers in
     * onShutterClick.
     */
    public String purchaseToken = "";
    /**
     * 1 while capturing or viewing the reference still; 2 from the add-artwork tap until Reset.
     */
    public Integer mode = 1;
    /**
     * Starts from the saved setting. It is set to false, and saved, once ACTION_PICK has no
     * handler, so later picks use ACTION_GET_CONTENT.
     */
    public boolean useGalleryPicker = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greyscale);
        ScreenHelpers.GoImmersive(this);

        // The fragment comes from the layout. onShutterClick depends on its cameraIsRunning flag,
        // and the buttons drive its setCameraVisibility and sliderZoom.
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);
        layoutAdjustment = findViewById(R.id.layoutAdjustment);
        layoutCompare = findViewById(R.id.layoutCompare);
        buttonReset = findViewById(R.id.buttonReset);
        buttonAddArtwork = findViewById(R.id.buttonAddArtwork);
        buttonFile = findViewById(R.id.buttonFile);
        buttonHelp = findViewById(R.id.buttonHelp);
        imageValuescale = findViewById(R.id.imageValuescale);
        imageStill = findViewById(R.id.imageStill);
        imageThumb1 = findViewById(R.id.imageThumb1);
        imageThumb2 = findViewById(R.id.imageThumb2);
        layoutBlocker = findViewById(R.id.layoutBlocker);
        sliderAdjust = findViewById(R.id.sliderAdjust);
        textAdjust = findViewById(R.id.textAdjust);
        textHint1 = findViewById(R.id.textHint1);
        textHint2 = findViewById(R.id.textHint2);
        buttonBlocker1 = findViewById(R.id.buttonBlocker1);
        buttonBlocker2 = findViewById(R.id.buttonBlocker2);

        // Every overlay starts hidden, so the screen opens on the live camera with the file and
        // help buttons available.
        layoutBlocker.setVisibility(View.GONE);
        layoutAdjustment.setVisibility(View.GONE);
        layoutCompare.setVisibility(View.GONE);
        buttonReset.setVisibility(View.GONE);
        buttonAddArtwork.setVisibility(View.GONE);
        imageStill.setVisibility(View.GONE);
        imageValuescale.setVisibility(View.GONE);
        textHint1.setVisibility(View.GONE);
        textHint2.setVisibility(View.GONE);

        sliderAdjust.setValueFrom(0.5f);
        sliderAdjust.setValueTo(2f);
        sliderAdjust.setValue(contrast);
        textAdjust.setText("Contrast");

        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        purchaseToken = sharedPreferences.getString("purchaseToken", "");
        useGalleryPicker = sharedPreferences.getBoolean("useGalleryPicker", true);

        // Registered in onCreate because result launchers must be registered before the activity
        // starts. The picked image is decoded with ImageDecoder on API 28 and above, or the older
        // MediaStore call below that. It then goes through ScreenHelpers.imageSquare and is handed
        // to onShutterClick exactly like a camera capture.
        someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data == null) return;
                        Uri uri = data.getData();
                        Bitmap bitmap = null;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
                                bitmap = ImageDecoder.decodeBitmap(source);
                            } else {
                                bitmap = android.provider.MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Unable to open your photo gallery, please try again.", Toast.LENGTH_LONG).show();
                        }
                        // A failed decode leaves bitmap null, so after the toast this return
                        // leaves the screen unchanged.
                        if (bitmap == null) return;
                        bitmap = ScreenHelpers.imageSquare(bitmap);
                        this.onShutterClick(bitmap);
                    }
                });

        // The slider always updates contrast but applies it live only in mode 1. In mode 2 the
        // still is hidden, and the stored value takes effect on the next mode-1 capture.
        sliderAdjust.addOnChangeListener((slider, value, fromUser) -> {
            contrast = value;
            if (mode == 1)
                imageStill.setContrast(contrast);
        });

        // Switches to mode 2. It hides the still and its controls, brings back the camera and
        // shows the first hint, so the next shutter press photographs the artwork.
        buttonAddArtwork.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                imageStill.setVisibility(View.GONE);
                layoutAdjustment.setVisibility(View.GONE);
                cameraFragment.setCameraVisibility(View.VISIBLE);
                imageValuescale.setVisibility(View.GONE);
                buttonFile.setVisibility(View.GONE);
                buttonAddArtwork.setVisibility(View.GONE);
                textHint1.setVisibility(View.VISIBLE);
                mode = 2;
            }
        });

        // Photo picker for navigating to the existing photo
        buttonFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Make sure the preview is zoomed out
                if (cameraFragment.sliderZoom.getValue() != 1F)
                    cameraFragment.sliderZoom.setValue(1F);
                // ACTION_PICK is tried first. If no activity handles it, the preference is saved
                // as false and the user is asked to tap again, which then goes straight to
                // ACTION_GET_CONTENT.
                if (!useGalleryPicker) {
                    // Alternative to photo picker
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    someActivityResultLauncher.launch(intent);
                } else {
                    try {
                        // Photo picker
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        someActivityResultLauncher.launch(intent);
                    } catch (ActivityNotFoundException e) {
                        useGalleryPicker = false;
                        // Set to false in SharedPrefs
                        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
                        editor.putBoolean("useGalleryPicker", false);
                        editor.apply();
                        Toast.makeText(GreyscaleActivity.this, "Unable to open your photo gallery, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Reset();
            }
        });

        buttonHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent newIntent = new Intent(GreyscaleActivity.this, TipsActivity.class);
                newIntent.putExtra("tool", "greyscale");
                startActivity(newIntent);
            }
        });

        imageValuescale.setOnClickListener(view -> ScreenHelpers.IgnoreTap());

        // Keep the second thumbnail zoomed and panned like the first
        imageThumb1.setOnMatrixChangeListener(rect -> {
            // The first thumbnail's supplementary matrix is copied on every change, so gestures on
            // it move both views. The second view has no listener, so its own gestures do not flow
            // back.
            Matrix matrix = new Matrix();
            imageThumb1.getSuppMatrix(matrix);
            imageThumb2.setSuppMatrix(matrix);
        });

        buttonBlocker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the upgrade screen and finishes this one, so back cannot return to the
                // blocked result.
                startActivity(new Intent(getBaseContext(), UpgradeActivity.class));
                finish();
            }
        });

        buttonBlocker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing main screen in the task by
                // clearing the activities above it, instead of stacking a new copy.
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, not only in onCreate.
        ScreenHelpers.GoImmersive(this);
    }

    /**
     * When the blocker is showing, back leaves the activity instead of resetting, so the blocked
     * result is not simply dismissed.
     */
    @Override
    public void onBackPressed() {
        // Restart camera if showing still image, otherwise exit to main screen
        if (layoutBlocker.getVisibility() == View.GONE &&
                buttonReset.getVisibility() == View.VISIBLE) {
            Reset();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onShutterClick(Bitmap bitmap) {
        // Captures are dropped while the camera is not running, and this applies to gallery
        // results as well.
        if (!cameraFragment.cameraIsRunning) return;
        if (mode == 1) {
            SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
            // The counter is incremented and saved on every mode-1 capture, purchased or not. For
            // example, a saved 10 becomes 11 and passes the > 10 test, so with an empty token the
            // 11th and later captures each schedule the blocker.
            int greyscalePlayCount = sharedPreferences.getInt("greyscalePlayCount", 0) + 1;
            SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
            sharedPrefsEditor.putInt("greyscalePlayCount", greyscalePlayCount);
            sharedPrefsEditor.apply();

            if (purchaseToken.equals("") && greyscalePlayCount > 10) {
                // The timer serves only as a three-second delay. onTick does nothing, and onFinish
                // raises the blocker over the still that the code below has already shown.
                new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        layoutBlocker.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
            // Show camera still
            imageStill.setVisibility(View.VISIBLE);
            imageStill.setImageBitmap(bitmap);
            // Make image greyscale
            imageStill.setSaturation(0f);
            imageStill.setContrast(contrast);
            layoutAdjustment.setVisibility(View.VISIBLE);
            buttonAddArtwork.setVisibility(View.VISIBLE);
            buttonFile.setVisibility(View.GONE);
            buttonAddArtwork.setBackgroundResource(R.drawable.button_circle);
            ScreenHelpers.Pump(buttonAddArtwork.getBackground());
        } else {
            // Create grayscale filter
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            // imageStill still holds the mode-1 bitmap from setImageBitmap, which is why its
            // drawable can be cast to BitmapDrawable. The reference thumbnail copies the still's
            // colour filter, while the new capture gets only a zero-saturation filter.
            imageThumb1.setImageBitmap(((BitmapDrawable) imageStill.getDrawable()).getBitmap());
            imageThumb1.setColorFilter(imageStill.getColorFilter());
            imageThumb2.setImageBitmap(bitmap);
            imageThumb2.setColorFilter(filter);
            layoutCompare.setVisibility(View.VISIBLE);
            buttonAddArtwork.setVisibility(View.GONE);
            // Timer for Hint
            textHint2.setVisibility(View.VISIBLE);
            // Hides the second hint three seconds after the comparison appears.
            new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    textHint2.setVisibility(View.GONE);
                }
            }.start();
            // Show upgrade popup if not purchased
            if (purchaseToken.equals("")) {
                // Unlike mode 1, no count applies here. With an empty token, every comparison is
                // blocked after three seconds.
                new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        layoutBlocker.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
        }
        // Shared by both modes: hide the camera, offer reset, show imageValuescale and drop the
        // first hint.
        cameraFragment.setCameraVisibility(View.GONE);
        buttonReset.setVisibility(View.VISIBLE);
        imageValuescale.setVisibility(View.VISIBLE);
        textHint1.setVisibility(View.GONE);
    }

    /**
     * Restores the mode-1 starting state for the reset button and for back. The slider value is
     * kept, and timers that have already started are not cancelled, so a pending blocker can still
     * appear after a reset.
     */
    public final void Reset() {
        imageStill.setVisibility(View.GONE);
        layoutAdjustment.setVisibility(View.GONE);
        layoutCompare.setVisibility(View.GONE);
        cameraFragment.setCameraVisibility(View.VISIBLE);
        buttonReset.setVisibility(View.GONE);
        buttonFile.setVisibility(View.VISIBLE);
        buttonAddArtwork.setVisibility(View.GONE);
        imageValuescale.setVisibility(View.GONE);
        textHint1.setVisibility(View.GONE);
        textHint2.setVisibility(View.GONE);
        mode = 1;
    }
}
