/*
 * Grid drawing aid: the user freezes a camera frame with the shutter or picks an image, and a
 * square grid is overlaid on it in a zoomable view. Both paths store the unmodified picture in
 * originalBitmap. Every redraw, whether from a slider move or a color toggle, rebuilds the grid
 * from that copy through processImageWithGrid, so lines never pile up. The camera fragment calls
 * onShutterClick through its interface and is stopped while a still is shown; Reset restarts it.
 * Without a saved purchase token, a blocker overlay appears after one minute, offering the upgrade
 * screen or the main screen.
 */
package com.pelravik.realsketch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.slider.Slider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GridActivity extends AppCompatActivity implements CameraFragment.MyFragmentInterfacer {
    public CameraFragment cameraFragment;
    public ConstraintLayout layoutGrid;
    public PhotoView imageStill;
    public ImageView
            buttonReset,
            buttonFile,
            buttonHelp,
            buttonBW,
            buttonRotate,
            divider;
    public Slider sliderAdjust;
    public Bitmap originalBitmap;
    public TextView textAdjust,
            textHint1,
            textHint2;
    public String purchaseToken = "";
    public ConstraintLayout layoutBlocker,
            layoutAdjustment;
    public Button buttonBlocker1, buttonBlocker2;
    /**
     * Initial slider value. The slider spans 3 to 30, and the grid count is 32 minus the value, so
     * 22 gives 10 squares across the shorter side and the full range covers 29 down to 2.
     */
    public Float gridSize = 22f;
    public ActivityResultLauncher<Intent> someActivityResultLauncher;
    /**
     * Chooses ACTION_PICK (true) or ACTION_GET_CONTENT (false) for image selection. It is loaded
     * from and saved to the Settings preferences.
     */
    public boolean useGalleryPicker = true;
    public int gridColor = Color.WHITE;
    /**
     * stillMatrixStart is the PhotoView zoom and pan state right after creation, which Reset
     * restores. stillMatrix is a snapshot taken before the bitmap is swapped or the activity
     * pauses.
     */
    public Matrix stillMatrix = null, stillMatrixStart = null;
    /**
     * Rotation of the still image in degrees; the rotate button only ever toggles it between 0 and
     * 90.
     */
    public int imageOrientation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ScreenHelpers.GoImmersive(this);
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);
        LinearLayout layoutButtons = findViewById(R.id.layoutButtons);
        layoutAdjustment = findViewById(R.id.layoutAdjustment);
        buttonReset = findViewById(R.id.buttonReset);
        buttonFile = findViewById(R.id.buttonFile);
        buttonHelp = findViewById(R.id.buttonHelp);
        buttonBW = findViewById(R.id.buttonBW);
        buttonRotate = findViewById(R.id.buttonRotate);
        divider = findViewById(R.id.divider);
        layoutGrid = findViewById(R.id.layoutGrid);
        imageStill = findViewById(R.id.imageStill);
        layoutBlocker = findViewById(R.id.layoutBlocker);
        sliderAdjust = findViewById(R.id.sliderAdjust);
        textAdjust = findViewById(R.id.textAdjust);
        textHint1 = findViewById(R.id.textHint1);
        textHint2 = findViewById(R.id.textHint2);
        buttonBlocker1 = findViewById(R.id.buttonBlocker1);
        buttonBlocker2 = findViewById(R.id.buttonBlocker2);
        layoutBlocker.setVisibility(View.GONE);
        buttonReset.setVisibility(View.GONE);
        buttonBW.setVisibility(View.GONE);
        buttonRotate.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        imageStill.setVisibility(View.GONE);
        textHint2.setVisibility(View.GONE);
        layoutGrid.setVisibility(View.GONE);
        sliderAdjust.setValueFrom(3);
        sliderAdjust.setValueTo(30);
        sliderAdjust.setValue(gridSize);
        // Uses the same 32-minus-value formula as processImageWithGrid, so the label always
        // matches the drawn grid.
        textAdjust.setText("Grid " + Math.max((int) (32 - sliderAdjust.getValue()), 1));
        imageStill.setMaximumScale(10);
        SharedPreferences sharedPref = GridActivity.this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        purchaseToken = sharedPref.getString("purchaseToken", "");
        useGalleryPicker = sharedPref.getBoolean("useGalleryPicker", true);
        // An empty token is treated as not upgraded: a one-shot 60-second timer then shows the
        // blocker. The empty onTick means only the finish matters.
        if (purchaseToken.equals("")) {
            new CountDownTimer(1000 * 60, 1000) {
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished    The amount of time until finished.
                }
                public void onFinish() {
                    layoutBlocker.setVisibility(View.VISIBLE);
                }
            }.start();
        }
        // On a new instance this is always null, so the empty view's initial supplemental matrix
        // is captured here for Reset to restore.
        if (stillMatrixStart == null) {
            stillMatrixStart = new Matrix();
            imageStill.getAttacher().getSuppMatrix(stillMatrixStart);
        }
        ActivityResultContracts.StartActivityForResult startActivityForResult = new ActivityResultContracts.StartActivityForResult();
        // Registered in onCreate because result launchers must be registered before the activity
        // starts. The same callback handles both picker intents.
        someActivityResultLauncher = registerForActivityResult(startActivityForResult,
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        // Get the url of the image from data
                        Uri selectedImageUri = data.getData();
                        if (null != selectedImageUri) {
                            InputStream imageStream = null;
                            try {
                                // A URI that cannot be opened shows a toast and returns, leaving
                                // the current view unchanged.
                                imageStream = getContentResolver().openInputStream(selectedImageUri);
                            } catch (FileNotFoundException e) {
                                Toast.makeText(GridActivity.this, "Unable to open your file, please try again.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Decode the selected image
                            Bitmap adjustedBitmap = BitmapFactory.decodeStream(imageStream);
                            try { imageStream.close(); } catch (IOException ignored) { }
                            originalBitmap = adjustedBitmap;
                            Bitmap processedBitmap = processImageWithGrid(originalBitmap);
                            if (null != processedBitmap) {
                                imageStill.setImageBitmap(processedBitmap);
                            }
                            // Stops the camera if it is still running, setting cameraPaused first.
                            // This is the same sequence used by the file button and
                            // onShutterClick.
                            if (cameraFragment.mBackgroundThread != null) {
                                cameraFragment.cameraPaused = true;
                                cameraFragment.closeCamera();
                                cameraFragment.stopBackgroundThread();
                            }
                            // Unlike the shutter path, a picked image leaves buttonReset hidden,
                            // so back leaves the activity instead of calling Reset; the file
                            // button stays available for picking again.
                            buttonReset.setVisibility(View.GONE);
                            textAdjust.setVisibility(View.VISIBLE);
                            imageStill.setVisibility(View.VISIBLE);
                            layoutGrid.setVisibility(View.VISIBLE);
                            buttonBW.setVisibility(View.VISIBLE);
                            buttonRotate.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);

                        }
                    }
                });
        // Each change redraws from originalBitmap, so only one grid is ever drawn. Before any
        // image exists, originalBitmap is null and only the label updates.
        sliderAdjust.addOnChangeListener((slider, value, fromUser) -> {
            Bitmap processedBitmap = processImageWithGrid(originalBitmap);
            if (null != processedBitmap) imageStill.setImageBitmap(processedBitmap);
            textAdjust.setText("Grid " + Math.max((int) (32 - sliderAdjust.getValue()), 1));
        });
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reset();
            }
        });
        buttonFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom is set back to 1 and the camera stopped before handing off to the picker.
                if (cameraFragment.sliderZoom.getValue() != 1) {
                    cameraFragment.sliderZoom.setValue(1);
                }
                if (cameraFragment.mBackgroundThread != null) {
                    cameraFragment.cameraPaused = true;
                    cameraFragment.closeCamera();
                    cameraFragment.stopBackgroundThread();
                }
                // If ACTION_PICK has no handler, the preference is switched off and saved. That
                // tap only shows a toast, and the next tap uses ACTION_GET_CONTENT.
                if (!useGalleryPicker) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    someActivityResultLauncher.launch(intent);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        someActivityResultLauncher.launch(intent);
                    } catch (ActivityNotFoundException e) {
                        useGalleryPicker = false;
                        SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("useGalleryPicker", useGalleryPicker);
                        editor.apply();
                        Toast.makeText(GridActivity.this, "Unable to open your photo gallery, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tool extra "grid" lets the tips screen return to GridActivity when its last
                // page is passed.
                Intent intent = new Intent(GridActivity.this, TipsActivity.class);
                intent.putExtra("tool", "grid");
                startActivity(intent);
            }
        });
        buttonBW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom and pan snapshot is taken before setImageBitmap and written back after,
                // so the view stays where the user left it while the grid color flips between
                // white and black.
                stillMatrix = new Matrix();
                imageStill.getAttacher().getSuppMatrix(stillMatrix);
                if (gridColor == Color.WHITE) {
                    gridColor = Color.BLACK;
                } else {
                    gridColor = Color.WHITE;
                }
                Bitmap processedBitmap = processImageWithGrid(originalBitmap);
                imageStill.setImageBitmap(processedBitmap);
                if (stillMatrix != null) imageStill.getAttacher().setDisplayMatrix(stillMatrix);
            }
        });
        buttonRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageOrientation == 0) {
                    imageOrientation = 90;
                } else {
                    imageOrientation = 0;
                }
                // Rotation is applied by the PhotoView itself, so neither the bitmap nor the grid
                // is redrawn.
                imageStill.setRotationTo(imageOrientation);
            }
        });
        // An empty listener makes the adjustment panel clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        layoutAdjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        buttonBlocker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity so the blocked tool is not left behind the upgrade
                // screen.
                Intent i = new Intent(getBaseContext(), UpgradeActivity.class);
                startActivity(i);
                finish();
            }
        });
        buttonBlocker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Returns to the live camera: unpause restarts the preview, the still and grid are hidden, and
     * the zoom captured at creation is restored so the next still starts unzoomed. originalBitmap
     * is kept, so slider moves still redraw into the hidden view.
     */
    public void Reset() {
        cameraFragment.unpause();
        layoutGrid.setVisibility(View.GONE);
        imageStill.setVisibility(View.GONE);
        buttonFile.setVisibility(View.VISIBLE);
        cameraFragment.setCameraVisibility(View.VISIBLE);
        buttonReset.setVisibility(View.GONE);
        buttonBW.setVisibility(View.GONE);
        buttonRotate.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        textHint1.setVisibility(View.GONE);
        textHint2.setVisibility(View.GONE);
        imageStill.getAttacher().setDisplayMatrix(stillMatrixStart);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the live camera only while a shutter still is shown and the blocker is
        // hidden. Otherwise it leaves the activity normally.
        if ((layoutBlocker.getVisibility() == View.GONE) && (buttonReset.getVisibility() == View.VISIBLE)) {
            Reset();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Saves the current zoom and pan so onResume can put them back.
        stillMatrix = new Matrix();
        imageStill.getAttacher().getSuppMatrix(stillMatrix);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenHelpers.GoImmersive(this);
        // Restores the saved zoom only when a shutter still is showing. The matrix is applied when
        // a one-second timer finishes, not directly in onResume.
        if ((buttonReset.getVisibility() == View.VISIBLE) && (stillMatrix != null)) {
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished    The amount of time until finished.
                }
                public void onFinish() {
                    imageStill.getAttacher().setDisplayMatrix(stillMatrix);
                }
            }.start();
        }
    }

    @Override
    public void onShutterClick(Bitmap source) {
        // Ignores the callback when the camera is not running.
        if (!cameraFragment.cameraIsRunning) return;
        layoutGrid.setVisibility(View.VISIBLE);
        sliderAdjust.setValue(gridSize);
        textHint2.setVisibility(View.VISIBLE);
        imageStill.setVisibility(View.VISIBLE);
        int desiredHeight = cameraFragment.requireView().getMeasuredHeight();
        int desiredWidth = cameraFragment.requireView().getMeasuredWidth();
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
        // Center-crop: the larger of the two scales makes the frame cover the whole view, and the
        // overflow is cut evenly from both sides. A 1000x500 frame in a 1080x1920 view gives scale
        // max(1.08, 3.84) = 3.84, a 3840x1920 image, left -1380 and top 0, so 1380 pixels are cut
        // from each side.
        float scale = Math.max((float) desiredWidth / originalWidth, (float) desiredHeight / originalHeight);
        float scaledWidth = originalWidth * scale;
        float scaledHeight = originalHeight * scale;
        float left = (desiredWidth - scaledWidth) / 2;
        float top = (desiredHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The result is exactly the view's measured size, so the still lines up with where the
        // preview was. It keeps the source bitmap's config.
        Bitmap dest = Bitmap.createBitmap(desiredWidth, desiredHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        originalBitmap = dest;
        Bitmap processedBitmap = processImageWithGrid(originalBitmap);
        if (processedBitmap != null) imageStill.setImageBitmap(processedBitmap);
        if (cameraFragment.mBackgroundThread != null) {
            cameraFragment.cameraPaused = true;
            cameraFragment.closeCamera();
            cameraFragment.stopBackgroundThread();
        }
        cameraFragment.setCameraVisibility(View.GONE);
        buttonReset.setVisibility(View.VISIBLE);
        buttonBW.setVisibility(View.VISIBLE);
        buttonRotate.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        textHint1.setVisibility(View.GONE);
    }

    /**
     * Draws on a mutable ARGB_8888 copy, leaving original untouched. Returns null for null input,
     * which callers check before setting the image.
     */
    public Bitmap processImageWithGrid(Bitmap original) {
        if (original == null) return null;
        int gridSquares = Math.max((int) (32 - sliderAdjust.getValue()), 1);
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(3);
        // Cell size comes from the shorter side, so cells are square and gridSquares counts cells
        // across that side; the floor of 1 keeps the divisions below from dividing by zero on tiny
        // images. For example, 1080x1920 with slider 22 gives 10 squares and a grid of 108. That
        // draws 10 vertical lines at 108 to 1080 and 17 horizontal lines at 108 to 1836.
        int grid = Math.max(Math.min(width, height) / gridSquares, 1);
        int columns = width / grid;
        for (int column = 1; column <= columns; column++) {
            float x = grid * column;
            canvas.drawLine(x, 0, x, height, paint);
        }
        int rows = height / grid;
        for (int row = 1; row <= rows; row++) {
            float y = grid * row;
            canvas.drawLine(0, y, width, y, paint);
        }
        return bitmap;
    }

}
